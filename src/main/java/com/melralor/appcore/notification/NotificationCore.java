/*
 * Keeps the per-profile notifications in NotificationCoreModel in step with the server and tells
 * the screens about changes. A sync sends the user, the profile and the last sync time. Its task
 * then stores the answer's list, saves the model, moves the sync time forward and notifies the
 * observers. Marking read changes and saves the model and notifies the observers first, then sends
 * the marked ids to the server. Every preference read uses the package-named file through
 * Constants.CONTEXT, which must already be set.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notifications of the current profile (pref "profile"): badges, read marks and the sync with
 * the mashup. Observers get "com.melralor.notification" after each change.
 */
public class NotificationCore {

	public static final String NOTIFICATION_CHANGED = "com.melralor.notification";
	private static final String ACTION_LIST = "ACTION_LIST";
	private static final String ACTION_MARK_READ = "ACTION_MARK_READ";

	/**
	 * Shared by every screen; the subclass starts a sync on each new observer and exposes changed,
	 * because setChanged is protected.
	 */
	private static final NotificationObservable observable = new NotificationObservable();
	/**
	 * True from a started list request until its task finishes, fails or meets a network error. It
	 * takes executeTask's result, so a request that did not start leaves it false and a later call
	 * can try again.
	 */
	private static boolean syncing;

	/**
	 * Adding an observer (a dashboard showing badges) starts a sync.
	 */
	public static Observable getObservableObject() {
		return observable;
	}

	public static void highlightingIcon(HashMap<String, TextView> badges) {
		highlightingIcon(badges, null);
	}

	/**
	 * Shows on each badge the number of unread notifications of its type (key) and course (null =
	 * any); a badge without any is hidden.
	 */
	public static void highlightingIcon(HashMap<String, TextView> badges, String courseId) {
		String profile = getPreferences().getString("profile", "");
		// Entries with a null view are skipped. Example: 3 unread notifications of a badge's type
		// give it the text 3 and make it visible; 0 writes 0 and hides it.
		for (Map.Entry<String, TextView> badge : badges.entrySet()) {
			if (badge.getValue() != null) {
				int unread = NotificationCoreModel.getInstance().countUnread(profile, badge.getKey(), courseId);
				badge.getValue().setText(Integer.toString(unread));
				badge.getValue().setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Marks read the unread notifications of that type, element and course (null = any) and tells
	 * the server.
	 */
	public static void markRead(String type, String elementId, String courseId) {
		markRead(type, elementId, courseId, null);
	}

	/**
	 * The same for the one notification with that id (null = any).
	 */
	static void markRead(String type, String elementId, String courseId, String id) {
		SharedPreferences user = getPreferences();
		String profile = user.getString("profile", "");
		JSONArray ids = NotificationCoreModel.getInstance().markRead(profile, type, elementId, courseId, id);
		// Nothing unread matched, so nothing is saved, announced or sent.
		if (ids.length() > 0) {
			NotificationCoreModel.getInstance().persistData();
			observable.changed();
			HashMap<String, Object> params = new HashMap<>();
			params.put("userNC", user.getString("userNC", null));
			params.put("roleId", profile);
			params.put("ids", ids);
			// The model and the observers are already updated, so screens show the read state
			// without waiting for this request.
			new NotificationTask(Constants.CONTEXT).executeTask(ACTION_MARK_READ,
					ModulesModel.getInstance().getMashupName("notification", "mark_read"), params);
		}
	}

	public static void markAllRead(String type, Context context) {
		// The context is not used; a null element and course mark every unread notification of the
		// type.
		markRead(type, null, null);
	}

	/**
	 * Fetches the notifications that came after the last sync (pref "dateSyncNotifications").
	 */
	public static void syncNotifications() {
		if (syncing) {
			return;
		}
		SharedPreferences user = getPreferences();
		HashMap<String, Object> params = new HashMap<>();
		params.put("userNC", user.getString("userNC", null));
		params.put("roleId", user.getString("profile", ""));
		params.put("userId", user.getString("userId", null));
		params.put("dateSync", user.getLong("dateSyncNotifications", 0));
		syncing = new NotificationTask(Constants.CONTEXT).executeTask(ACTION_LIST,
				ModulesModel.getInstance().getMashupName("notification", "list"), params);
	}

	private static SharedPreferences getPreferences() {
		return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
	}

	private static class NotificationObservable extends Observable {

		@Override
		public synchronized void addObserver(Observer observer) {
			super.addObserver(observer);
			syncNotifications();
		}

		void changed() {
			// notifyObservers does nothing unless the changed flag is set first.
			setChanged();
			notifyObservers(NOTIFICATION_CHANGED);
		}
	}

	private static class NotificationTask extends MelralorTask {

		private String action;
		private String profile;
		private long syncDate;

		NotificationTask(Context context) {
			super(context);
		}

		@Override
		public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
			this.action = action;
			// Kept so the answer is stored under the profile the request was made for, even if the
			// "profile" preference changes before it comes.
			this.profile = (String) params.get("roleId");
			// Taken when the request is sent rather than when it answers, so the next sync's date
			// does not pass over notifications that arrived while this one ran.
			this.syncDate = new Date().getTime();
			return callMashup(mashup, params);
		}

		@Override
		public void mashupFinishedWithResponse(Object result) throws MelralorException {
			super.mashupFinishedWithResponse(result);
			if (ACTION_LIST.equals(action)) {
				syncing = false;
				// Only an OK "notificationResponse" stores anything; on NOK or a missing object
				// the sync date stays, so the next sync asks from the same date again.
				JSONObject answer = response != null ? response.optJSONObject("notificationResponse") : null;
				if (answer != null && "OK".equals(answer.optString("status"))) {
					JSONArray list = answer.optJSONArray("list");
					// A missing list still counts as a successful sync: nothing is added, but the
					// date moves forward.
					NotificationCoreModel.getInstance().addNotifications(profile, list != null ? list : new JSONArray());
					NotificationCoreModel.getInstance().persistData();
					getPreferences().edit().putLong("dateSyncNotifications", syncDate).apply();
					observable.changed();
				}
			}
		}

		@Override
		public void mashupFinishedWithError(Object result) throws MelralorException {
			super.mashupFinishedWithError(result);
			// Both failure paths clear the flag, so a later push or observer can start a new sync.
			syncing = false;
		}

		@Override
		public void mashupNetworkError(Object result) throws MelralorException {
			super.mashupNetworkError(result);
			syncing = false;
		}
	}
}
