package com.melralor.appcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Classes and getters by name. Started activities get content as the extra
 * "com.melralor.content". Failures are logged, never thrown.
 */
public class ReflectionMelralor {

	private static final String TAG = ReflectionMelralor.class.getSimpleName();

	/**
	 * @return the class, or null when className is null or unknown
	 */
	public static Class<?> getClass(String className) {
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Unknown class " + className);
			return null;
		}
	}

	public static void startActivity(Context context, String className, HashMap<String, Object> content) {
		startActivity(context, className, content, 0);
	}

	public static void startActivity(Context context, String className, HashMap<String, Object> content, int flags) {
		Intent intent = getIntent(context, className, content);
		if (intent != null) {
			if (flags != 0) {
				intent.setFlags(flags);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Started through the fragment when there is one, so its onActivityResult gets the result.
	 */
	public static void startActivityForResult(Activity activity, Fragment fragment, String className, HashMap<String, Object> content, int requestCode) {
		Intent intent = getIntent(activity, className, content);
		if (intent != null && fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private static Intent getIntent(Context context, String className, HashMap<String, Object> content) {
		Class<?> clazz = getClass(className);
		if (clazz == null) {
			return null;
		}
		Intent intent = new Intent(context, clazz);
		if (content != null) {
			intent.putExtra("com.melralor.content", content);
		}
		return intent;
	}

	/**
	 * The result of obj's no-argument getter getterName (declared by className), or null.
	 */
	private static Object invoke(String className, Object obj, String getterName) {
		try {
			return getClass(className).getMethod(getterName).invoke(obj);
		} catch (Exception e) {
			Log.e(TAG, "Cannot call " + className + "." + getterName + ": " + e);
			return null;
		}
	}

	public static String getStringField(String className, Object obj, String getterName) {
		Object value = invoke(className, obj, getterName);
		return value != null ? value.toString() : null;
	}

	public static JSONObject getJsonObjectField(String className, Object obj, String getterName) {
		Object value = invoke(className, obj, getterName);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}
}
