package com.melralor.appcore.core;

import android.content.Context;
import android.os.Build;

public class Constants {

	/**
	 * Application context, set by MelralorApplication.onCreate before any model reads its file.
	 */
	public static Context CONTEXT;

	public static int API = Build.VERSION.SDK_INT;

	/**
	 * The three values below are milliseconds, as every caller compares them with a difference of
	 * Date.getTime() values: 5 minutes, one day and one day.
	 */
	public static final Long DEFAULT_SECONDS_TO_REFRESH_LIST = 300000L;
	public static final long DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN = 86400000L;
	public static final long DEFAULT_SECONDS_TO_CHANGE_BACKGROUND = 86400000L;
}
