/*
 * Shows a muted, looping campus video above a Google map of the campuses. Tapping the video area
 * opens a web view whose address comes from JSON stored in shared preferences. The map comes from
 * a child SupportMapFragment set up in onActivityCreated. onResume asks for the map whenever
 * googleMap is null, and onMapReady keeps it, then either draws the markers or first asks for fine
 * location permission, with onRequestPermissionsResult drawing them once the user grants it. The
 * marker and camera data come from static fields of CampusMapActivity, which must be filled before
 * the map is ready.
 */
package com.melralor.es.ue.campus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusMapFragment extends Fragment implements OnMapReadyCallback {
    private SupportMapFragment mapFragment;

    /**
     * Compared with marshmallowLevel (23) so that runtime permission checks happen only on API 23
     * and above.
     */
    private final int DEVICE_OS_VERSION = Build.VERSION.SDK_INT;
    private final int marshmallowLevel = 23;
    /**
     * Used both when asking for permission and when matching the result in
     * onRequestPermissionsResult, so both sides must use this same constant.
     */
    private final int PERMISSION_CODE = 256;

    /**
     * Null until onMapReady runs and again after onDestroyView, and onResume relies on that null
     * to decide whether to ask for the map again.
     */
    private GoogleMap googleMap;
    private SharedPreferences user;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.campus_map_view, container, false);
        final RelativeLayout video_container = (RelativeLayout) view.findViewById(R.id.campus_video_container);
        // Private preferences file named after the package, and loadUrlVideo reads its "urls"
        // entry.
        user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        video_container.setVisibility(VideoView.VISIBLE);

        // A tap anywhere on the container, not only on the video, opens the virtual campus page.
        video_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrlVideo();
            }
        });

        VideoView video = (VideoView) view.findViewById(R.id.campus_video);
        loadVideo(video);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager may already hold a restored map fragment, and reusing it
        // avoids stacking a second map in the same container.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();
        }

        // The host must be an AppCompatActivity with a support action bar, or this cast or the
        // calls that follow will throw.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.campus_map_title_text_view);
        actionBar.setSubtitle(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Below API 23 isPermissionGranted returns true, so the map is set up at once; otherwise
        // setup waits for the permission dialog's answer.
        if (!isPermissionGranted(Permissions.FINE_LOCATION)) {
            requestPermissions(new String[]{Permissions.FINE_LOCATION.getPermission()}, PERMISSION_CODE);
        } else {
            setUpMap();
        }

    }

    enum Permissions {
        FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 0x101);

        private String text = null;
        private int req_code = 0;

        Permissions(String text, int req_code) {
            this.text = text;
            this.req_code = req_code;
        }

        public String getPermission() {
            return text;
        }

        public int getReqCode() {
            return req_code;
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so no check is made and true is
     * returned.
     */
    public boolean isPermissionGranted(Permissions permission) {
        if (shouldCheckPermission()) {
            return ContextCompat.checkSelfPermission(getActivity(), permission.getPermission()) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private boolean shouldCheckPermission() {
        return (DEVICE_OS_VERSION >= marshmallowLevel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CODE:
                // Only one permission is requested, so only the first result is checked, and if
                // the user denies it the map is left without markers or a location layer.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setUpMap();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // mapFragment was set in onActivityCreated, which runs before onResume, and getMapAsync
        // ends up calling onMapReady on this fragment.
        if (googleMap == null) {
            mapFragment.getMapAsync(this);
        }
    }

    private void setUpMap() {
        // Hue 120 is green in BitmapDescriptorFactory's 0 to 360 degree scale, which sets the
        // selected campus apart from the default red markers added below.
        myAddMarker(CampusMapActivity.latitude, CampusMapActivity.longitude, 120);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // CampusListLatLong and CampusListName are parallel lists read at the same index, so the
        // name list must be at least as long as the position list.
        for (int i = 0; i < CampusMapActivity.CampusListLatLong.size(); i++) {
            googleMap.addMarker(new MarkerOptions()
                    .position(CampusMapActivity.CampusListLatLong.get(i))
                    .title(CampusMapActivity.CampusListName.get(i)));
        }

        // The camera starts at zoom 8 on the selected campus and then animates in to zoom 16 over
        // 4000 ms.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(CampusMapActivity.latitude, CampusMapActivity.longitude), 8);
        // The camera jumps at once to the zoom 8 view, so the animation that follows always starts
        // from that wide view.
        googleMap.moveCamera(center);
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 4000, null);
    }

    /**
     * color is a hue in degrees from 0 to 360, and the title is always the selected campus's name,
     * whatever position is passed in.
     */
    public void myAddMarker(double lat, double lon, float color) {
        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(CampusMapActivity.campusSelected.getCampusName()).icon(BitmapDescriptorFactory.defaultMarker(color)));
    }

    public void moveToPosition(long lat, long lon, float zoom) {
        CameraPosition pos = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(zoom).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * type_map is passed straight to GoogleMap.setMapType, so it should be one of the
     * GoogleMap.MAP_TYPE_ constants.
     */
    public void myChangeMap(int type_map) {
        googleMap.setMapType(type_map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing and nulling the map here means the next onResume asks for a fresh map for the
        // new view.
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
    }

    private void loadVideo(final VideoView video) {
        // The video is set up only when Constants.API is greater than 10, and otherwise the view
        // is hidden.
        if (Constants.API > 10) {
            // Builds an android.resource URI from the package name and the raw resource id so
            // VideoView can play the bundled file.
            video.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.video_campus));
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                            mp.release();
                            mp = new MediaPlayer();
                        }

                        // Volume 0 on both channels mutes the clip, looping keeps it playing, and
                        // seeking to 0 starts it from the beginning.
                        mp.setVolume(0f, 0f);
                        mp.setLooping(true);
                        mp.start();
                        video.seekTo(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    video.setVisibility(VideoView.GONE);
                    return true;
                }
            });

        } else {
            video.setVisibility(VideoView.GONE);
        }
    }

    private void loadUrlVideo() {
        // Starts as an empty object so that a missing or unreadable "urls" string, which throws on
        // parsing, does not stop the tap from opening the page.
        JSONObject urls = new JSONObject();
        try {
            urls = new JSONObject(user.getString("urls", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The web view reads these four extras by key, so the key strings must match the ones it
        // expects.
        Intent i = new Intent(getActivity(), MelralorWebView.class);
        i.putExtra("melralor.KEY_URL", JsonParser.getString(urls, "campusVirtual", "http://campus-tour.example/"));
        i.putExtra("melralor.KEY_TITLE", getString(R.string.campus_360_title));
        i.putExtra("melralor.KEY_SCREEN_NAME", "CAMPUS VIRTUAL");
        i.putExtra("melralor.KEY_MORE", true);
        startActivity(i);
    }
}
