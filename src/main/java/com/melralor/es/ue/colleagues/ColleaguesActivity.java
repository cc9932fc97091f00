/*
 * Shows the colleague list cached in ColleaguesModel as pins on a Google map. onCreate styles the
 * action bar title with TypefaceSpan, reads the list synchronously and asks the map fragment for
 * its map; onMapReady then adds one marker per colleague. Each marker's title carries the
 * serialized DirectoryVO, which ColleaguesInfoWindowAdapter and ColleaguesInfoWindowClickListener
 * deserialize to draw and act on the info window. Through SettingsHelp it also supplies help text
 * for the alumni profile and clears the model on removeModel.
 */
package com.melralor.es.ue.colleagues;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.colleagues.model.ColleaguesModel;
import com.melralor.es.ue.directory.model.DirectoryVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ColleaguesActivity extends ActivityMelralor implements OnMapReadyCallback, SettingsHelp {

    private static final String SCREEN_NAME = "COLLEAGUES MAP";
    private List<DirectoryVO> colleagueList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleagues_map);
        SpannableString s = new SpannableString(getString(R.string.colleagues_title));
        // The span runs from 0 to the full length, so the whole title uses the asset font; the
        // exclusive flags keep text inserted at either edge unstyled.
        s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        // onMapReady iterates this list with no null check, so the model must return a list for
        // this key, even an empty one.
        colleagueList = ColleaguesModel.getInstance().getColleagueList("com.melralor.alumni");

        SupportMapFragment mapFragment =
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.colleagues_map));
        // The map arrives later through onMapReady on this activity, so no marker work can happen
        // here.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stays null when the list is empty, which skips the camera move below and leaves the map
        // at its default view.
        LatLng center = null;
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        for(DirectoryVO colleague : colleagueList){
            LatLng latLng = new LatLng(colleague.getLatitude(), colleague.getLongitude());
            MarkerOptions marker = new MarkerOptions();
            marker.position(latLng);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_colleages));
            try {
                // The whole colleague travels inside the marker title; if serialization throws,
                // the marker is still added but without a title.
                marker.title(ObjectSerializer.serialize(colleague));
            } catch (IOException e) {
                e.printStackTrace();
            }
            googleMap.addMarker(marker);
            // Only the first colleague sets the centre; with A at (40, -3) followed by B at (51,
            // 0), the camera centres on (40, -3).
            if(null==center){
                center = new LatLng(colleague.getLatitude(), colleague.getLongitude());
            }
        }
        if(null!=center){
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(center));
            // The move is instant and the zoom to level 3 is then animated.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(3));
        }
        googleMap.setInfoWindowAdapter(new ColleaguesInfoWindowAdapter(this));
        googleMap.setOnInfoWindowClickListener(new ColleaguesInfoWindowClickListener(this));
    }

    @Override
    public void removeModel() {
        ColleaguesModel.getInstance().removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String profile) {
        // Stays null for any profile other than alumni, so other profiles get no help entry.
        HashMap<String, String> help = null;
        if(Role.PROFILE_ALUMNI.getRole().equals(profile)) {
            help = new HashMap<>();
            help.put("title", Constants.CONTEXT.getString(R.string.colleagues_help_alumni_title));
            help.put("detail", Constants.CONTEXT.getString(R.string.colleagues_help_alumni_detail));
            help.put("icon", "notif_nearby");
        }
        return help;
    }

    @Override
    public void setKeyModule() {
        // Nothing to do
    }
}
