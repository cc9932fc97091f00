/*
 * Shows one queue passed in through the fragment arguments, fills its text fields, and offers two
 * actions: opening its schedule list or requesting a ticket. A ticket request needs coordinates,
 * so the fragment also runs a Google Play services location client. The client is built in
 * onCreateView only when Play services are usable, connected in onStart and disconnected in
 * onStop. Its fused updates start after connection or a permission grant and are removed in
 * onPause. Each update stores the last known latitude, longitude and accuracy in fields the ticket
 * button reads, and while both coordinates are still zero the button asks for location instead of
 * sending.
 */
package com.melralor.es.ue.queue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.Queue;
import com.melralor.es.ue.queue.model.ScheduleDay;

import java.util.HashMap;
import java.util.List;

public  class QueueDetailFragment extends FragmentMelralor implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String SCREEN_NAME = "QUEUES CATEGORY DETAIL";

    /**
     * Key passed on to every screen and task opened from here; it stays null when the arguments
     * lack it.
     */
    private String key;
    /**
     * Queue shown on this screen; setData and both click listeners do nothing with it while it is
     * null.
     */
    private Queue queue;
    private TextView lengthQueue;
    private TextView averageDurationOfService;
    private TextView lastAttendedNumber;
    private TextView averageWaitingTime;
    private TextView lastServedNumber;
    private TextView status;
    private TextView scheduleToday;

    // Location
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latitude, longitude and accuracy start at zero and change only when displayLocation gets a
     * non-null last location from the fused provider.
     */
    private double latitude;
    private double longitude;
    private float accuracy;

    // Location updates intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    /**
     * Together with UPDATE_INTERVAL these feed createLocationRequest: updates aim for every 10 s,
     * arrive no faster than every 5 s, and come only once the device has moved at least 10 m.
     */
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters

    // LocationRequest - Request parameters for the location request
    private LocationRequest mLocationRequest;

    // Request code for the Google Play services error dialog
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * SDK level of the running device, compared with marshmallowApiLevel (23) to decide whether
     * runtime permission checks apply.
     */
    private final int DEVICE_OS_VERSION = Build.VERSION.SDK_INT;
    // last known location
    protected Location location;
    private final int marshmallowApiLevel = 23;
    private LocationManager locationManager;

    /**
     * Runtime permissions this fragment asks for; only getPermission is read here, and requests
     * are sent with PERMISSION_CODE rather than the constant's own code.
     */
    enum Permissions {
        FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION, 0x101);

        private String text;
        private int reqCode;

        Permissions(String text, int reqCode) {
            this.text = text;
            this.reqCode = reqCode;
        }

        public String getPermission() {
            return text;
        }

        public int getReqCode() {
            return reqCode;
        }
    }

    /**
     * Request code sent with every permission request here and matched in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_CODE = 0x100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.queue_detail, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // The cast requires the host to be a QueueActivity; any other host throws
        // ClassCastException.
        ActivityMelralor activity = (QueueActivity) getActivity();
        activity.setTitle(getString(R.string.queue_title_detail));
        activity.setSubtitle(null);

        // Arguments carry a HashMap under "com.melralor.content". Both "com.melralor.key" and
        // "KEY_QUEUE" are optional, so key and queue may stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) bundle
                    .getSerializable("com.melralor.content");

            if (map != null) {
                if (map.containsKey("com.melralor.key")) {
                    this.key = (String) map.get("com.melralor.key");
                }

                if(map.containsKey("KEY_QUEUE")){
                    this.queue = (Queue) map.get("KEY_QUEUE");
                }
            }
        }

        this.lengthQueue = (TextView) view.findViewById(R.id.queue_detail_length_queue);
        this.averageDurationOfService = (TextView) view.findViewById(R.id.queue_detail_average_duration_of_service);
        this.lastAttendedNumber = (TextView) view.findViewById(R.id.queue_detail_last_attended_number);
        this.averageWaitingTime = (TextView) view.findViewById(R.id.queue_detail_average_waiting_time);
        this.lastServedNumber = (TextView) view.findViewById(R.id.queue_detail_last_served_number);
        this.status = (TextView) view.findViewById(R.id.queue_detail_status);
        this.scheduleToday = (TextView) view.findViewById(R.id.queue_detail_schedule_today);

        Button requestTicket = (Button) view.findViewById(R.id.queue_detail_request_ticket);
        RelativeLayout schedule = (RelativeLayout) view.findViewById(R.id.queue_schedule);

        requestTicket.setOnClickListener(loadRequestTicketListener);
        schedule.setOnClickListener(loadScheduleListListener);

        // Runs after the views are bound because setData writes into them.
        setData();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // The request object must exist before startLocationUpdates runs, which can happen as soon
        // as the client connects.
        createLocationRequest();

        // Without Play services the client stays null, and onStart, onStop and both update methods
        // skip it.
        if(checkPlayServices()) {
            buildGoogleApiClient();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            // Connecting leads to onConnected or onConnectionFailed; location updates are
            // requested only from there or later.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stopping location updates
     */
    @Override
    public void onPause() {
        super.onPause();

        // Updates removed here are requested again only by onConnected, the permission callback or
        // the ticket button's fallback branch, so resuming alone does not restart them.
        stopLocationUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * With no queue the text views keep their layout text.
     */
    private void setData(){
         if(this.queue!=null){
             this.lengthQueue.setText(this.queue.getQueueLength());
             this.averageDurationOfService.setText(this.queue.getAverageDurationOfService());
             this.lastAttendedNumber.setText(this.queue.getLastServedNumber());
             this.averageWaitingTime.setText(this.queue.getAverageWaitingTime());
             this.lastServedNumber.setText(this.queue.getCurrentTicketNumber());
             this.status.setText(this.queue.getStatus());

             this.scheduleToday.setText(getTodaySchedule(this.queue.getTodaySchedule()));
         }
    }

    /**
     * Joins each entry as "start - end hrs." on its own line, so entries 08:00–12:00 and
     * 16:00–19:00 give "08:00 - 12:00 hrs.\n16:00 - 19:00 hrs.\n"; an empty list gives an empty
     * string, and the list must not be null.
     */
    private String getTodaySchedule(List<ScheduleDay> list){
        StringBuilder builder = new StringBuilder();

        for(ScheduleDay day: list){
            builder.append(day.getStart());
            builder.append(" - ");
            builder.append(day.getEnd());
            builder.append(" hrs.");
            builder.append("\n");
        }

        return  builder.toString();
    }

    /**
     * Opens the ticket detail for the given queue, handing on the key in the same argument map
     * layout this fragment reads.
     */
    public void loadTicketDetail(Queue queue){
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        // The pop queued below runs before the replace committed after it, since
        // executePendingTransactions executes both in order, so the top back-stack entry is
        // dropped before the ticket detail is pushed.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // pop the current back stack entry
        fragmentManager.popBackStack();

        Bundle bundle = new Bundle();
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("KEY_QUEUE", queue);
        values.put("com.melralor.key", key);
        bundle.putSerializable("com.melralor.content", values);

        QueueTicketDetailFragment fragment = new QueueTicketDetailFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack("TICKET_DETAIL");
        fragmentTransaction.commit();
        // Runs the queued pop and replace now instead of on a later main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    private View.OnClickListener loadScheduleListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No queue means no schedule to show, so the click does nothing.
            if (queue == null) {
                return;
            }
            FragmentManager fragmentManager = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();

            Bundle bundle = new Bundle();
            HashMap<String, Object> values = new HashMap<String, Object>();
            // QueueScheduleListFragment reads this list back under the same key.
            values.put("KEY_SCHEDULE", queue.getScheduleList());
            values.put("com.melralor.key", key);
            bundle.putSerializable("com.melralor.content", values);

            QueueScheduleListFragment fragment = new QueueScheduleListFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.addToBackStack("SCHEDULE LIST");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();

        }

    };

    private View.OnClickListener loadRequestTicketListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both coordinates stay zero until a fix arrives, so this tests whether any location
            // has been stored yet.
            if(latitude != 0 && longitude != 0) {
                if (queue == null) {
                    return;
                }
                HashMap<String, Object> parameters = new HashMap<String, Object>();

                // Preferences file named after the package; absent entries go into the map as
                // null.
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        getActivity().getPackageName(), Context.MODE_PRIVATE);

                parameters.put("userId",
                        prefs.getString("userId", null));
                parameters.put("userNC",
                        prefs.getString("userNC", null));
                parameters.put("userData",
                        prefs.getString("userData", null));
                // The roleId parameter is filled from the stored profile value.
                parameters.put("roleId",
                        prefs.getString("profile", null));

                parameters.put("siteId",
                        queue.getSiteId());
                parameters.put("categoryId",
                        queue.getId());

                parameters.put("lat", String.valueOf(latitude));
                parameters.put("long", String.valueOf(longitude));
                parameters.put("accuracy", String.valueOf(accuracy));

                // The dialog is only configured here and handed to the task; this listener never
                // shows it.
                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setMessage(getString(R.string.sending));
                progress.setIndeterminate(true);
                progress.setCancelable(false);

                // The task receives this fragment and the queue and runs the ticket action with
                // the parameters built above.
                QueueTask task = new QueueTask(getActivity(), key, progress);
                task.setFragment(QueueDetailFragment.this);
                task.setTicket(queue);

                task.executeTask("ACTION_GET_TICKET",
                        "queueGetTicketClient", parameters);

            }else {
                // With no fix yet, updates are started or permission is requested so a later tap
                // can send, and the settings prompt below is shown whatever the permission
                // outcome.
                if(isPermissionGranted(Permissions.FINE_LOCATION)) {
                    startLocationUpdates();
                } else {
                    requestPermissions(new String[] {Permissions.FINE_LOCATION.getPermission()}, PERMISSION_CODE);
                }

                showEnableLocationAlert();
            }
        }

    };

    /**
     * Yes opens the system location settings; No only dismisses the dialog.
     */
    private void showEnableLocationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.queue_location_alert_msg)
                .setPositiveButton(R.string.queue_location_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);
                    }
                })
                .setNegativeButton(R.string.queue_location_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Creating google api client object
     * */
    protected synchronized void buildGoogleApiClient() {
        // Registers this fragment for connection and failure callbacks; the client is used only
        // after connect is called in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true if either gps or network provider is enabled
     **/
    private boolean isLocationEnabled() {
        // Either provider counts, so a device with only network location enabled still gets
        // updates requested.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With both providers off nothing is requested here; location is then sought only through
        // the ticket button's fallback branch.
        if(isLocationEnabled()) {
            if(isPermissionGranted(Permissions.FINE_LOCATION)) {
                startLocationUpdates();
            } else {
                requestPermissions(new String[] {Permissions.FINE_LOCATION.getPermission()}, PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away, and onConnected then requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shows the raw error code; connect is called again only in the next onStart.
        Toast.makeText(getActivity(), "Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the last known location's coordinates and accuracy
     * */
    @SuppressLint("MissingPermission")
    private void displayLocation() {
        // Reads the provider's last location rather than the argument of onLocationChanged, so the
        // field set there is replaced; a null result keeps the previous coordinates.
        location = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
        }
    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        // Recoverable problems show Play services' own dialog and others a toast; both return
        // false, so no client is built.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getActivity(), R.string.queue_no_google_play, Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Called by the fused provider for each update matching mLocationRequest; the stored
     * coordinates come from displayLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Assign the new location
        this.location = location;

        // Storing the new location
        displayLocation();
    }

    /**
     * Starting the location updates
     * */
    @SuppressLint("MissingPermission")
    protected void startLocationUpdates() {
        // Without a connected client the request is dropped silently; onConnected calls this again
        // once connected.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Stopping location updates
     */
    protected void stopLocationUpdates() {
        // Skipped when the client is missing or not connected.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Creating location request object
     * */
    protected void createLocationRequest() {
        // The fused provider applies these values to every update requested with this object.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Check if permission is granted
     **/
    public boolean isPermissionGranted(Permissions permission) {
        // Below API 23 the check is skipped and true is returned; on SDK 22, for example,
        // checkSelfPermission is never called.
        if (!shouldCheckPermission() ||
                ContextCompat.checkSelfPermission(getActivity(), permission.getPermission()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if permission check is needed
     * This is only needed on marshmallow and above devices
     **/
    private boolean shouldCheckPermission() {
        // API level 23 is Marshmallow, where runtime permissions began.
        return DEVICE_OS_VERSION >= marshmallowApiLevel;
    }

    /**
     * Callback of permission acceptance
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Only one permission is requested with PERMISSION_CODE, so only the first result is
        // checked; any other code does nothing.
        switch (requestCode) {
            case PERMISSION_CODE:
                // if the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // location access allowed
                    startLocationUpdates();
                }
                return;
        }
    }
}
