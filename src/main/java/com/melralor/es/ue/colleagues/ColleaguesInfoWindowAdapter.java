/*
 * Builds the map info window for a colleague marker from the DirectoryVO serialized into the
 * marker's title, showing name, description and a remote image loaded with Glide. Both adapter
 * callbacks return the same custom view.
 */
package com.melralor.es.ue.colleagues;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryVO;

import java.io.IOException;

public class ColleaguesInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Activity activity;

    public ColleaguesInfoWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Because this returns a non-null view, the Maps API uses it as the whole window and does
        // not call getInfoContents.
        return setInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return setInfoWindow(marker);
    }

    private View setInfoWindow(Marker marker){
        // A new view is inflated on every call with no parent, so nothing is reused between
        // markers.
        View v = activity.getLayoutInflater().inflate(R.layout.colleagues_info_window, null);
        ImageView mImage = (ImageView) v.findViewById(R.id.colleague_image);
        TextView mName = (TextView) v.findViewById(R.id.colleague_name);
        TextView mDesc = (TextView) v.findViewById(R.id.colleague_desc);
        try {
            // If the title cannot be deserialized the catch swallows the error and the view is
            // returned with empty text and no image request.
            DirectoryVO colleague = (DirectoryVO) ObjectSerializer.deserialize(marker.getTitle());
            mName.setText(colleague.getName());
            mDesc.setText(colleague.getDescription());
            // Shows the default user image while loading and if the load fails; dontAnimate
            // disables Glide's transition when the image is set.
            Glide
                .with(activity)
                .load(colleague.getUserImage())
                .error(R.drawable.user_image)
                .placeholder(R.drawable.user_image)
                .dontAnimate()
                .into(mImage);
        } catch (IOException e) {e.printStackTrace();}
        return v;
    }
}
