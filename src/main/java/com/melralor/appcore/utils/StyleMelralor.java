/*
 * UI helpers shared by the modules: they resolve drawable and string resources by name, set up a
 * pull-to-refresh layout with fixed colors and offset, provide one press-dimming touch listener,
 * and read colors and help texts from module configuration held by the ModulesModel singleton.
 * getHelpFromResource builds resource keys and resolves them through getStringFromResource, which
 * uses the app-wide locale when one is set.
 */
package com.melralor.appcore.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;

import java.util.HashMap;

import org.json.JSONArray;

public class StyleMelralor {

    private static final String TAG = StyleMelralor.class.getSimpleName();

    /**
     * Looks up a drawable id by resource name; Android's getIdentifier returns 0 when no such
     * drawable exists, so 0 means not found and -1 comes back only when the lookup itself throws.
     */
    public static int getImage(Context context, String image){
        try {
            return context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        } catch (Exception e){
            Log.e(TAG, "Cannot get the image " + image + " from resources. Error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * The id must name a SwipeRefreshLayout inside rootLayout; any other view type fails the cast.
     */
    public static SwipeRefreshLayout createSwipeRefresh(View rootLayout, int swipeRefreshId, SwipeRefreshLayout.OnRefreshListener listener){
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootLayout.findViewById(swipeRefreshId);
        swipeRefresh.setOnRefreshListener(listener);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        final int OFFSET = 24;
        // Converts 24 dp to pixels for this display, e.g. 48 px at a density of 2.0.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) OFFSET, rootLayout.getResources().getDisplayMetrics());
        // The spinner starts at 0 and slides down to offset when refreshing; false means it is not
        // scaled as it appears.
        swipeRefresh.setProgressViewOffset(false, 0, offset);
        return swipeRefresh;
    }

    /**
     * One shared listener dims a view to half opacity while pressed and restores it on release or
     * cancel; setAlpha needs API 11, hence the TargetApi annotation.
     */
    public static View.OnTouchListener onTouch = new View.OnTouchListener(){
        @Override
        @TargetApi(11)
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };

    /**
     * Returns one color per reference, in the same order: model colors first, then any map entry
     * overrides its slot by parsing its string, e.g. references {"a","b"} with map {"b":"#FF0000"}
     * give [model color of a, 0xFFFF0000].
     */
    public static int[] getColors(String module, String[] references, HashMap<String, String> emptyDefaultColors){
        int[] listaColores = new int[references.length];
        for (int i = 0; i < references.length; i++){
            listaColores[i] = ModulesModel.getInstance().getCustomColor(module, references[i]);
        }
        try {
            for (int i = 0; i < references.length; i++) {
                if (emptyDefaultColors.containsKey(references[i])) {
                    listaColores[i] = Color.parseColor(emptyDefaultColors.get(references[i]));
                }
            }
        } catch (Exception e){
            // A null map ends up here and the model colors are returned unchanged; a string that
            // parseColor rejects also ends the pass here, keeping overrides already applied to
            // earlier indexes.
            Log.w(TAG, "Colors map is null, returning colors from model");
        }
        return listaColores;
    }

    public static String getStringFromResource(Context resource, String key){
        Configuration conf = resource.getResources().getConfiguration();
        Resources res = null;
        // When an app locale is set, a separate Resources built with that locale resolves the
        // string, so the text follows the in-app language instead of the device one.
        if (MelralorApplication.getAppLocale() != null){
            conf.locale = MelralorApplication.getAppLocale();
            DisplayMetrics metrics = new DisplayMetrics();
            res = new Resources(resource.getAssets(), metrics, conf);
        } else {
            res = resource.getResources();
        }
        // The id comes from the default resources because ids do not change with locale; an
        // unknown key yields 0, and getString then throws Resources.NotFoundException.
        int id = resource.getResources().getIdentifier(key, "string", resource.getPackageName());
        return res.getString(id);
    }

    public static HashMap<String, String> getHelpFromResource(Context resource, String module, String prefix, String role){
        HashMap<String, String> values = new HashMap<>();
        JSONArray roles = ModulesModel.getInstance().getJSONArrayConfig(module, "roles");
        // Builds prefix_help_role_, e.g. prefix settings and role student give
        // settings_help_student_, followed later by title or detail.
        StringBuilder keyBuild = new StringBuilder(prefix);
        keyBuild.append("_");
        keyBuild.append("help");
        keyBuild.append("_");
        keyBuild.append(role);
        keyBuild.append("_");
        for (int i = 0; i < roles.length(); i++){
            try {
                // Uses the first roles entry whose role matches; all three values are read before
                // any is put, so the map ends either empty or holding title, detail and icon.
                if (roles.getJSONObject(i).getString("role").equals(role)){
                    String title = getStringFromResource(resource, keyBuild.toString() + "title");
                    String description = getStringFromResource(resource, keyBuild.toString() + "detail");
                    String icon = roles.getJSONObject(i).getString("help_icon");
                    values.put("title", title);
                    values.put("detail", description);
                    values.put("icon", icon);
                    break;
                }
            } catch (Exception e){
                // A failing entry is logged and the search moves on to the next one.
                Log.e(TAG, "Cannot get the help resources for " + module + " and profile " + role + e.getMessage());
            }
        }
        return values;
    }

}
