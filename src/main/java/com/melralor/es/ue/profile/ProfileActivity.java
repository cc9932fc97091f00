/*
 * Shows the signed-in user's profile screen and lets the user edit it and share a location with
 * the server. onCreate picks a layout by the role stored in shared preferences, reads the profile
 * key from the intent, draws cached data through refreshData, then starts a ProfileTask to refresh
 * the profile. The edit path runs getEditData (loads picker lists), then startEditData (enables
 * inputs and wires the country, province and vial pickers), then sendEditProfile (posts the form).
 * Ticking the share-location box builds a GoogleApiClient whose callbacks on this activity obtain
 * a location, check location settings and post it through sendLocation. Failures on that path all
 * end in showLocationError.
 */
package com.melralor.es.ue.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.RoundImageTransform;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.profile.model.ProfileModel;
import com.melralor.es.ue.profile.model.ProfileVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the connection, failure, location and settings-result listener, so
 * all Play services results for the share-location flow come back to the methods below.
 * SettingsHelp is served by removeModel, getHelp and setKeyModule.
 */
public class ProfileActivity extends ActivityMelralor implements SettingsHelp, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult> {

    /**
     * Assigned to the inherited screenName at the start of onCreate.
     */
    private static final String SCREEN_NAME = "PROFILE";
    /**
     * Request code given to startResolutionForResult in onResult and matched in onActivityResult
     * to find the user's answer to the location-settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * Province id that handleCountryList treats like "0": choosing it clears the country instead
     * of setting it.
     */
    public static final String PROVINCE_ID = "99";
    /**
     * Compared with equals, so a country id must match this value character for character,
     * trailing spaces included. Choosing it as the country clears the province.
     */
    public static final String COUNTRY_ID = "E  ";
    /**
     * These static fields are shared by every instance. onCreate writes context and onDestroy
     * clears it while it still holds that instance, and onResume and onPause write isVisible, so
     * they reflect the most recently created or resumed instance that is still alive.
     */
    public static Context context = null;
    public static Boolean isVisible;
    /**
     * Bound only in the natural-rotation branch of refreshData when a profile is cached; the
     * shareLocation listener and showLocationError read it.
     */
    private CheckBox mLocation;
    /**
     * Built anew on each tick of the share box. onPause disconnects it, and onActivityResult
     * reconnects the same instance after the user enables location.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Created only when the share box is ticked and handed to ProfileTask by sendLocation. It is
     * still null if the box is unticked before it was ever ticked in this instance.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Read from the intent extra in onCreate; ProfileModel stores the profile under it, and
     * ProfileTask requests use it.
     */
    public static String key;
    /**
     * Parsed again from the "moreData" preference on each refreshData; supplies the image URL,
     * e-mail by role, alert texts, dni and courses.
     */
    private JSONObject moreData;

    /**
     * The editable fields below are bound in refreshData. Phone and e-mail are looked up in any
     * rotation; the others only in the natural rotation with a cached profile, and enableInputs
     * and saveValues use all of them without null checks.
     */
    private EditText mPhone;
    private EditText mEmail;
    private TextView mCountry;
    private TextView mProvince;
    private TextView mVial;
    private EditText mAddress;
    private EditText mAddressNumber;
    private EditText mPostalCode;
    private EditText mTown;
    private EditText mFloor;
    private EditText mAltPhone;

    /**
     * Kept from onCreateOptionsMenu so startEditData and sendEditProfile can swap the edit and
     * send items.
     */
    private Menu menuProfile;
    /**
     * Snapshot from ProfileModel under key, taken again on each refreshData; null when nothing is
     * cached, which most readers check.
     */
    private ProfileVO profile;
    /**
     * Same preferences file as the one read in onCreate; holds role, identity fields, name,
     * moreData and the one-time alert flag.
     */
    private SharedPreferences user;
    /**
     * Key for the picker lists. For key "abc" it is "abc-DATA"; getEditData stores lists under it
     * and startEditData, handleCountryList and handleProvinceList read them back.
     */
    private String keyData;

