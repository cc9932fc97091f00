/*
 * Runs the filter list request for one key and list name, first deciding from a pending-call flag
 * and the cached list's age whether a call is needed. A response is parsed into Filter objects,
 * stored in FilterModel with the server's refresh interval, and pushed into FilterListFragment's
 * adapter only when that fragment shows the same key and is visible. The pending flag, kept in a
 * static set and in FilterModel, is set once a call starts and cleared on response, error or
 * network failure. setKey and setForceRefresh must precede executeTask.
 */
package com.melralor.es.ue.filter;

import android.content.Context;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.filter.model.Filter;
import com.melralor.es.ue.filter.model.FilterModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterTask extends MelralorTask {

	/**
	 * Names the list; also the array read from the response's "filters" object.
	 */
	private String listKey;
	private boolean forceRefresh;
	private String key;
	
	// Keys with a call started in this process; a stored flag without an entry here is stale.
	private static final Set<String> IN_FLIGHT_KEYS = new HashSet<String>();
	
	public FilterTask(Context context, String listKey) {
		
		super(context);
		this.listKey = listKey;
	}
	
	@Override
	public boolean executeTask(String mashupLabel, String username, HashMap<String, Object> params) {
		
		boolean refresh = FilterModel.getInstance().getIsRefresh(key);
		// showError follows forceRefresh, so it is true only for a forced call.
		this.showError = forceRefresh;
		
		// An earlier call of this process is still pending, so only the spinner shows and no
		// second call is made.
		if (refresh && IN_FLIGHT_KEYS.contains(key)) {
			
			showSwipeRefresh(true);
		
		} else if (isTimeToRefresh(FilterModel.getInstance().getLastUpdate(key, listKey)) || forceRefresh) {
			
			// Reached when no call of this process is pending for the key, even if a stale flag is
			// stored, and the list is old or a refresh is forced. If callMashup reports false, the
			// spinner is hidden and no flag is set.
			if (callMashup(username, params)) {
				
				showSwipeRefresh(true);
				setIsRefresh(true);
				
			} else {
				
				showSwipeRefresh(false);
			}
		}
		
		return false;
	}
	
	/**
	 * Refresh is due when the milliseconds since lastUpdate exceed the value from
	 * getSecondsToRefresh(key); for example, lastUpdate 5000 ms ago against a value of 3000 gives
	 * true.
	 */
	@Override
	protected boolean isTimeToRefresh(Date lastUpdate) {

		Date now = new Date();
		long diffDate = now.getTime() - lastUpdate.getTime();
		long secondsToRefresh = FilterModel.getInstance().getSecondsToRefresh(key);

		return diffDate > secondsToRefresh;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {

		super.mashupFinishedWithResponse(result);
		// All four reads share one try, so a failure keeps the later values at their defaults: a
		// response lacking "secondsToRefresh" still has status OK and its filters, with the
		// default interval.
		JSONObject jsonResponse = new JSONObject();
		showSwipeRefresh(false);
		
		String mashupStatus = "ERR";
		JSONArray filterList = null;
		String secondsToRefresh = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST.toString();
		
		try {

			jsonResponse = ((JSONObject) this.response).getJSONObject("response");
			mashupStatus = jsonResponse.getString("status");
			filterList = jsonResponse.getJSONObject("filters").getJSONArray(listKey);
			secondsToRefresh = jsonResponse.getString("secondsToRefresh");
			

		} catch (JSONException e) {

			e.printStackTrace();
		}

		// 0 = OK, 1 = NOK, anything else is treated as an error
		int status = -1;
		// An OK status without a filters array counts as an error and gives the default message.
		if ("OK".equals(mashupStatus) && filterList != null) {
			status = 0;
		} else if ("NOK".equals(mashupStatus)) {
			status = 1;
		}

		switch (status) {

		case 0:

			List<Filter> itens = getFilterList(filterList);

			// The adapter is refilled only when the fragment shows this key and is visible;
			// otherwise the items are just stored.
			if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {

				FilterListFragment.mAdapter.clear();

				for (Filter item : itens) {
					FilterListFragment.mAdapter.add(item);
				}
			}

			updateVisibilityList(itens.size());
			FilterModel.getInstance().setFilterList(key, listKey, itens, secondsToRefresh);
			break;
		case 1:
			
			showToast(JsonParser.getString(jsonResponse, "message", getContext().getString(R.string.defaultError)));
			break;
		default:
			
			showToast(getContext().getString(R.string.defaultError));
			break;
		}

		// The flag is cleared and the label updated after every status, including errors.
		setIsRefresh(false);
		updateLastUpdate();
	}

	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {

		super.mashupFinishedWithError(error);
		showSwipeRefresh(false);
		setIsRefresh(false);
	}

	@Override
	public void mashupNetworkError(Object error) throws MelralorException {

		super.mashupNetworkError(error);

		showSwipeRefresh(false);
		setIsRefresh(false);
	}

	/**
	 * Builds one Filter per array element, passing "" as each field's fallback and keeping the
	 * user's saved choice through filterIsSelected.
	 */
	private ArrayList<Filter> getFilterList(JSONArray items) {

		JSONObject json;
		ArrayList<Filter> filters = new ArrayList<Filter>();
		int total = items.length();

		for (int i = 0; i < total; i++) {
			
			try {

				json = items.getJSONObject(i);

			} catch (JSONException e) {
				
				json = null;
				e.printStackTrace();
			}

			Filter model = new Filter();

			model.setId(JsonParser.getString(json, "id", ""));
			model.setName(JsonParser.getString(json, "name", ""));
			model.setType(JsonParser.getString(json, "type", ""));
			model.setSelected(FilterModel.getInstance().filterIsSelected(key, listKey, model.getId()));

			filters.add(model);
		}

		return filters;
	}

	private void updateLastUpdate() {
		
		if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible)
		
			FragmentMelralor.updateLastUpdate(FilterModel.getInstance().getLastUpdate(key, listKey), FilterListFragment.activity);
	}

	private void updateVisibilityList(int items) {
		
		if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible)

			FragmentMelralor.setVisibilityEmptyList(FilterListFragment.mEmptyList, items);
	}
	
	private void showSwipeRefresh(boolean refreshing) {
		
		if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible)

			FilterListFragment.mSwipeRefreshLayout.setRefreshing(refreshing);

	}

	/**
	 * Keeps the static set and the stored flag in step, and calls persistData on each change.
	 */
	private void setIsRefresh(boolean isRefresh)
	{
		if (isRefresh) {
			IN_FLIGHT_KEYS.add(key);
		} else {
			IN_FLIGHT_KEYS.remove(key);
		}
		FilterModel.getInstance().setIsRefresh(key, isRefresh);
		FilterModel.getInstance().persistData();
	}

	public void setForceRefresh(boolean forceRefresh)
	{
		this.forceRefresh = forceRefresh;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
