/*
 * Periodic silent re-login: shouldExecute decides from stored preferences whether a run is due,
 * and getParameters builds the request from stored credentials and device data. onResponse
 * refreshes the stored user fields and the run timestamp, and onError drops the session back to
 * the public profile and reopens the public home screen. All state lives in SharedPreferences. The
 * timestamp written in onResponse is the one that later shouldExecute calls compare against.
 */
package com.melralor.es.ue.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.DailyLoginListener;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.es.ue.support.SupportModel;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class DailyLoginImpl implements DailyLoginListener {

    private ActivityMelralor activity;
    /**
     * Preferences file named after the package of the core CONTEXT; shouldExecute and
     * getParameters read it.
     */
    private SharedPreferences user;

    public DailyLoginImpl(ActivityMelralor activity){
        this.activity = activity;
        user = activity.getSharedPreferences(com.melralor.appcore.core.Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean shouldExecute(boolean forced) {
        boolean loggedIn = user.getBoolean("login", false);
        String roleId = user.getString("profile", "");
        // With no stored run the default is the epoch, so the elapsed time equals the current time
        // and the check counts as due.
        long lastTime = user.getLong("dailyLogin", new Date(0).getTime());
        long current = new Date().getTime();
        long differenceTime = current - lastTime;
        long secondsByUser = user.getLong("secondsToCheckDailyLogin", com.melralor.appcore.core.Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
        // Due only for a logged-in user whose profile is not multiprofile, when the elapsed
        // milliseconds exceed the stored interval value or the call is forced; e.g. a last run
        // 1000 ms ago against a stored 500 gives true.
        return (loggedIn && ((differenceTime > secondsByUser) || forced) && !Role.PROFILE_MULTIPROFILE.getRole().equals(roleId));
    }

    @Override
    public HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("username", user.getString("username", null));
        parameters.put("password", user.getString("password", null));
        // The request's roleId carries the stored profile, and its role carries the stored roleId.
        parameters.put("roleId", user.getString("profile", null));
        parameters.put("role", user.getString("roleId", null));
        parameters.put("deviceId", UtilsMelralor.getUUID());
        parameters.put("type", "light");
        // Marks the request as support when the support model reports a dummy login.
        if (SupportModel.getInstance().isDummyLogin()){
            parameters.put("isSupport", "true");
        }
        int version;
        try {
            PackageInfo pInfo = com.melralor.appcore.core.Constants.CONTEXT.getPackageManager().getPackageInfo(com.melralor.appcore.core.Constants.CONTEXT.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to version 1 when the package info cannot be read.
            version = 1;
        }
        parameters.put("clientVersion", Integer.toString(version));
        return parameters;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Mode 0 is MODE_PRIVATE; this file is named after the activity's package.
        SharedPreferences user = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = user.edit();
        String userData = JsonParser.getJSONObject(response.toString(), "userData").toString();
        String moreData = JsonParser.getJSONObject(response.toString(), "moreData").toString();
        // Records the successful run time that shouldExecute measures against.
        editor.putLong("dailyLogin", new Date().getTime());
        // Each field passes its currently stored value, or an empty string, as the default to
        // JsonParser.getString.
        editor.putString("roleId", JsonParser.getString(response, "roleId", user.getString("roleId", "")));
        editor.putString("profile", JsonParser.getString(response, "profile", user.getString("profile", "")));
        editor.putString("name", JsonParser.getString(response, "name", user.getString("name", "")));
        editor.putString("shortname", JsonParser.getString(response, "shortname", user.getString("shortname", "")));
        editor.putString("userToken", JsonParser.getString(response, "userToken", user.getString("userToken", "")));
        editor.putString("userId", JsonParser.getString(response, "userId", user.getString("userId", "")));
        editor.putString("userNC", JsonParser.getString(response, "userNC", user.getString("userNC", "")));
        editor.putString("email", JsonParser.getString(response, "email", user.getString("email", "")));
        editor.putString("userData", userData);
        editor.putString("moreData", moreData);
        // commit writes synchronously, so the new values are stored before this method returns.
        editor.commit();
    }

    @Override
    public void onError(JSONObject response) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), 0).edit();
        // Wipes every stored value, including credentials and the login flag, before writing a
        // fresh public identity with new UUIDs.
        editor.clear();
        editor.putBoolean("showAlertDaily", true);
        editor.putString("userId", UtilsMelralor.getUUID());
        editor.putString("roleId", "public");
        editor.putString("userNC", UtilsMelralor.getUUID());
        editor.putString("profile", "public");
        editor.commit();
        activity.removeAllModels();
        // The home activity for the public role is resolved by class name from the app module
        // config.
        Class homeClass = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "public"));
        Intent intent = new Intent(activity, homeClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.finish();
        // The new activity is started only when ActivityMelralor.isVisible is true; otherwise the
        // current activity just finishes.
        if (ActivityMelralor.isVisible) {
            activity.startActivity(intent);
        }
    }
}
