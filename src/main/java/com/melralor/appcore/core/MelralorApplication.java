package com.melralor.appcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.melralor.appcore.analytics.FirebaseAnalyticsMelralor;

import java.util.Locale;

public class MelralorApplication extends Application {

	protected static boolean ACTIVE_TRACKER = false;
	protected FirebaseAnalyticsMelralor melralorAnalytics;

	/**
	 * The preferences file every screen uses, named after the package.
	 */
	public static SharedPreferences user;

	/**
	 * Language code sent to the mashup: "es" on a Spanish device, "en" otherwise.
	 */
	public static String SETTINGS_LANG = "en";

	private static MelralorApplication instance;

	/**
	 * Sets Constants.CONTEXT, user and SETTINGS_LANG, which subclasses and models need from here on.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Constants.CONTEXT = getApplicationContext();
		user = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SETTINGS_LANG = "es".equals(Locale.getDefault().getLanguage()) ? "es" : "en";
	}

	public static MelralorApplication getInstance() {
		return instance;
	}

	/**
	 * The locale of SETTINGS_LANG, never null.
	 */
	public static Locale getAppLocale() {
		return new Locale(SETTINGS_LANG);
	}

	/**
	 * Sends a screen view when tracking is active. A null screen name sends nothing.
	 */
	public void sendTracker(Activity activity, String screenName) {
		if (ACTIVE_TRACKER && melralorAnalytics != null && screenName != null) {
			melralorAnalytics.setCurrentScreen(activity, screenName);
		}
	}

	/**
	 * Ends the tracked user. Callers clear the preferences themselves.
	 */
	public void logout() {
		if (melralorAnalytics != null) {
			melralorAnalytics.setUserId(null);
		}
	}
}
