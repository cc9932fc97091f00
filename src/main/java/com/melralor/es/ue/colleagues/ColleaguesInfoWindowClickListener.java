/*
 * Reacts to a tap on a colleague's info window by deserializing the colleague from the marker
 * title and showing a bottom sheet built from the colleagues_options menu. Picking the profile
 * item starts DirectoryActivity with the colleague and a view name packed into a single map extra;
 * other items do nothing.
 */
package com.melralor.es.ue.colleagues;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.DirectoryActivity;
import com.melralor.es.ue.directory.model.DirectoryVO;

import java.io.IOException;
import java.util.HashMap;

public class ColleaguesInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    private Activity activity;

    public ColleaguesInfoWindowClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        try {
            // On a deserialization failure the error is only printed and no sheet is shown.
            DirectoryVO colleague = (DirectoryVO) ObjectSerializer.deserialize(marker.getTitle());
            new BottomSheetOptions(activity, colleague).show();
        } catch (IOException e) {e.printStackTrace();}
    }

    private class BottomSheetOptions extends BottomSheet.Builder {

        private DirectoryVO colleague;

        /**
         * startEvent is a field initializer, which runs after super() and before the rest of this
         * body, so listener receives a non-null listener; colleague is assigned afterwards but is
         * read only once an item is clicked.
         */
        public BottomSheetOptions(Activity activity, DirectoryVO colleague) {
            super(activity);
            title(R.string.colleagues_menu_title);
            sheet(R.menu.colleagues_options);
            listener(startEvent);
            this.colleague = colleague;
        }

        private DialogInterface.OnClickListener startEvent = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which holds the id of the chosen menu item, so cases compare against menu
                // resource ids.
                switch (which){
                    case R.id.colleague_menu_view_profile:
                        // Opens the directory screen in its detail view for this colleague. Both
                        // values travel inside one map extra stored under com.melralor.content.
                        Intent i = new Intent(activity, DirectoryActivity.class);
                        HashMap<String, Object> extras = new HashMap<>();
                        // The map is passed through putExtra's Serializable overload, so every
                        // value in it, including the colleague, has to be serializable for the
                        // intent to be delivered.
                        extras.put("com.melralor.directory", colleague);
                        extras.put("VIEW", "DIRECTORY_DETAIL");
                        i.putExtra("com.melralor.content", extras);
                        activity.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
