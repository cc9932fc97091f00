/*
 * Shows the historical course list for one key in a swipe-to-refresh ListView. onCreateView reads
 * key, programId, titleCode and titlePlan from the arguments, binds an adapter to the model's list
 * for that key and starts a non-forced HistoricalCoursesTask; a swipe starts a forced one. Static
 * fields expose the current instance's activity, adapter, refresh layout and empty view, with
 * isVisible tracking resume and pause.
 */
package com.melralor.es.ue.historicalcourses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.historicalcourses.model.HistoricalCourse;
import com.melralor.es.ue.historicalcourses.model.HistoricalCoursesModel;

import java.util.HashMap;
import java.util.List;

public class HistoricalCoursesListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
	private static final String SCREEN_NAME = "HISTORICAL COURSES LIST";

	/**
	 * These fields are static, so they always point to the views of the most recently created
	 * instance. Each onCreateView overwrites them, and its onDestroyView clears them.
	 */
	public static ActivityMelralor activity;
	private List<HistoricalCourse> mItems;
	public static HistoricalCoursesAdapter mAdapter;
	public static String key;
	private String programId;
	private String titleCode;
	private String titlePlan;
	/**
	 * Instance copy of the static key, so this fragment's task, last-update and empty-list checks
	 * keep using its own key if a later instance overwrites key.
	 */
	private String mKey;
	/**
	 * Instance reference to the empty view; unlike mEmptyList, onDestroyView does not clear it.
	 */
	private TextView mEmptyListView;

	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static boolean isVisible;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.historicalcourses_list, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		activity = (ActivityMelralor) getActivity();
		activity.setTitle(getString(R.string.historicalcourses_list_title));

		Bundle bs = this.getArguments();
		HashMap<String, Object> content;

		if (bs != null) {
			// Keys absent from the map leave fields unchanged: null for the instance fields, while
			// the static key keeps the last value written.
			content = (HashMap<String, Object>) bs.get("com.melralor.content");
			if (content != null) {
				if (content.containsKey("com.melralor.key")) {
					key = content.get("com.melralor.key").toString();
				}
				if (content.containsKey("programId")) {
					programId = content.get("programId").toString();
				}
				if (content.containsKey("titleCode")) {
					titleCode = content.get("titleCode").toString();
				}
				if (content.containsKey("titlePlan")) {
					titlePlan = content.get("titlePlan").toString();
				}
			}
		}

		mKey = key;
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.historicalcourses_container, this);
		mEmptyList = (TextView) rootView.findViewById(R.id.historicalcourses_list_empty_view);
		mEmptyListView = mEmptyList;
		// The adapter is built over the model's list for this key.
		mItems = HistoricalCoursesModel.getInstance().getHistoricalCoursesList(key);

		mAdapter = new HistoricalCoursesAdapter(getActivity(), mItems);

		ListView aRxListView = (ListView) rootView.findViewById(R.id.historicalcourses_list_view);
		aRxListView.setAdapter(mAdapter);

		isVisible = true;

		// Starts loading without forcing a refresh each time the view is created.
		executeTask(false);

		// Inform the code that this fragment wants to contribute it's own
		// menu items to the activity's options (action bar) menu.
		setHasOptionsMenu(true);
		return rootView;
	}

	private void executeTask(boolean forceRefresh) {
		HashMap<String, Object> params = new HashMap<>();

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Missing preferences fall back to "public" for user and role and "NOMOODLE" for the
		// token.
		params.put("userId", prefs.getString("userId", "public"));
		params.put("userNC", prefs.getString("userNC", "public"));
		params.put("roleId", prefs.getString("profile", "public"));
		params.put("userToken", prefs.getString("userToken", "NOMOODLE"));
		params.put("userData",
				JsonParser.createJSONObject(prefs.getString("userData", null)));
		// These are null when the arguments lacked them.
		params.put("programId", programId);
		params.put("planCode", titlePlan);
		params.put("titleCode", titleCode);

		HistoricalCoursesTask task = new HistoricalCoursesTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(mKey);
		task.executeTask(HistoricalCoursesConstants.ACTION_GET_HISTORICAL_COURSES_LIST,
				HistoricalCoursesConstants.HISTORICAL_COURSES_LIST,
				params);
	}

	@Override
	public void onRefresh() {
		// refresh courses with force
		executeTask(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// update last update
		FragmentMelralor.updateLastUpdate(HistoricalCoursesModel.getInstance().getLastUpdate(mKey), activity);

		// Rechecks the empty-list view against the model's current count for mKey, so it reflects
		// data loaded while the fragment was paused.
		setVisibilityEmptyList(mEmptyListView,
				HistoricalCoursesModel.getInstance().getHistoricalCoursesList(mKey).size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// Clears the statics only while they still point to this instance's activity; if a newer
		// instance in another activity already overwrote them, they are left alone.
		if (activity == getActivity()) {
			activity = null;
			mAdapter = null;
			mSwipeRefreshLayout = null;
			mEmptyList = null;
		}
		super.onDestroyView();
	}
}
