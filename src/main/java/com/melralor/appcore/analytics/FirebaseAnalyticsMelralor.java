package com.melralor.appcore.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Screen and user tracking. The app ships no analytics library, so the events go to the log.
 */
public class FirebaseAnalyticsMelralor {

	private static final String TAG = FirebaseAnalyticsMelralor.class.getSimpleName();

	public FirebaseAnalyticsMelralor(Context context) {
	}

	public void setCurrentScreen(Activity activity, String screenName) {
		Log.i(TAG, "screen_view " + screenName + " (" + activity.getClass().getSimpleName() + ")");
	}

	public void setUserId(String userId) {
		Log.i(TAG, "user_id " + userId);
	}
}
