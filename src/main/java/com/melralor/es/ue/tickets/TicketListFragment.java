/*
 * Lists the tickets of one category held in TicketModel under a key and refreshes them through
 * TicketTask. onCreateView reads the key, analytics screen name, title and type from the argument
 * map. It binds the cached list to a TicketAdapter and starts a task. Later requests come from
 * swipe-to-refresh and onResume, and the static forceRefresh flag, which TicketNewFragment sets
 * after a send, decides whether they are forced. The activity, swipe layout, adapter, empty label
 * and visibility flag are static, so all instances and TicketTask share one set. Tapping a row
 * pushes a TicketDetailFragment onto the back stack.
 */
package com.melralor.es.ue.tickets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Ticket;
import com.melralor.es.ue.tickets.model.TicketModel;

import java.util.HashMap;
import java.util.List;

public class TicketListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static, so the last list fragment to create its view overwrites these for every instance;
	 * onDestroyView nulls them again.
	 */
	public static ActivityMelralor activity;
	public static boolean isVisible;
	/**
	 * Set by TicketNewFragment after a ticket is sent; every executeTask call resets it to false,
	 * so it forces at most one request.
	 */
	public static boolean forceRefresh;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TicketAdapter mAdapter;
	public static TextView mEmptyList;
	private List<Ticket> mItems;
	private String type;
	/**
	 * Static, so the key of the most recently created list decides which TicketModel list onResume
	 * reads and which list the tasks fetch.
	 */
	public static String key;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ticket_list, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		activity = (TicketActivity) getActivity();
		activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

		Bundle args = getArguments();
		if (args != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
			if (map.containsKey("com.melralor.key"))
				key = (String) map.get("com.melralor.key");
			if (map.containsKey("GA"))
				screenName = map.get("GA").toString();
			if (map.containsKey("SCREEN_NAME"))
				activity.setTitle(map.get("SCREEN_NAME").toString());
			if (map.containsKey("com.melralor.type"))
				type = map.get("com.melralor.type").toString();
		}
		
		// The swipe layout reports pulls to this fragment's onRefresh, which always forces a
		// request.
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.tickets_container, this);
		
		mEmptyList = (TextView) view.findViewById(R.id.tickets_list_empty);

		// The first content is the list already cached in TicketModel, so rows show before any
		// task finishes; the empty label follows its size.
		mItems = TicketModel.getInstance().getTicketList(key);
		mAdapter = new TicketAdapter(getActivity(), mItems);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView lv1 = (ListView) view.findViewById(R.id.tickets_list);
		lv1.setAdapter(mAdapter);
		lv1.setOnItemClickListener(this);
		isVisible = true;
		// At creation a forced request happens only for the INPROCESS type with the flag set;
		// other types still run the task unforced, and the flag is cleared either way.
		executeTask(forceRefresh && type.equals("INPROCESS"));
		return view;
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Credentials come from the app's private preferences named after the package; a missing
		// userToken defaults to NOMOODLE.
		SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		params.put("userId", user.getString("userId", null));
		params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
		params.put("userNC", user.getString("userNC", null));
		params.put("roleId", user.getString("profile", null));
		params.put("userToken", user.getString("userToken", "NOMOODLE"));
		params.put("password", user.getString("password", ""));
		params.put("type", type);
		return params;
	}
	
	/**
	 * <b>Method to execute the ticket list task.</b>
	 * @param forceRefresh A boolean parameter to force the refresh.
	 */
	public void executeTask(boolean forceRefresh) {
		executeTask(forceRefresh, getActivity());
	}

	public void executeTask(boolean forceRefresh, Context context) {
		TicketTask task = new TicketTask(context, key);
		task.setForceRefresh(forceRefresh);
		task.executeTask("ACTION_GET_TICKET_LIST", "ticketGetList", getParameters());
		// The qualified name is needed because the parameter shadows the static field; clearing it
		// makes a pending force flag apply to this one request only.
		TicketListFragment.forceRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume the last-update time and the empty label are recomputed from the model's
		// current list for this key.
		FragmentMelralor.updateLastUpdate(TicketModel.getInstance().getLastUpdate(key), activity);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, TicketModel.getInstance().getTicketList(key).size());
		isVisible = true;
		// Each resume also sends a request; it is forced only if forceRefresh was set since the
		// last call, as after OK on TicketNewFragment's alert.
		executeTask(forceRefresh);
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// The static fields are cleared only when mEmptyList is, by identity, this view's label,
		// so a newer list fragment's views are not wiped by an older one's teardown.
		if (getView() != null && mEmptyList == getView().findViewById(R.id.tickets_list_empty)) {
			// A view destroyed without onPause (TicketActivity "new" replaces its first tab at
			// once) would leave isVisible true, and TicketTask would reach the cleared adapter.
			isVisible = false;
			activity = null;
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mEmptyList = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// pos indexes mItems, the same list object given to the adapter, so the tapped row and the
		// ticket match.
		Ticket ticket = mItems.get(pos);
		Bundle args = new Bundle();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("TICKET", ticket);
		// The type travels with the ticket because the detail screen uses it to decide whether a
		// solution is shown.
		map.put("com.melralor.type", type);
		args.putSerializable("com.melralor.content", map);
		TicketDetailFragment fragment = new TicketDetailFragment();
		fragment.setArguments(args);
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		// Runs the replace at once rather than on a later main-loop pass, so the detail view
		// exists when onItemClick returns.
		fragmentManager.executePendingTransactions();
	}

}
