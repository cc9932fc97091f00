/*
 * Runs the support login request and, on success, switches the app into a support session.
 * executeTask records the action and calls doLogin; the response then arrives in
 * mashupFinishedWithResponse, which uses the recorded action to choose its handling. On status OK
 * it saves the current user's preference values into SupportModel, replaces the preferences with
 * the support account's values, switches the app module config to the support file and restarts
 * HomeActivity in a new task. NOK, any other status, a JSON error or a transport error shows a
 * toast instead.
 */
package com.melralor.es.ue.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportTask extends MelralorTask {
    /**
     * Set by executeTask and read when the response arrives, to pick the handler.
     */
    private String action;
    /**
     * Kept from the request, so the username that was typed can be stored in preferences after a
     * successful login.
     */
    private String username;

    public SupportTask(Context context, boolean showDialog) {
        super(context);
        // dialog is only created when showDialog is true.
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(getContext().getString(R.string.loading));
            dialog.setCancelable(false);
        }
    }

    public boolean doLogin(String url, HashMap<String, Object> params) {
        username = (String) params.get("username");
        boolean result = callLogin(url, params);
        if (result) {
            return true;
        } else {
            // When callLogin returns false, the loading dialog is closed here; a true result
            // leaves it open while the response is handled.
            if (dialog != null)
                dialog.dismiss();
            return false;
        }
    }

    @Override public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        // Only the support login action is handled; any other recorded action does nothing after
        // the superclass call.
        switch (action) {
            case SupportConstants.ACTION_LOGIN_SUPPORT:
                try {
                    JSONObject data = this.response.getJSONObject("loginResponse");
                    if (data != null) {
                        String status = data.getString("status");
                        switch (status) {
                            case "OK":
                                String userId, roleId, userNC, userToken, name, shortname, profile, email, moreData, userData;
                                userId = JsonParser.getString(data, "userId", "");
                                roleId = JsonParser.getString(data, "roleId", "");
                                userNC = JsonParser.getString(data, "userNC", "");
                                // Missing fields fall back to defaults: empty text for most
                                // fields, a fixed token string for userToken and "-" for email.
                                userToken = JsonParser.getString(data, "userToken", "NOMOODLE");
                                name = JsonParser.getString(data, "name", "");
                                shortname = JsonParser.getString(data, "shortname", "");
                                profile = JsonParser.getString(data, "profile", "");
                                email = JsonParser.getString(data, "email", "-");
                                // moreData and userData are kept as JSON text, read from the
                                // serialized response object.
                                moreData = JsonParser.getJSONObject(data.toString(), "moreData").toString();
                                userData = JsonParser.getJSONObject(data.toString(), "userData").toString();
                                // Multi-profile when the account has no role or its profile is
                                // multiprofile; for example, roleId "" gives true whatever the
                                // profile.
                                boolean multiProfile = roleId.equals("") || profile.equals("multiprofile");

                                SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                HashMap<String, Object> userSupport = new HashMap<>();

                                // Snapshot of the session that was stored before this login. It is
                                // taken before editor.clear below, so SupportModel.restoreData can
                                // put it back; the same preferences file, named after the package,
                                // is then overwritten.
                                userSupport.put("login", true);
                                userSupport.put("userId", sharedPreferences.getString("userId", ""));
                                userSupport.put("roleId", sharedPreferences.getString("roleId", ""));
                                userSupport.put("userNC", sharedPreferences.getString("userNC", ""));
                                userSupport.put("userToken", sharedPreferences.getString("userToken", ""));
                                userSupport.put("name", sharedPreferences.getString("name", ""));
                                userSupport.put("shortname", sharedPreferences.getString("shortname", ""));
                                userSupport.put("profile", sharedPreferences.getString("profile", ""));
                                userSupport.put("email", sharedPreferences.getString("email", ""));
                                userSupport.put("userData", sharedPreferences.getString("userData", ""));
                                userSupport.put("moreData", sharedPreferences.getString("moreData", ""));
                                userSupport.put("username", sharedPreferences.getString("username", ""));
                                userSupport.put("password", sharedPreferences.getString("password", ""));
                                userSupport.put("isMultiprofile", sharedPreferences.getBoolean("isMultiprofile", false));

                                SupportModel.getInstance().setUserData(userSupport);
                                // Marks the session as a dummy login and writes the model to its
                                // file right away.
                                SupportModel.getInstance().setIsDummyLogin(true);
                                SupportModel.getInstance().persistData();

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Clearing first drops every old key, so only the keys written
                                // below remain.
                                editor.clear();
                                editor.putBoolean("login", true);
                                editor.putString("userId", userId);
                                editor.putString("roleId", roleId);
                                editor.putString("userNC", userNC);
                                editor.putString("userToken", userToken);
                                editor.putString("name", name);
                                editor.putString("shortname", shortname);
                                editor.putString("profile", profile);
                                editor.putString("userData", userData);
                                editor.putString("email", email);
                                editor.putString("moreData", moreData);
                                editor.putString("username", username);
                                editor.putBoolean("isMultiprofile", multiProfile);
                                // dailyLogin gets the current time in milliseconds, and
                                // dateSyncNotifications is reset to epoch 0.
                                editor.putLong("dailyLogin", new Date().getTime());
                                editor.putLong("dateSyncNotifications", new Date(0).getTime());

                                editor.apply();

                                // Changing app_config.json for app_config_support.json
                                ModulesModel.getInstance().removeConfigModule("app");
                                // The file name is built from SupportConstants.SUPPORT_TYPE, so
                                // changing that constant changes which config file is used.
                                ModulesModel.getInstance().setConfigModule("app", "app_config_" + SupportConstants.SUPPORT_TYPE + ".json");
                                ModulesModel.getInstance().persistData();

                                Context context = getContext();
                                Intent i = new Intent(context, HomeActivity.class);
                                // NEW_TASK allows starting from a non-activity context, and
                                // together with CLEAR_TASK it discards the existing back stack, so
                                // the app restarts at HomeActivity under the new session.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(i);
                                break;
                            case "NOK":
                                // Shows the server's message when one is present, and the default
                                // error text otherwise.
                                String message = JsonParser.getString(data, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing field such as loginResponse or status ends here, with the generic
                    // error toast.
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
        }
    }

    /**
     * Any transport error shows the generic error toast and closes the loading dialog.
     */
    @Override public void mashupFinishedWithError(Object error) throws MelralorException {
        showToast(getContext().getString(R.string.defaultError));
        if (this.dialog != null)
            this.dialog.dismiss();
    }

    @Override public boolean executeTask(String action, String url, HashMap<String, Object> params) {
        this.action = action;
        this.forceToResponse = true;

        switch (action) {
            case SupportConstants.ACTION_LOGIN_SUPPORT:
                this.showError = true;
                doLogin(url, params);
                break;
        }

        // The return value is always false; the login outcome is handled in the mashup callbacks.
        return false;
    }
}
