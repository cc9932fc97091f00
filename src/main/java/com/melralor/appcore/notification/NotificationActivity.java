/*
 * Lists the current profile's notifications and keeps the list in step with NotificationCore. The
 * screen registers as an observer, which also starts a sync, and each change the core announces (a
 * sync or a read mark) redraws the rows and the empty view. A tap passes the row's type, element,
 * course and id to NotificationCore.markRead, which marks only that notification; when it was
 * unread, the change it announces repaints the row in normal weight.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The notifications of the current profile, unread ones in bold. Tapping one marks it read.
 */
public class NotificationActivity extends ActivityMelralor implements Observer, AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "NOTIFICATIONS";

	private NotificationAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, because the base class's sendScreen sends the screen view
		// only when screenName is already set.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		setTitle(R.string.notifications_title);
		emptyView = (TextView) findViewById(R.id.notification_empty);
		ListView list = (ListView) findViewById(R.id.notification_list);
		// ArrayAdapter works on the list object it is given, and this is the model's own list,
		// which a sync adds to in place, so notifyDataSetChanged in update is enough to show new
		// rows.
		adapter = new NotificationAdapter(this, NotificationCoreModel.getInstance().getNotificationList(
				getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("profile", "")));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		FragmentMelralor.setVisibilityEmptyList(emptyView, adapter.getCount());
		// Adding the observer also starts a notification sync; onDestroy removes the observer
		// again.
		NotificationCore.getObservableObject().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observable keeps a reference to every observer it is given, so without this a
		// destroyed screen would still be called on each change.
		NotificationCore.getObservableObject().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		adapter.notifyDataSetChanged();
		FragmentMelralor.setVisibilityEmptyList(emptyView, adapter.getCount());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> item = adapter.getItem(position);
		NotificationCore.markRead(item.get("type"), item.get("elementId"), item.get("courseId"), item.get("id"));
	}

	@Override
	public void setKeyModule() {
		keyModule = "notification";
	}

	@Override
	public void removeModel() {
	}

	private static class NotificationAdapter extends ArrayAdapter<HashMap<String, String>> {

		NotificationAdapter(Context context, List<HashMap<String, String>> items) {
			// text1 is the view the superclass fills from each item; getView then overwrites it
			// with the title.
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> item = getItem(position);
			TextView title = (TextView) view.findViewById(android.R.id.text1);
			title.setText(item.get("title"));
			// Only the exact value "true" shows normal weight; "false" or any other value shows
			// bold.
			title.setTypeface(null, "true".equals(item.get("read")) ? Typeface.NORMAL : Typeface.BOLD);
			((TextView) view.findViewById(android.R.id.text2)).setText(
					MelralorDate.getDateTime(getContext(), item.get("date")) + "\n" + item.get("message"));
			return view;
		}
	}
}
