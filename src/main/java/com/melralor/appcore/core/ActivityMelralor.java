package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.zubron.exception.MelralorException;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of every screen. Subclasses set screenName before super.onCreate, set keyModule in
 * setKeyModule and clear their cached models in removeModel (which must work on an instance made
 * by newInstance, without lifecycle).
 */
public abstract class ActivityMelralor extends AppCompatActivity {

	private static final String TAG = ActivityMelralor.class.getSimpleName();

	/**
	 * True while an ActivityMelralor is resumed.
	 */
	public static boolean isVisible;
	/**
	 * The ActivityMelralor that is resumed, or null; the push receiver hands pushes to it.
	 */
	public static ActivityMelralor visibleActivity;
	private static boolean dailyLoginRunning;

	/**
	 * The "appearance" colours the screen was opened with, or null.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap colorsMap;
	protected String screenName;
	protected String keyModule;
	protected Context mContext;
	private boolean screenSent;

	public abstract void setKeyModule();

	public abstract void removeModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setKeyModule();
		SharedPreferences user = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// A logout clears every preference, so the urls are written again whenever they are missing.
		if (!user.contains("urls")) {
			user.edit().putString("urls", ModulesModel.getInstance().getJSONObjectConfig("app", "urls").toString()).apply();
		}
		if (this instanceof MelralorAppStates) {
			checkAppUpdated(user);
		}
		sendScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		visibleActivity = this;
		sendScreen();
		checkDailyLogin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		visibleActivity = null;
	}

	public void setSubtitle(CharSequence subtitle) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(subtitle);
		}
	}

	/**
	 * Calls removeModel of every ActivityMelralor the manifest declares, on a new instance of each.
	 */
	public void removeAllModels() {
		try {
			ActivityInfo[] activities = Constants.CONTEXT.getPackageManager().getPackageInfo(
					Constants.CONTEXT.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo info : activities) {
				Class<?> clazz = ReflectionMelralor.getClass(info.name);
				if (clazz != null && ActivityMelralor.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
					try {
						((ActivityMelralor) clazz.newInstance()).removeModel();
					} catch (Exception e) {
						Log.e(TAG, "Cannot remove the models of " + info.name + ": " + e);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot list the activities: " + e.getMessage());
		}
	}

	private void sendScreen() {
		if (!screenSent && screenName != null) {
			MelralorApplication.getInstance().sendTracker(this, screenName);
			screenSent = true;
		}
	}

	/**
	 * Calls onAppUpdated once per class after the app's versionCode changed.
	 */
	private void checkAppUpdated(SharedPreferences user) {
		try {
			int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			String key = "appVersion_" + getClass().getName();
			if (user.getInt(key, -1) != version) {
				((MelralorAppStates) this).onAppUpdated();
				user.edit().putInt(key, version).apply();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot read the version: " + e.getMessage());
		}
	}

	/**
	 * Repeats the login in the background when the configured DailyLoginListener asks for it.
	 */
	private void checkDailyLogin() {
		Class<?> clazz = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "daily_login"));
		if (dailyLoginRunning || clazz == null) {
			return;
		}
		try {
			DailyLoginListener listener = (DailyLoginListener) clazz.getConstructor(ActivityMelralor.class).newInstance(this);
			if (listener.shouldExecute(false)) {
				dailyLoginRunning = new DailyLoginTask(this, listener).executeTask(null,
						ModulesModel.getInstance().getMashupName("app", "daily_login"), listener.getParameters());
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot run the daily login: " + e);
		}
	}

	private static class DailyLoginTask extends MelralorTask {

		private DailyLoginListener listener;

		DailyLoginTask(Context context, DailyLoginListener listener) {
			super(context);
			this.listener = listener;
		}

		@Override
		public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
			return callMashup(mashup, params);
		}

		@Override
		public void mashupFinishedWithResponse(Object result) throws MelralorException {
			super.mashupFinishedWithResponse(result);
			dailyLoginRunning = false;
			JSONObject login = response != null ? response.optJSONObject("loginResponse") : null;
			if (login != null && "OK".equals(login.optString("status"))) {
				listener.onResponse(login);
			} else if (login != null && "NOK".equals(login.optString("status"))) {
				listener.onError(login);
			}
		}

		@Override
		public void mashupFinishedWithError(Object result) throws MelralorException {
			super.mashupFinishedWithError(result);
			dailyLoginRunning = false;
		}

		@Override
		public void mashupNetworkError(Object result) throws MelralorException {
			super.mashupNetworkError(result);
			dailyLoginRunning = false;
		}
	}
}
