package com.melralor.appcore.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Groups items by the values of their getters (one getter per level). Each group starts with a
 * header: a clone() of its first item with setLevel(level), levels 0 to getterNames.length - 1.
 * Groups keep the order in which their first item came. The items need public clone() and
 * setLevel(int).
 */
public class GroupedListCreator {

	private static final String TAG = GroupedListCreator.class.getSimpleName();

	public static <T> List<T> getGroupedList(List<T> items, String[] getterNames) {
		List<T> grouped = new ArrayList<>();
		if (items != null) {
			group(items, getterNames, 0, grouped);
		}
		return grouped;
	}

	@SuppressWarnings("unchecked")
	private static <T> void group(List<T> items, String[] getterNames, int level, List<T> grouped) {
		if (level == getterNames.length) {
			grouped.addAll(items);
			return;
		}
		LinkedHashMap<String, List<T>> groups = new LinkedHashMap<>();
		for (T item : items) {
			String value = String.valueOf(call(item, getterNames[level]));
			if (!groups.containsKey(value)) {
				groups.put(value, new ArrayList<T>());
			}
			groups.get(value).add(item);
		}
		for (List<T> groupItems : groups.values()) {
			T header = (T) call(groupItems.get(0), "clone");
			if (header != null) {
				try {
					header.getClass().getMethod("setLevel", int.class).invoke(header, level);
					grouped.add(header);
				} catch (Exception e) {
					Log.e(TAG, "Cannot set the level: " + e);
				}
			}
			group(groupItems, getterNames, level + 1, grouped);
		}
	}

	private static Object call(Object item, String methodName) {
		try {
			return item.getClass().getMethod(methodName).invoke(item);
		} catch (Exception e) {
			Log.e(TAG, "Cannot call " + methodName + ": " + e);
			return null;
		}
	}
}
