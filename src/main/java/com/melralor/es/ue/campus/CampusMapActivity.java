/*
 * Shows the map for one campus. It reads a list position and key from the intent, looks that
 * campus up in CampusModel and collects its coordinates and map points into static fields. It then
 * puts a CampusMapFragment in the main container. The static latitude, longitude, selected campus
 * and the two parallel point lists are rebuilt on each create.
 */
package com.melralor.es.ue.campus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.model.CampusModel;
import com.melralor.es.ue.campus.model.CampusVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampusMapActivity extends ActivityMelralor {

    private final static String SCREEN_NAME = "CAMPUS DETAIL";

    public static Context context;
    public static CampusVO campusSelected;
    /**
     * Latitude of the selected campus, parsed from its string value in setMapPoints.
     */
    static double latitude;
    static double longitude;
    /**
     * Static, so without extras it keeps the previous screen's position while key stays null.
     */
    static int position;
    static ArrayList<LatLng> CampusListLatLong;
    static ArrayList<String> CampusListName;
    private CampusMapFragment mapFragment;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.main_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("position");
            key = extras.getString("com.melralor.key");
        }

        // New lists on each create; setMapPoints then fills them, and the two lists stay parallel
        // by index.
        CampusListLatLong = new ArrayList<LatLng>();
        CampusListName = new ArrayList<String>();

        // Must run after key is read and the lists exist, since it reads the model for key and
        // clears both lists.
        setMapPoints(position);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (mapFragment == null) {
            // A new activity instance always reaches here with a null field, so a new fragment is
            // built on each create.
            mapFragment = new CampusMapFragment();
        }
        final Bundle args = new Bundle();
        args.putInt("campusListPosition", position);

        // replace rather than add, so a fragment restored after recreation is swapped out instead
        // of stacked.
        transaction.replace(R.id.main_container, mapFragment);
        transaction.commit();
    }

    @Override
    public void removeModel() {

    }

    /**
     * Updates the map position list for the selected campus
     *
     * @param position position selected
     */
    public void setMapPoints(int position) {
        List<CampusVO> mList = CampusModel.getInstance().getCampusList(key);
        CampusListLatLong.clear();
        CampusListName.clear();
        // With an empty list nothing is set, and latitude, longitude and campusSelected keep
        // earlier values; otherwise position must be below the list size.
        if (mList.size() > 0) {
            // parseDouble throws NumberFormatException on non-numeric text and
            // NullPointerException on null.
            latitude = Double.parseDouble(mList.get(position).getLatitude());
            longitude = Double.parseDouble(mList.get(position).getLongitude());
            campusSelected = mList.get(position);
            // add all the maps points for the selected map
            ArrayList<HashMap<String, String>> campusMapPoints = mList.get(position).getMappoints();
            // list of points available
            if (campusMapPoints != null && campusMapPoints.size() > 0) {
                for (HashMap<String, String> points : campusMapPoints) {
                    // For example, a point {"lat":"40.5","long":"-3.9","description":"Library"}
                    // adds LatLng(40.5, -3.9) here and "Library" at the same index in
                    // CampusListName.
                    CampusListLatLong.add(new LatLng(
                                    Double.parseDouble(points.get(CampusConstants.KEY_LAT)),
                                    Double.parseDouble(points.get(CampusConstants.KEY_LONG))
                            )
                    );
                    // Point names come from the "description" key, not from KEY_NAME.
                    CampusListName.add(points.get("description"));
                }
            }
        }
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer map activity keeps its
        // reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
