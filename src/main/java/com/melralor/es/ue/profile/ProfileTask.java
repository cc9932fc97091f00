/*
 * Runs profile requests for one profile key. executeTask records the action and either serves
 * cached data or calls a mashup, and the callback parses the JSON reply and updates the shared
 * ProfileModel cache. The action field links a request to its reply handler, so a second
 * executeTask before a reply arrives would send that reply to the newer action's handler.
 * Get-profile, refresh and data-list requests send session values read from private
 * SharedPreferences, while update and share-location send only the caller's parameters. Results
 * reach the user through toasts or by refreshing or starting ProfileActivity.
 */
package com.melralor.es.ue.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.profile.model.ProfileModel;
import com.melralor.es.ue.profile.model.ProfileVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends MelralorTask {

    /**
     * Identifies the profile in ProfileModel for reads, writes and the refresh-time check, and is
     * passed to ProfileActivity. Set it with setKey before any action other than update.
     */
    private String key;
    /**
     * Only the get-profile action shows this dialog, so it must be set through setmProgressDialog
     * before that action runs. The error and reply paths dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Lets the data-list and refresh actions skip the isTimeToRefresh check. Both constructors
     * start it at false.
     */
    private boolean forceToRefresh;
    /**
     * Stored so the asynchronous callbacks know which reply format and handling apply.
     */
    private String action;
    /**
     * Kept for share-location, whose success handler reads "shouldShare" from it after the reply
     * arrives.
     */
    private HashMap<String, Object> parameters;

    public ProfileTask(Context context) {
        super(context);
        forceToRefresh = false;
    }

    public ProfileTask(Context context, ProgressDialog dialog) {
        super(context);
        forceToRefresh = false;
        // This assigns the inherited dialog field, not mProgressDialog, so the get-profile action
        // still needs setmProgressDialog.
        this.dialog = dialog;
    }

    /**
     * Builds the session parameters from the preferences file named after the package. Missing
     * values are sent as null, except userToken, which falls back to a fixed string. The stored
     * "profile" preference is sent under the key roleId.
     */
    private HashMap<String, Object> getProfileParameters(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> profileParamet = new HashMap<>();

        profileParamet.put("userId", sharedPreferences.getString("userId", null));
        profileParamet.put("userNC", sharedPreferences.getString("userNC", null));
        profileParamet.put("roleId", sharedPreferences.getString("profile", null));
        profileParamet.put("userData", sharedPreferences.getString("userData", null));
        profileParamet.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));

        return profileParamet;
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> parameters) {
        this.action = action;
        showError = true;

        ProfileModel profileM = ProfileModel.getInstance();

        switch(action){
            case ProfileConstants.ACTION_GET_PROFILE: {
                // A cached profile for this key opens ProfileActivity at once with no request.
                // Only a cache miss shows the progress dialog and calls the mashup.
                if (profileM.getProfile(key) != null) {
                    loadProfileFragment();
                } else {
                    mProgressDialog.show();
                    // If callMashup returns false, the progress dialog is dismissed right away
                    // instead of waiting for a callback.
                    if (!callMashup(mashup, getProfileParameters())) {
                        mProgressDialog.dismiss();
                    }
                }
            }
            break;
            case ProfileConstants.ACTION_UPDATE_PROFILE:
                this.parameters = parameters;
                callMashup(mashup, parameters);
                break;
            case ProfileConstants.ACTION_SHARE_LOCATION:
                // The caller's map is kept because the reply handler needs its shouldShare value.
                this.parameters = parameters;
                callMashup(mashup, parameters);
                break;
            case ProfileConstants.ACTION_GET_DATA_LIST:
                // Requests the lists only when isTimeToRefresh accepts the key's last update time
                // or a refresh is forced. Otherwise editing starts directly from cached data,
                // which requires the context to be a ProfileActivity.
                if(isTimeToRefresh(profileM.getLastUpdate(key)) || forceToRefresh){
                    // The caller's parameters (lang) go with the session ones.
                    HashMap<String, Object> listParameters = getProfileParameters();
                    // Caller entries replace session entries that have the same name.
                    listParameters.putAll(parameters);
                    callMashup(mashup, listParameters);
                }else{
                    ((ProfileActivity) getContext()).startEditData();
                }
                break;
            case ProfileConstants.ACTION_REFRESH_PROFILE:
                // Uses the same refresh rule as the data list, but when no refresh is due nothing
                // happens and no callback follows.
                if(isTimeToRefresh(profileM.getLastUpdate(key)) || forceToRefresh){
                    callMashup(mashup, getProfileParameters());
                }
                break;
        }

        return false;
    }

    private void loadProfileFragment(){
        // Starts ProfileActivity from the task's context and passes the key under the
        // "com.melralor.key" extra.
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra("com.melralor.key", key);
        getContext().startActivity(intent);
    }


    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // Stays "ERR" when the reply lacks the expected object or status, so parse failures land
        // in the default branch and show the generic error toast.
        String status = "ERR";
        super.mashupFinishedWithResponse(response);

        JSONObject obj = new JSONObject();

        switch(action){
            case ProfileConstants.ACTION_GET_PROFILE:
                // Dismissed before parsing because this action showed the dialog in executeTask.
                mProgressDialog.dismiss();

                try {
                    // Reads the inherited response field, not the method parameter.
                    obj = ((JSONObject) this.response).getJSONObject("profileResponse");
                    status = obj.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    // The default label comes first, but Java still matches "NOK" and "OK" by
                    // value. Any other status, including the initial "ERR", lands here.
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(obj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "OK":
                        // The parsed detail replaces the cached profile for this key, and the
                        // cache is persisted before the screen is updated.
                        ProfileVO model = getProfile(JsonParser.getJSONObject(obj.toString(), "detail"));
                        ProfileModel profileModel = ProfileModel.getInstance();
                        profileModel.setProfile(key, model);
                        profileModel.persistData();
                        // If ProfileActivity is visible on this same key, the context is treated
                        // as that activity and refreshed in place. A null visibility flag, a
                        // hidden screen or a different key opens a new ProfileActivity instead.
                        if(ProfileActivity.isVisible != null && ProfileActivity.isVisible && ProfileActivity.key.equals(key)){
                            ((ProfileActivity) getContext()).refreshData();
                        }else {
                            loadProfileFragment();
                        }
                        break;
                }
                break;
            case ProfileConstants.ACTION_UPDATE_PROFILE:
                try {
                    obj = ((JSONObject) this.response).getJSONObject("profileResponse");
                    status = obj.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The context must be a ProfileActivity. The cast happens before the status check,
                // so even error replies need it.
                ProfileActivity profileA = (ProfileActivity) getContext();

                switch (status) {
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                    case "NOK":
                        // A rejected update rolls the screen back with resetValues, while success
                        // keeps the edits with saveValues.
                        profileA.resetValues();
                        showToast(JsonParser.getString(obj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "OK":
                        profileA.saveValues();
                        // Uses an empty default, unlike the error branches, which fall back to the
                        // generic error text.
                        showToast(JsonParser.getString(obj, "message", ""));
                        break;
                }
                break;
            case ProfileConstants.ACTION_SHARE_LOCATION:

                try {
                    // This reply is wrapped in a different object name from the profile replies.
                    obj = ((JSONObject) this.response).getJSONObject("shareMyLocationPreferenceResponse");
                    status = obj.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(obj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "OK":
                        ProfileModel profileM = ProfileModel.getInstance();
                        // Only the cached copy changes. With no cached profile for this key
                        // nothing is stored, but the message is still shown.
                        ProfileVO profile = profileM.getProfile(this.key);

                        if(profile != null) {
                            // Reset to false first, so any shouldShare value other than "T" or
                            // "t", such as "F", leaves sharing off.
                            profile.setShareLocation(false);
                            if (parameters.get("shouldShare").toString().equalsIgnoreCase("T")) {
                                profile.setShareLocation(true);
                            }
                            profileM.setProfile(this.key, profile);
                            profileM.persistData();
                        }

                        showToast(JsonParser.getString(obj, "message", ""));
                        break;
                }

                break;
            case ProfileConstants.ACTION_REFRESH_PROFILE:

                try {
                    obj = ((JSONObject) this.response).getJSONObject("profileResponse");
                    status = obj.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(obj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "OK":
                        ProfileModel profileModel = ProfileModel.getInstance();
                        // Same handling as the get-profile success, without the progress dialog,
                        // which this action never shows.
                        ProfileVO profile = getProfile(JsonParser.getJSONObject(obj.toString(), "detail"));
                        profileModel.setProfile(key, profile);
                        profileModel.persistData();

                        if(ProfileActivity.isVisible != null && ProfileActivity.isVisible && ProfileActivity.key.equals(key)) {
                            ((ProfileActivity) getContext()).refreshData();
                        }else {
                            loadProfileFragment();
                        }
                        break;
                }

                break;
            case ProfileConstants.ACTION_GET_DATA_LIST:

                try {
                    // List replies use the profileData object instead of profileResponse.
                    obj = ((JSONObject) this.response).getJSONObject("profileData");
                    status = obj.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // As for updates, the context must be a ProfileActivity even when the reply is an
                // error.
                ProfileActivity profileActivity = (ProfileActivity) getContext();

                switch (status) {
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                    case "NOK":
                        profileActivity.resetValues();
                        showToast(JsonParser.getString(obj, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "OK":
                        JSONObject details = JsonParser.getJSONObject(obj.toString(), "detail");
                        JSONArray provinces = JsonParser.getJSONArray(details.toString(), "provinces");
                        JSONArray countries = JsonParser.getJSONArray(details.toString(), "countries");
                        JSONArray streets = JsonParser.getJSONArray(details.toString(), "vial");

                        // Each array becomes a list of maps keyed "id" and "name", the same keys
                        // ItemPickerDialog reads from its items.
                        List<HashMap<String, String>> plist = getDataList(provinces);
                        List<HashMap<String, String>> clist = getDataList(countries);
                        List<HashMap<String, String>> vlist = getDataList(streets);

                        // The three lists are cached under the key and persisted before editing
                        // starts.
                        ProfileModel.getInstance().setDataList(key, plist, clist, vlist);
                        ProfileModel.getInstance().persistData();
                        profileActivity.startEditData();
                        break;
                }

                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);

        // Only get-profile shows the progress dialog, so only that action needs it closed on a
        // failed call.
        if (ProfileConstants.ACTION_GET_PROFILE.equals(action)) {
            mProgressDialog.dismiss();
        }

    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);

        if (ProfileConstants.ACTION_GET_PROFILE.equals(action)) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Maps the detail object to a ProfileVO. Absent string fields become empty strings, and the
     * bar code URL gets a placeholder address instead.
     */
    private ProfileVO getProfile(JSONObject obj){
        ProfileVO profile = new ProfileVO();
        profile.setCountry(JsonParser.getString(obj, "country", ""));
        profile.setAddress(JsonParser.getString(obj, "address", ""));
        profile.setAlumniEntrepreneurChannel(JsonParser.getString(obj, "alumniEntrepreneurChannel", ""));
        profile.setAlternativePhone(JsonParser.getString(obj, "alternativePhone", ""));
        profile.setPostcode(JsonParser.getString(obj, "postcode", ""));
        profile.setDescription(JsonParser.getString(obj, "description", ""));
        profile.setProvince(JsonParser.getString(obj, "province", ""));
        profile.setAlumniClub(JsonParser.getString(obj, "alumniClub", ""));
        profile.setPhone(JsonParser.getString(obj, "phone", ""));
        profile.setAddressNumber(JsonParser.getString(obj, "addressNumber", ""));
        profile.setComplement(JsonParser.getString(obj, "complement", ""));
        profile.setEmail(JsonParser.getString(obj, "email", ""));
        profile.setAlternativeEmail(JsonParser.getString(obj, "alternativeEmail", ""));
        profile.setBarCodeURL(JsonParser.getString(obj, "barCodeURL", "http://www.images.example/noimage"));
        profile.setTown(JsonParser.getString(obj, "town", ""));
        profile.setFloor(JsonParser.getString(obj, "floor", ""));
        profile.setVial(JsonParser.getString(obj, "vial", ""));
        profile.setCountryId(JsonParser.getString(obj, "countryId", ""));
        profile.setProvinceId(JsonParser.getString(obj, "provinceId", ""));
        profile.setVialId(JsonParser.getString(obj, "vialId", ""));
        // A missing flag defaults to "F". For example, "t" or "T" gives true, and anything else
        // gives false.
        profile.setShareLocation(JsonParser.getString(obj, "amISharingMyLocation", "F").equalsIgnoreCase("T"));

        return profile;
    }

    /**
     * Turns each array entry into a map with "id" and "name", keeping the array's order and
     * length.
     */
    private List<HashMap<String, String>> getDataList(JSONArray object){
        List<HashMap<String, String>> regionList = new ArrayList<>();

        for(int i = 0, ilen = object.length(); i < ilen; i++){
            JSONObject obj = new JSONObject();
            try {
                obj = object.getJSONObject(i);
            }catch(JSONException e){
                // an unreadable entry is kept as an empty item
            }

            HashMap<String, String> item = new HashMap<>();
            item.put("id", JsonParser.getString(obj, "id", ""));
            item.put("name", JsonParser.getString(obj, "name", ""));

            regionList.add(item);
        }

        return regionList;
    }

    public void setKey(String key){
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Must be set before executeTask to take effect. Only the data-list and refresh branches read
     * it, and the shown code never resets it.
     */
    public void setForceToRefresh(boolean forceToRefresh){
        this.forceToRefresh = forceToRefresh;
    }
}
