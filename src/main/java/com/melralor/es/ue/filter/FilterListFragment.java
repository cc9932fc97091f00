/*
 * Builds the filter selection screen from the launching arguments, shows cached filters from
 * FilterModel at once and starts a FilterTask that may fetch newer ones. Its views, adapter, key
 * and visibility sit in static fields so the task can update the screen when its response arrives.
 * Saving from the menu writes the checked filter ids to FilterModel as one comma-separated string,
 * stores it and closes the activity.
 */
package com.melralor.es.ue.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.filter.model.Filter;
import com.melralor.es.ue.filter.model.FilterModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	private List<Filter> mItems;
	private static final String SCREEN_NAME = "FILTER LIST";
	/**
	 * These statics are read by FilterTask, which touches the views only while key matches its own
	 * and isVisible is true.
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static String key;
	public static boolean isVisible;
	public static FilterActivity activity;
	public static FilterAdapter mAdapter;
	/**
	 * Key under which FilterModel keeps this screen's saved filter string.
	 */
	private String keyFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.filter_list, container, false);

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

		// Returning false leaves every key, including back, to the default handling.
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		screenName = SCREEN_NAME;
		activity = (FilterActivity) getActivity();
		String title = getString(R.string.filter_list_title);
		Bundle bundle = getArguments();

		if (bundle != null) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> hashContent = (HashMap<String, Object>) bundle.get("com.melralor.content");

			if (hashContent != null) {

				// Both entries must be present; a missing one makes toString throw
				// NullPointerException.
				key = hashContent.get("com.melralor.key").toString();
				keyFilter = hashContent.get("KEY_FILTER").toString();
				if (hashContent.containsKey("KEY_SCREEN"))
					title = hashContent.get("KEY_SCREEN").toString();
			}
		}

		activity.setTitle(title);

		// Swipe-to-refresh
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.filter_container, this);
		// Empty items View
		mEmptyList = (TextView) rootView.findViewById(R.id.filter_list_empty_view);
		
		int[] colors = StyleMelralor.getColors("filter", new String[] {"text_color2"}, null);

		// Loading all objects to the list
		mItems = FilterModel.getInstance().getFilterList(key, FilterConstants.AREA_LIST);
		
		// The adapter wraps mItems itself, so FilterTask's clear and add calls change mItems and
		// the save loop sees the fetched items.
		mAdapter = new FilterAdapter(getActivity(), mItems, colors, getItemSelected());
		ListView listview = (ListView) rootView.findViewById(R.id.filter_list_view);
		listview.setAdapter(mAdapter);

		isVisible = true;
		// Without forcing, the task calls the server only when the cached list is older than its
		// refresh interval and no call of this process is pending for the key.
		executeTask(false);
		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * Maps each preselected item's position to its id; for items A (selected), B, C (selected) the
	 * map is {0: A's id, 2: C's id}.
	 */
	private HashMap<Integer, String> getItemSelected() {

		HashMap<Integer, String> itemSelected = new HashMap<Integer, String>();
		
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).isSelected())
				itemSelected.put(i, mItems.get(i).getId());
		}
		
		return itemSelected;
	}
	
	/**
	 * User values missing from preferences default to "public"; the saved filter string goes along
	 * as the "filter" parameter.
	 */
	private void executeTask(boolean forceRefresh) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", prefs.getString("userId", "public"));
		params.put("userNC", prefs.getString("userNC", "public"));
		params.put("roleId", prefs.getString("profile", "public"));
		params.put("filter", FilterModel.getInstance().getFilter(keyFilter));

		FilterTask task = new FilterTask(getActivity(), FilterConstants.AREA_LIST);
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		task.executeTask(null, FilterConstants.FILTER_LIST, params);
	}

	@Override
	public void onRefresh() {

		executeTask(true);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Refreshes the last-update label and the empty view from the cached list whenever the
		// screen returns.
		updateLastUpdate(FilterModel.getInstance().getLastUpdate(key, FilterConstants.AREA_LIST), activity);
		setVisibilityEmptyList(mEmptyList, FilterModel.getInstance().getFilterList(key, FilterConstants.AREA_LIST).size());
		isVisible = true;
	}

	@Override
	public void onPause() {

		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// Statics are cleared only if they still belong to this view; a newer instance that has
		// already set its own views keeps them.
		if (getView() != null && mEmptyList == getView().findViewById(R.id.filter_list_empty_view)) {
			isVisible = false;
			activity = null;
			mAdapter = null;
			mEmptyList = null;
			mSwipeRefreshLayout = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_filter, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_filter_save:

			// Selection is keyed by position, but items are matched by id; checked ids 3 then 7 in
			// list order give "3,7," with a trailing comma.
			HashMap<Integer, String> set = mAdapter.itemSelected;
			String filterList = "";
			
			for (Filter model : mItems) {
				
				// Every item is first reset, so only ids still in the selection end up selected.
				model.setSelected(false);
				
				for (Map.Entry<Integer, String> me : set.entrySet()) {
					
					String filter = me.getValue();
					
					if (model.getId().equals(filter)) {
						model.setSelected(true);
						filterList += filter + ",";
					}
				}
				
			}

			FilterModel.getInstance().setFiler(keyFilter, filterList);
			FilterModel.getInstance().persistData();
			getActivity().setResult(200);
			getActivity().finish();
			
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}
}