    /**
     * Ticking the box shows a dialog the user cannot cancel and connects a new client; the result
     * arrives in onConnected or onConnectionFailed. Unticking sends "F" with coordinates 0, 0 at
     * once, without any location lookup.
     */
    View.OnClickListener shareLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLocation.isChecked()) {
                mProgressDialog = new ProgressDialog(ProfileActivity.this);
                mProgressDialog.setMessage(getString(R.string.sending));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                mGoogleApiClient = new GoogleApiClient.Builder(ProfileActivity.this)
                        .addConnectionCallbacks(ProfileActivity.this)
                        .addOnConnectionFailedListener(ProfileActivity.this)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
            } else {
                sendLocation("F", 0, 0);
            }
        }
    };

    /**
     * Cuando la actividad es creada
     *
     * @param savedInstanceState Instancia salvada
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        // The "profile" preference holds the role string. Alumni get the style_1 layout; every
        // other value, an empty one included, gets the student layout.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String loginProfile = prefs.getString("profile", "");

        if (Role.PROFILE_ALUMNI.getRole().equals(loginProfile)) {
            setContentView(R.layout.profile_detail_view_style_1);
        } else {
            setContentView(R.layout.profile_detail_view_style_student);
        }
        context = this;
        // getExtras is used without a null check, so the activity must be started with extras; a
        // missing key string gives null and keyData "null-DATA".
        Bundle extras = getIntent().getExtras();
        key = extras.getString("com.melralor.key");
        keyData = key + "-DATA";

        NotificationCore.markRead("prf", null, null);

        // Cached data is drawn before the request starts, so the screen is filled while the
        // refresh runs.
        refreshData();

        // Built without a progress dialog, so the startup refresh shows none.
        ProfileTask task = new ProfileTask(this);
        task.setKey(key);
        task.executeTask("ACTION_REFRESH_PROFILE", "profileGetPrivateProfileClientV2", null);
    }

    /**
     * Loads moreData.userImg, falling back to a fixed no-image URL, with a style placeholder;
     * background true also rounds the picture with RoundImageTransform.
     */
    private void loadProfileImage(ImageView imgView, boolean background) {
        if (background) {
            Glide.with(this).load(JsonParser.getString(moreData, "userImg", "http://www.appvendor.example/noimage"))
                    .placeholder(StyleMelralor.getImage(this, "user_img_placeholder"))
                    .transform(new RoundImageTransform(this))
                    .into(imgView);
        } else {
            Glide.with(this).load(JsonParser.getString(moreData, "userImg", "http://www.appvendor.example/noimage"))
                    .placeholder(StyleMelralor.getImage(this, "user_img_placeholder"))
                    .into(imgView);
        }
    }

    /**
     * share is "T" or "F". The profileInfo object copies thirteen fields from the cached profile,
     * or stays empty when none is cached. Identity fields come from preferences with "" defaults,
     * and userData is parsed from its stored JSON string. A JSONException stops the copying, but
     * the fields already put are still sent. mProgressDialog is passed so the task has the dialog
     * opened by the share tick.
     */
    private void sendLocation(String share, double latitude, double longitude) {
        JSONObject data = new JSONObject();
        if (profile != null) {
            try {
                data.put("province", profile.getProvince());
                data.put("complement", profile.getComplement());
                data.put("description", profile.getDescription());
                data.put("address", profile.getAddress());
                data.put("alternativePhone", profile.getAlternativePhone());
                data.put("email", profile.getEmail());
                data.put("alternativeEmail", profile.getAlternativeEmail());
                data.put("addressNumber", profile.getAddressNumber());
                data.put("alumniEntrepreneurChannel", profile.getAlumniEntrepreneurChannel());
                data.put("phone", profile.getPhone());
                data.put("postcode", profile.getPostcode());
                data.put("country", profile.getCountry());
                data.put("alumniClub", profile.getAlumniClub());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", ""));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", "")));
        params.put("userNC", user.getString("userNC", ""));
        params.put("userToken", user.getString("userToken", ""));
        params.put("roleId", user.getString("profile", ""));
        params.put("shouldShare", share);
        params.put("lat", latitude);
        params.put("long", longitude);
        params.put("profileInfo", data);
        ProfileTask task;
        task = new ProfileTask(this, mProgressDialog);
        task.setKey(key);
        task.executeTask("ACTION_SHARE_LOCATION", "profileShareMyLocationChangeStatusClient", params);
    }

    /**
     * Obtener e-mail del usuario según rol.
     *
     * @return e-mail del usuario
     */
    private String getEmail() {
        // Alumni take the profile's e-mail, or "" when no profile is cached. Other roles read
        // moreData.roles[role].userEmail with "-" as default: for role "R" and moreData
        // {"roles":{"R":{"userEmail":"a@b"}}} the result is "a@b".
        String email = "";
        if (Role.PROFILE_ALUMNI.getRole().equals(user.getString("profile", ""))) {
            if (profile != null) {
                email = profile.getEmail();
            }
        } else {
            email = JsonParser.getString(
                    JsonParser.getJSONObject(
                            JsonParser.getJSONObject(moreData.toString(), "roles").toString(),
                            user.getString("profile", "")
                    ), "userEmail", "-");
        }
        return email;
    }

    /**
     * Muestra una sola vez el aviso informativo del perfil
     */
    private void showInfoAlert() {
        AlertDialog.Builder alertDialog;
        // Defaults to true, so the alert is due until it has once been shown.
        boolean showAlert = user.getBoolean("showAlertProfile", true);
        String title = JsonParser.getString(moreData, "profileTitle", "");
        String message = JsonParser.getString(moreData, "profileMessage", "");
        // The title always comes from profileTitle; non-alumni roles swap only the message.
        if (!Role.PROFILE_ALUMNI.getRole().equals(user.getString("profile", ""))) {
            message = JsonParser.getString(moreData, "profileNoAlumniInfoMessage", "");
        }

        // An empty message leaves the flag untouched, so the alert is still due once the server
        // supplies a message.
        if (showAlert && !message.isEmpty()) {
            SharedPreferences.Editor pref;
            // The flag is cleared with a synchronous commit before the dialog opens, so a rotation
            // or later refresh does not show it again.
            pref = user.edit();
            pref.putBoolean("showAlertProfile", false);
            pref.commit();
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setPositiveButton(getString(R.string.ok), null);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Reached from onConnected or onLocationChanged, so a found location always shares with "T".
     */
    private void handleNewLocation(Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        sendLocation("T", currentLatitude, currentLongitude);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location mCurrentLocation;
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                .setInterval(500)
                .setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
                .setResultCallback(this);
        if (mCurrentLocation != null) {
            handleNewLocation(mCurrentLocation);
        } else {
            // Updates stop after the first update calls sendLocation, or in onPause.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and connection failure both untick the box and close the dialog through
        // showLocationError.
        showLocationError();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showLocationError();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static isVisible is true only between onResume and onPause.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Only a connected client is touched. Pending updates are removed and the connection is
        // closed, but the share box keeps its state.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removed before sending, so one update leads to one sendLocation call.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        handleNewLocation(location);
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        // SUCCESS and any other code fall to default and do nothing, since onConnected has already
        // sent a location or requested updates.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                showLocationError();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    showLocationError();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void removeModel() {
        ProfileModel.getInstance().removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String role) {
        HashMap<String, String> data = null;
        if (Role.PROFILE_STUDENT.getRole().equals(role)) {
            data = new HashMap<>();
            data.put("title", Constants.CONTEXT.getString(R.string.profile_help_student_title));
            data.put("detail", Constants.CONTEXT.getString(R.string.profile_help_student_detail));
            data.put("icon", "notif_profile_icon");
        } else if (Role.PROFILE_ALUMNI.getRole().equals(role)) {
            data = new HashMap<>();
            data.put("title", Constants.CONTEXT.getString(R.string.profile_help_alumni_title));
            data.put("detail", Constants.CONTEXT.getString(R.string.profile_help_alumni_detail));
            data.put("icon", "notif_profile");
        } else if (Role.PROFILE_PROFESSOR.getRole().equals(role)) {
            data = new HashMap<>();
            data.put("title", Constants.CONTEXT.getString(R.string.profile_help_professor_title));
            data.put("detail", Constants.CONTEXT.getString(R.string.profile_help_professor_detail));
            data.put("icon", "notif_profile_icon");
        }
        return data;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only REQUEST_CHECK_SETTINGS is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        // All required changes were successfully made
                        mGoogleApiClient.connect();
                        break;
                    case RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        showLocationError();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showLocationError() {
        // mProgressDialog must be non-null; every caller in this class is reached after the share
        // tick created it.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Unticking keeps the box in line with the failed share so the user can try again.
        mLocation.setChecked(false);
        Toast.makeText(this, getString(R.string.profile_share_location_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // The send item stays hidden until startEditData shows it.
        menu.findItem(R.id.menu_profile_send).setVisible(false);
        menuProfile = menu;
        // Returning false keeps the menu from being displayed, so only students see edit and send.
        // menuProfile is stored either way.
        return Role.PROFILE_STUDENT.getRole().equals(user.getString("profile", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_profile_edit:
                // Editing starts with a request for the lists; the inputs are not enabled here.
                getEditData();
                return true;
            case R.id.menu_profile_send:
                sendEditProfile();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getEditData() {
        HashMap<String, Object> params = new HashMap<>();
        // The current app language is sent, so the lists come back in that language.
        params.put("lang", MelralorApplication.SETTINGS_LANG);
        ProgressDialog pb = new ProgressDialog(this);
        pb.setMessage(getString(R.string.sending));
        pb.setIndeterminate(true);
        pb.setCancelable(false);
        ProfileTask task;
        task = new ProfileTask(this, pb);
        // The lists are stored under keyData, the key startEditData and the handle methods read
        // them back with.
        task.setKey(keyData);
        task.executeTask("ACTION_GET_DATA_LIST", "profileGetDataLists", params);
    }

    public void startEditData() {
        // menuProfile must already be set by onCreateOptionsMenu, and all eleven inputs must be
        // bound.
        enableInputs(true);
        menuProfile.findItem(R.id.menu_profile_send).setVisible(true);
        menuProfile.findItem(R.id.menu_profile_edit).setVisible(false);
        if (mCountry != null) {
            // Picking a country rewrites the province: with COUNTRY_ID the province is cleared to
            // "" with tag "0"; with any other id it becomes PROVINCE_ID and its stored name.
            List<HashMap<String, String>> countryList = ProfileModel.getInstance().getCountryList(keyData);
            final ItemPickerDialog pickerDialog = new ItemPickerDialog();
            Bundle bundle = new Bundle();
            pickerDialog.setArguments(bundle);
            bundle.putSerializable("com.melralor.content", (Serializable) countryList);
            final ItemPickerSelected mCountrySelected = new ItemPickerSelected() {
                @Override
                public void onItemSelected(String id, String value) {
                    mCountry.setText(value);
                    mCountry.setTag(id);
                    // Choosing a country also rewrites the province via handleProvinceList.
                    handleProvinceList(id);
                }
            };
            mCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same dialog instance, built once per startEditData call, is shown on
                    // each click, and its callback is set after show.
                    pickerDialog.show(getSupportFragmentManager(), "COUNTRY LIST");
                    pickerDialog.setItemPickerSelected(mCountrySelected);
                }
            });
        }
        if (mProvince != null) {
            // Picking a province rewrites the country: PROVINCE_ID or "0" clears it to "" with tag
            // "0", and any other id sets it to COUNTRY_ID and its stored name.
            List<HashMap<String, String>> provinceList = ProfileModel.getInstance().getProvinceList(keyData);
            final ItemPickerDialog pickerDialog = new ItemPickerDialog();
            Bundle bundle = new Bundle();
            pickerDialog.setArguments(bundle);
            bundle.putSerializable("com.melralor.content", (Serializable) provinceList);
            final ItemPickerSelected mProvinceSelected = new ItemPickerSelected() {
                @Override
                public void onItemSelected(String id, String value) {
                    mProvince.setText(value);
                    mProvince.setTag(id);
                    // Choosing a province also rewrites the country via handleCountryList.
                    handleCountryList(id);
                }
            };
            mProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.show(getSupportFragmentManager(), "PROVINCE LIST");
                    pickerDialog.setItemPickerSelected(mProvinceSelected);
                }
            });
        }
        if (mVial != null) {
            // The vial picker sets only its own text and tag; it changes no other field.
            List<HashMap<String, String>> vialList = ProfileModel.getInstance().getVialList(keyData);
            final ItemPickerDialog pickerDialog = new ItemPickerDialog();
            Bundle bundle = new Bundle();
            pickerDialog.setArguments(bundle);
            bundle.putSerializable("com.melralor.content", (Serializable) vialList);
            final ItemPickerSelected mVialSelected = new ItemPickerSelected() {
                @Override
                public void onItemSelected(String id, String value) {
                    mVial.setText(value);
                    mVial.setTag(id);
                }
            };
            mVial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.show(getSupportFragmentManager(), "VIAL LIST");
                    pickerDialog.setItemPickerSelected(mVialSelected);
                }
            });
        }
    }

    /**
     * id must be non-null. PROVINCE_ID or "0" clears the country (tag "0"); any other id sets it to
     * COUNTRY_ID and its stored name.
     */
    private void handleCountryList(String id) {
        // Called from the province picker, so id is the chosen province id; the country name is
        // looked up in the lists stored under keyData by getEditData.
        if (id.equals(PROVINCE_ID) || id.equals("0")) {
            mCountry.setText("");
            mCountry.setTag("0");
        } else {
            mCountry.setText(ProfileModel.getInstance().getCountryName(keyData, COUNTRY_ID));
            mCountry.setTag(COUNTRY_ID);
        }
    }

    /**
     * id must be non-null. COUNTRY_ID or "0" clears the province (tag "0"); any other id sets it to
     * PROVINCE_ID and its stored name.
     */
    private void handleProvinceList(String id) {
        // Called from the country picker, so id is the chosen country id; the province name comes
        // from the lists under keyData.
        if (id.equals(COUNTRY_ID) || id.equals("0")) {
            mProvince.setText("");
            mProvince.setTag("0");
        } else {
            mProvince.setText(ProfileModel.getInstance().getProvinceName(keyData, PROVINCE_ID));
            mProvince.setTag(PROVINCE_ID);
        }
    }

    private void sendEditProfile() {
        HashMap<String, Object> params = new HashMap<>();
        // Identity fields default to null here, unlike the "" defaults in sendLocation; userToken
        // defaults to "NOMOODLE".
        params.put("userId", user.getString("userId", null));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));

        JSONObject profileData = new JSONObject();
        // Text fields are trimmed. A JSONException stops the build, but whatever was put so far is
        // still sent.
        try {
            profileData.put("email", mEmail.getText().toString().trim());
            profileData.put("phone1", mPhone.getText().toString().trim());
            profileData.put("phone2", mAltPhone.getText().toString().trim());
            profileData.put("postcode", mPostalCode.getText().toString().trim());
            profileData.put("floor", mFloor.getText().toString().trim());
            profileData.put("town", mTown.getText().toString().trim());
            profileData.put("address", mAddress.getText().toString().trim());
            profileData.put("addressNumber", mAddressNumber.getText().toString().trim());

            JSONObject vial = new JSONObject();
            // profile must be non-null. The view tag, set in refreshData or by a picker, wins; the
            // stored id is used only when the tag is null.
            String vialId = profile.getVialId();
            vial.put("id", mVial.getTag() != null ? mVial.getTag().toString() : vialId);
            vial.put("name", mVial.getText().toString().trim());
            profileData.put("vialData", vial);

            JSONObject country = new JSONObject();
            String countryId = profile.getCountryId();
            country.put("id", mCountry.getTag() != null ? mCountry.getTag().toString() : countryId);
            country.put("name", mCountry.getText().toString().trim());
            profileData.put("countryData", country);

            JSONObject province = new JSONObject();
            String provinceId = profile.getProvinceId();
            province.put("id", mProvince.getTag() != null ? mProvince.getTag().toString() : provinceId);
            province.put("name", mProvince.getText().toString().trim());
            profileData.put("provinceData", province);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("profileData", profileData);

        ProgressDialog pb = new ProgressDialog(this);
        pb.setMessage(getString(R.string.sending));
        pb.setIndeterminate(true);
        pb.setCancelable(false);
        // This task is not given a key, unlike the profile and list requests.
        ProfileTask task = new ProfileTask(this, pb);
        task.executeTask("ACTION_UPDATE_PROFILE", "profileUpdateClientV2", params);

        // The menu and inputs go back to read-only as soon as the request is queued, without
        // waiting for its answer.
        menuProfile.findItem(R.id.menu_profile_send).setVisible(false);
        menuProfile.findItem(R.id.menu_profile_edit).setVisible(true);
        enableInputs(false);
    }

    /**
     * Enables or disables all eleven inputs together and marks them with second_color when
     * editable or a transparent background when not. Every field must be bound, which requires the
     * natural rotation with a cached profile.
     */
    private void enableInputs(boolean action) {
        mEmail.setEnabled(action);
        mPhone.setEnabled(action);
        mCountry.setEnabled(action);
        mProvince.setEnabled(action);
        mAddress.setEnabled(action);
        mVial.setEnabled(action);
        mTown.setEnabled(action);
        mPostalCode.setEnabled(action);
        mAddressNumber.setEnabled(action);
        mAltPhone.setEnabled(action);
        mFloor.setEnabled(action);

        if (action) {
            mEmail.setBackgroundColor(getResources().getColor(R.color.second_color));
            mPhone.setBackgroundColor(getResources().getColor(R.color.second_color));
            mAltPhone.setBackgroundColor(getResources().getColor(R.color.second_color));
            mCountry.setBackgroundColor(getResources().getColor(R.color.second_color));
            mPostalCode.setBackgroundColor(getResources().getColor(R.color.second_color));
            mProvince.setBackgroundColor(getResources().getColor(R.color.second_color));
            mTown.setBackgroundColor(getResources().getColor(R.color.second_color));
            mAddressNumber.setBackgroundColor(getResources().getColor(R.color.second_color));
            mFloor.setBackgroundColor(getResources().getColor(R.color.second_color));
            mVial.setBackgroundColor(getResources().getColor(R.color.second_color));
            mAddress.setBackgroundColor(getResources().getColor(R.color.second_color));
        } else {
            mEmail.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mPhone.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mAltPhone.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mCountry.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mPostalCode.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mProvince.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mTown.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mAddressNumber.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mFloor.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mVial.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mAddress.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public void resetValues() {
        // Re-reads the cached profile into the views, dropping edits not yet saved; the inputs
        // keep their enabled state.
        refreshData();
    }

    public void saveValues() {
        // profile and all eleven fields must be non-null, and the country, province and vial tags
        // must be set, or toString throws.
        profile.setEmail(mEmail.getText().toString().trim());
        profile.setPhone(mPhone.getText().toString().trim());
        profile.setAlternativePhone(mAltPhone.getText().toString().trim());
        profile.setCountry(mCountry.getText().toString().trim());
        profile.setCountryId(mCountry.getTag().toString());
        profile.setFloor(mFloor.getText().toString().trim());
        profile.setTown(mTown.getText().toString().trim());
        profile.setAddress(mAddress.getText().toString().trim());
        profile.setAddressNumber(mAddressNumber.getText().toString().trim());
        profile.setPostcode(mPostalCode.getText().toString().trim());
        profile.setProvince(mProvince.getText().toString().trim());
        profile.setProvinceId(mProvince.getTag().toString());
        profile.setVial(mVial.getText().toString().trim());
        profile.setVialId(mVial.getTag().toString());
        // The edited profile replaces the cached one under key and is then persisted, so later
        // refreshData calls show it.
        ProfileModel.getInstance().setProfile(key, profile);
        ProfileModel.getInstance().persistData();
    }

    /**
     * Rebinds views and reloads profile, user and moreData on every call. Rotation 0 is the
     * display's natural orientation and gets the full detail view; any other rotation gets a card
     * with photo, barcode or dni and no action bar.
     */
    public void refreshData() {
        TextView name = (TextView) findViewById(R.id.profile_name);
        mPhone = (EditText) findViewById(R.id.profile_phone);
        mEmail = (EditText) findViewById(R.id.profile_email);
        TextView dni = (TextView) findViewById(R.id.profile_dni);
        final ImageView imgAvatar = (ImageView) findViewById(R.id.profile_image);
        final WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A rotated start also skips the one-time alert and the title.
        final int angle = window.getDefaultDisplay().getRotation();
        profile = ProfileModel.getInstance().getProfile(key);
        user = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        moreData = JsonParser.createJSONObject(user.getString("moreData", ""));

        ImageView logo = (ImageView) findViewById(R.id.profile_logo);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        if (mEmail != null) {
            // getEmail needs user and moreData, which are loaded just above.
            mEmail.setText(getEmail());
        }
        if (name != null) {
            name.setText(prefs.getString("name", "-"));
        }
        if (angle == 0) {
            showInfoAlert();
            setTitle(getString(R.string.profile_title));

            // With no cached profile only name, e-mail, dni and photo are filled, and the fields
            // enableInputs needs stay unbound.
            if (profile != null) {
                TextView career = (TextView) findViewById(R.id.profile_career);
                mCountry = (TextView) findViewById(R.id.profile_country);
                mProvince = (TextView) findViewById(R.id.profile_province);
                mAddress = (EditText) findViewById(R.id.profile_address);
                mAddressNumber = (EditText) findViewById(R.id.profile_address_number);
                mPostalCode = (EditText) findViewById(R.id.profile_postal_code);
                TextView altEmail = (TextView) findViewById(R.id.profile_alt_email);
                mAltPhone = (EditText) findViewById(R.id.profile_alt_phone);
                TextView complement = (TextView) findViewById(R.id.profile_complement);
                TextView description = (TextView) findViewById(R.id.profile_description);
                CheckBox alumniClub = (CheckBox) findViewById(R.id.profile_alumni_club);
                CheckBox alumniChannel = (CheckBox) findViewById(R.id.profile_alumni_channel);
                mLocation = (CheckBox) findViewById(R.id.profile_share_location);
                mFloor = (EditText) findViewById(R.id.profile_floor);
                mTown = (EditText) findViewById(R.id.profile_town);
                mVial = (TextView) findViewById(R.id.profile_vial);

                if (mPhone != null) {
                    mPhone.setText(profile.getPhone());
                }
                if (mAddress != null) {
                    mAddress.setText(profile.getAddress());
                }
                if (mAddressNumber != null) {
                    mAddressNumber.setText(profile.getAddressNumber());
                }
                if (mPostalCode != null) {
                    mPostalCode.setText(profile.getPostcode());
                }
                if (altEmail != null) {
                    altEmail.setText(profile.getAlternativeEmail());
                }
                if (mAltPhone != null) {
                    mAltPhone.setText(profile.getAlternativePhone());
                }
                if (complement != null) {
                    complement.setText(profile.getComplement());
                }
                if (description != null) {
                    description.setText(profile.getDescription());
                }
                if (mLocation != null) {
                    // A click listener and not a change listener is used, so the setChecked below
                    // only shows the stored state and does not start sharing.
                    mLocation.setOnClickListener(shareLocation);
                }
                if (alumniClub != null) {
                    // getAlumniClub and getAlumniEntrepreneurChannel must be non-null; "T" in
                    // either case ticks the box.
                    alumniClub.setChecked(profile.getAlumniClub().equalsIgnoreCase("T"));
                }
                if (alumniChannel != null) {
                    alumniChannel.setChecked(profile.getAlumniEntrepreneurChannel().equalsIgnoreCase("T"));
                }
                if (mLocation != null) {
                    mLocation.setChecked(profile.isShareLocation());
                }
                if (mFloor != null) {
                    mFloor.setText(profile.getFloor());
                }
                if (mTown != null) {
                    mTown.setText(profile.getTown());
                }
                if (mCountry != null) {
                    mCountry.setText(profile.getCountry());
                    // Tags carry the ids sendEditProfile and saveValues send or save, while the
                    // text carries the names.
                    mCountry.setTag(profile.getCountryId());
                }
                if (mProvince != null) {
                    mProvince.setText(profile.getProvince());
                    mProvince.setTag(profile.getProvinceId());
                }
                if (mVial != null) {
                    mVial.setText(profile.getVial());
                    mVial.setTag(profile.getVialId());
                }
                if (career != null) {
                    JSONArray courses = JsonParser.getJSONArray(moreData.toString(), "courses");
                    StringBuilder txtCourse = new StringBuilder();
                    // Each course adds "course (campus), " with "-" for missing values; an entry
                    // that is not an object is skipped.
                    for (int i = 0; i < courses.length(); i++) {
                        JSONObject course;
                        try {
                            course = courses.getJSONObject(i);
                            txtCourse.append(JsonParser.getString(course, "course", "-"))
                                    .append(" (")
                                    .append(JsonParser.getString(course, "campus", "-"))
                                    .append(")")
                                    .append(", ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (courses.length() > 0) {
                        // With "Law (Madrid), Art (Seville), " the comma at length minus 2 is
                        // removed, giving "Law (Madrid), Art (Seville) " with a trailing space. No
                        // courses leaves the career text untouched.
                        txtCourse.deleteCharAt(txtCourse.length() - 2);
                        career.setText(txtCourse.toString());
                    }
                }
            }

            if (dni != null) {
                dni.setText(JsonParser.getString(moreData, "dni", "-"));
            }
            loadProfileImage(imgAvatar, false);
        } else {
            // getSupportActionBar must not be null here.
            getSupportActionBar().hide();
            // The barcode is loaded only when a profile is cached, and the dni view must exist
            // for alumni, since that is not checked here.
            if (!Role.PROFILE_ALUMNI.getRole().equals(prefs.getString("profile", ""))) {
                ImageView barcode = (ImageView) findViewById(R.id.profile_barcode);
                if (profile != null) {
                    Glide.with(this).load(profile.getBarCodeURL())
                            .into(barcode);
                }
                loadProfileImage(imgAvatar, false);
                imgAvatar.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                loadProfileImage(imgAvatar, false);
                dni.setText(JsonParser.getString(moreData, "dni", "-"));
                imgAvatar.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    /**
     * Empty: the key for this screen comes from the intent extra in onCreate instead.
     */
    @Override
    public void setKeyModule() {
    }
}
