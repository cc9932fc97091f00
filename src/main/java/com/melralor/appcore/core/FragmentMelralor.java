package com.melralor.appcore.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;

import java.util.Date;

/**
 * Base of every fragment. screenName, set in onCreate before super.onCreate or in onCreateView,
 * is sent once as a screen view.
 */
public class FragmentMelralor extends Fragment {

	public String screenName;
	private boolean screenSent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendScreen();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendScreen();
	}

	private void sendScreen() {
		if (!screenSent && screenName != null) {
			MelralorApplication.getInstance().sendTracker(getActivity(), screenName);
			screenSent = true;
		}
	}

	/**
	 * Shows "Last update: <time ago>" as the action bar subtitle; epoch 0 shows "never". Null
	 * arguments change nothing.
	 */
	public static void updateLastUpdate(Date lastUpdate, ActivityMelralor activity) {
		if (lastUpdate != null && activity != null) {
			String time = activity.getString(R.string.never);
			if (!lastUpdate.equals(new Date(0))) {
				time = MelralorDate.getTimeAgo(activity, lastUpdate.getTime());
			}
			activity.setSubtitle(activity.getText(R.string.last_update) + " " + time);
		}
	}

	/**
	 * Shows the empty-list view when size is 0, hides it otherwise.
	 */
	public static void setVisibilityEmptyList(View emptyView, int size) {
		if (emptyView != null) {
			emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
