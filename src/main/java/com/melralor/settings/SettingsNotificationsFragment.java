/*
 * Shows the notification categories passed in the arguments and lets the user toggle them through
 * SettingsNotificationsAdapter. The same list object is shared with the adapter, so checkbox
 * changes update the items that the save action later reads. The save menu item collects the ids
 * of checked items into JSON and sends them, with the user and profile, to the save mashup through
 * a SettingsTask. A description text stays in place, and an empty-list message shows only when no
 * categories arrived.
 */
package com.melralor.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS NOTIFICATIONS";

    private List<SettingsNotificationVO> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate the Layout
        final View view = inflater.inflate(R.layout.settings_notifications_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        //Fragment melralor
        this.screenName = SCREEN_NAME;

        ActivityMelralor activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.notif_list_title_text_view));

        //styles
        int[] colors = StyleMelralor.getColors("settings", new String[]{"text_color2"}, activity.colorsMap);

        TextView textNotif = (TextView) view.findViewById(R.id.settings_notif_desc);
        textNotif.setTextColor(colors[0]);//text_color2
        // Read with the same key that SettingsListFragment.notificationSettings uses when it
        // builds the arguments.
        mItems = (List<SettingsNotificationVO>) getArguments().get("com.melralor.content");

        SettingsNotificationsAdapter melralorAdapter = new SettingsNotificationsAdapter(getActivity(), mItems, colors);
        ListView mListView = (ListView) view.findViewById(R.id.settings_notif_list);
        mListView.setAdapter(melralorAdapter);

        TextView textEmpty = (TextView) view.findViewById(R.id.settings_notif_list_empty);

        // The empty-list message stays visible only when there are zero categories.
        if(mItems.size()>0) {
            textEmpty.setVisibility(View.GONE);
        }

        // Without this call, onCreateOptionsMenu is not invoked and the save item never appears.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_settings, menu);

        MenuItem miSaveSettings = menu.findItem(R.id.menu_settings_select);
        miSaveSettings.setIcon(StyleMelralor.getImage(getContext(), "head_save_btn"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Builds {"categories":[{"id":...},...]} from the checked items only. For example, with
        // two of three categories checked, the array holds two objects. With none checked, an
        // empty array is still sent.
        if (item.getItemId() == R.id.menu_settings_select)
        {
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> data = new HashMap<String, Object>();

            JSONArray aItemsSel = new JSONArray();
            JSONObject oItemsSel = new JSONObject();
            for (SettingsNotificationVO item2 : mItems)
            {
                if(item2.getIsChecked()) {
                    JSONObject item2Selected = new JSONObject();
                    try {
                        item2Selected.put("id", item2.getNotificationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    aItemsSel.put(item2Selected);
                }
            }
            try {
                oItemsSel.put("categories", aItemsSel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            data.put("userNC", preferences.getString("userNC", ""));
            // As in SettingsListFragment, the stored "profile" value is sent as roleId.
            data.put("roleId", preferences.getString("profile", ""));
            data.put("itemsSel", oItemsSel);

            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // No setFragment call is needed here, because the save branch of SettingsTask only
            // shows a toast.
            SettingsTask task = new SettingsTask(getActivity(), dialog);
            task.executeTask("ACTION_SAVE_NOTIFICATION_PREFERENCES",
                    ModulesModel.getInstance().getMashupName("settings","save_notifications"), data);
        }

        return super.onOptionsItemSelected(item);
    }
}
