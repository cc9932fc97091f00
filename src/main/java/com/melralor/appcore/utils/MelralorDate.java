/*
 * Every display method parses the text through getDateFormatted and returns the input unchanged on
 * ParseException, so null input gives null output. getTimeAgo alone takes epoch milliseconds and
 * never parses.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the mashup ("yyyy/MM/dd HH:mm:ss Z", also without zone, with '-', or date only) shown
 * in the device's formats. Text that does not parse is shown as it is.
 */
public class MelralorDate {

	/**
	 * Tried in order, and the first success wins. Because SimpleDateFormat.parse(String) may stop
	 * before the end of the text, "yyyy/MM/dd" must stay last. Placed earlier, it would accept
	 * "2020/01/02 10:00:00" and drop the time. The zoned pattern comes first so that a zone, when
	 * present, is applied.
	 */
	private static final String[] FORMATS = {"yyyy/MM/dd HH:mm:ss Z", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"};

	public static Date getDateFormatted(String date) throws ParseException {
		if (date != null) {
			for (String format : FORMATS) {
				try {
					// Uses a new SimpleDateFormat on each attempt, so no formatter state is shared
					// between threads. Locale.US keeps the parsing of numbers independent of the
					// device language.
					return new SimpleDateFormat(format, Locale.US).parse(date.trim());
				} catch (ParseException e) {
					// next format
				}
			}
		}
		throw new ParseException("Unparseable date: " + date, 0);
	}

	public static String getDateTime(Context context, String date) {
		try {
			Date parsed = getDateFormatted(date);
			return DateFormat.getDateFormat(context).format(parsed) + " " + DateFormat.getTimeFormat(context).format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

	public static String getDate(Context context, String date) {
		try {
			return DateFormat.getDateFormat(context).format(getDateFormatted(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static String getTime(Context context, String date) {
		try {
			return DateFormat.getTimeFormat(context).format(getDateFormatted(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * E.g. "5 minutes ago", "in 2 days".
	 */
	public static String getRelativeDate(String date) {
		try {
			return DateUtils.getRelativeTimeSpanString(getDateFormatted(date).getTime()).toString();
		} catch (ParseException e) {
			return date;
		}
	}

	public static String getTimeAgo(Context context, long millis) {
		return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
