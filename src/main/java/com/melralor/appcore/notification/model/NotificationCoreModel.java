/*
 * Holds each profile's notifications as a map from profile to a list of string maps. The first
 * getInstance loads it from a private file, and persistData writes it back whole. addNotifications
 * and markRead change the lists in place and do not save, so their callers call persistData
 * afterwards; removeModel saves at once. Unread matching goes through isUnread, where a null type,
 * course or element matches any value.
 */
package com.melralor.appcore.notification.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notifications of each profile, as maps with the keys id, type, elementId, courseId, title,
 * message, date and read ("true"/"false").
 */
public class NotificationCoreModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = NotificationCoreModel.class.getSimpleName();
	/**
	 * Copied from each server item as strings, "" when missing; "read" is added separately.
	 */
	private static final String[] FIELDS = {"id", "type", "elementId", "courseId", "title", "message", "date"};
	private static NotificationCoreModel sNotifications;
	private static String FILENAME = "NotificationCoreModel.fwd";

	/**
	 * The only instance field, so it is all that the file holds.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> notifications = new HashMap<>();

	private NotificationCoreModel() {
		loadData();
	}

	public static NotificationCoreModel getInstance() {
		synchronized (NotificationCoreModel.class) {
			if (sNotifications == null) {
				sNotifications = new NotificationCoreModel();
			}
		}
		return sNotifications;
	}

	private void loadData() {
		try (FileInputStream file = Constants.CONTEXT.openFileInput(FILENAME);
				ObjectInputStream in = new ObjectInputStream(file)) {
			// When the file is missing or unreadable, the map stays empty, as on a first run.
			notifications = ((NotificationCoreModel) in.readObject()).notifications;
		} catch (IOException | ClassNotFoundException e) {
			Log.i(TAG, "No stored notifications: " + e.getMessage());
		}
	}

	public void persistData() {
		try (FileOutputStream file = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				ObjectOutputStream out = new ObjectOutputStream(file)) {
			out.writeObject(this);
		} catch (IOException e) {
			Log.e(TAG, "Cannot save the notifications: " + e.getMessage());
		}
	}

	public void removeModel(String profile) {
		notifications.remove(profile);
		persistData();
	}

	/**
	 * The profile's notifications, newest first as the server sent them; never null.
	 */
	public ArrayList<HashMap<String, String>> getNotificationList(String profile) {
		if (!notifications.containsKey(profile)) {
			// The new empty list is stored, so callers get the live list and their changes stay in
			// the model; it is written only at the next persistData.
			notifications.put(profile, new ArrayList<HashMap<String, String>>());
		}
		return notifications.get(profile);
	}

	/**
	 * Adds the notifications of a sync; one with a known id replaces the old one but stays read
	 * when it was read here.
	 */
	public void addNotifications(String profile, JSONArray list) {
		ArrayList<HashMap<String, String>> stored = getNotificationList(profile);
		int added = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			HashMap<String, String> notification = new HashMap<>();
			for (String field : FIELDS) {
				notification.put(field, JsonParser.getString(item, field, ""));
			}
			String read = JsonParser.getString(item, "read", "false");
			// "true" or "1" become "true"; any other value, or none, becomes "false".
			notification.put("read", Boolean.toString("true".equals(read) || "1".equals(read)));
			int index = stored.size();
			// The scan does not stop at a match, so with repeated ids the last stored one is
			// replaced.
			for (int j = 0; j < stored.size(); j++) {
				if (stored.get(j).get("id").equals(notification.get("id"))) {
					index = j;
					if ("true".equals(stored.get(j).get("read"))) {
						notification.put("read", "true");
					}
				}
			}
			if (index < stored.size()) {
				stored.set(index, notification);
			} else {
				// New ones go to the front in the server's order. Example: stored [A(1, read),
				// B(2)] and list [C(3), A'(1, unread)]: C is inserted at 0, giving [C, A, B]; A'
				// then replaces A at index 1 and stays read, giving [C, A', B].
				stored.add(added++, notification);
			}
		}
	}

	/**
	 * Null arguments match any value.
	 */
	private static boolean isUnread(HashMap<String, String> notification, String type, String courseId, String elementId) {
		// Only the exact value "false" counts as unread. Argument order here is type, course,
		// element, unlike markRead's type, element, course.
		return "false".equals(notification.get("read"))
				&& (type == null || type.equals(notification.get("type")))
				&& (courseId == null || courseId.equals(notification.get("courseId")))
				&& (elementId == null || elementId.equals(notification.get("elementId")));
	}

	public int countUnread(String profile, String type, String courseId) {
		int count = 0;
		for (HashMap<String, String> notification : getNotificationList(profile)) {
			// No element filter, so a badge counts every element of its type and course.
			if (isUnread(notification, type, courseId, null)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Whether the current profile (pref "profile") has an unread notification of that type, course
	 * and element; null arguments match any value.
	 */
	public boolean isNotificationUnread(String type, String courseId, String elementId) {
		String profile = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE).getString("profile", "");
		for (HashMap<String, String> notification : getNotificationList(profile)) {
			if (isUnread(notification, type, courseId, elementId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the matching unread notifications read (id null = any).
	 *
	 * @return the ids marked
	 */
	public JSONArray markRead(String profile, String type, String elementId, String courseId, String id) {
		JSONArray ids = new JSONArray();
		for (HashMap<String, String> notification : getNotificationList(profile)) {
			// A given id narrows the match to one notification; without one, every unread match is
			// marked.
			if (isUnread(notification, type, courseId, elementId) && (id == null || id.equals(notification.get("id")))) {
				// Changed in place and not saved here; NotificationCore.markRead saves when the
				// returned ids are not empty.
				notification.put("read", "true");
				ids.put(notification.get("id"));
			}
		}
		return ids;
	}
}
