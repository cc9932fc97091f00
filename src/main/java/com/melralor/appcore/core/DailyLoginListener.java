package com.melralor.appcore.core;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The background login that ActivityMelralor repeats on resume. The implementing class is named in
 * app_config.json ("classes" / "daily_login") and has a constructor taking the ActivityMelralor.
 */
public interface DailyLoginListener {

	/**
	 * @param forced true to ignore the time elapsed since the last login
	 */
	boolean shouldExecute(boolean forced);

	HashMap<String, Object> getParameters();

	/**
	 * Called with the inner "loginResponse" object of an OK answer.
	 */
	void onResponse(JSONObject response);

	/**
	 * Called with the inner "loginResponse" object of a NOK answer.
	 */
	void onError(JSONObject response);
}
