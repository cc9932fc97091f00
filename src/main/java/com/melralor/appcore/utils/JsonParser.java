package com.melralor.appcore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant reads of JSON answers: a null object, an absent key or a JSON null gives the
 * default. The object/array getters never return null.
 */
public class JsonParser {

	public static String getString(JSONObject object, String key, String defaultValue) {
		if (object == null || key == null || object.isNull(key)) {
			return defaultValue;
		}
		return object.optString(key, defaultValue);
	}

	public static int getInt(JSONObject object, String key, int defaultValue) {
		if (object == null || key == null || object.isNull(key)) {
			return defaultValue;
		}
		return object.optInt(key, defaultValue);
	}

	public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
		if (object == null || key == null || object.isNull(key)) {
			return defaultValue;
		}
		return object.optBoolean(key, defaultValue);
	}

	/**
	 * The object under key in the JSON text json; an empty object when absent.
	 */
	public static JSONObject getJSONObject(String json, String key) {
		JSONObject object = createJSONObject(json).optJSONObject(key);
		return object != null ? object : new JSONObject();
	}

	/**
	 * The array under key in the JSON text json; an empty array when absent.
	 */
	public static JSONArray getJSONArray(String json, String key) {
		JSONArray array = createJSONObject(json).optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	/**
	 * Parses json; null, empty or invalid text gives a new empty object.
	 */
	public static JSONObject createJSONObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			return new JSONObject();
		}
	}

	/**
	 * Parses json; null, empty or invalid text gives a new empty array.
	 */
	public static JSONArray createJSONArray(String json) {
		try {
			return new JSONArray(json);
		} catch (JSONException | NullPointerException e) {
			return new JSONArray();
		}
	}
}
