/*
 * Fragment that shows the professional development list with pull-to-refresh. It publishes its
 * key, adapter, empty label, refresh layout and visibility through static fields.
 * ProfessionalDevTask reads those fields to decide whether a finished request still belongs to
 * this screen, then writes the results into them. A request starts when the view is created and on
 * each swipe refresh. Tapping a row either shows an alert or opens the row's URL in
 * MelralorWebViewTitle.
 */
package com.melralor.es.ue.professionaldevelopment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.professionaldevelopment.model.ProfessionalDevVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfessionalDevListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
	
	private static final String SCREEN_NAME = "PROFESSIONAL DEVELOPMENT LIST";
	/**
	 * Static state shared with ProfessionalDevTask; each onCreateView overwrites it, so the most
	 * recently created view owns it.
	 */
	public static String key;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActivityMelralor activity;
	/**
	 * True from view creation or resume until onDestroyView; the task changes the list only while
	 * it is true.
	 */
	public static boolean isVisible;
	public static ProfessionalDevAdapter mAdapter;
	public static TextView mEmptyList;
	
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.professionaldev_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;
		activity = (ActivityMelralor) getActivity();
		
		Bundle extras = getArguments();
		if (extras != null) {
			
			// Without arguments, key keeps whatever value an earlier instance left.
			key = extras.getString("com.melralor.key");
		}
		
		activity.setTitle(getString(R.string.professionaldev_list_title));
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.professionaldev_container, this);

		mEmptyList = (TextView) view.findViewById(R.id.professionaldev_list_empty);
		
		// Starts empty, so the empty label shows until the task fills the adapter.
		List<ProfessionalDevVO> list = new ArrayList<ProfessionalDevVO>();
	    
	    mAdapter = new ProfessionalDevAdapter(getActivity(), list);
	    setVisibilityEmptyList(mEmptyList, list.size());

	    ListView mListView = (ListView) view.findViewById(R.id.professionaldev_list);
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(this);
	    isVisible = true;

		NotificationCore.markAllRead("des", getActivity());

	    this.executeTask(true);

		return view;
	}

	private void executeTask(boolean refresh) {
		// Mode 0 is private mode; any session value missing from the preferences defaults to
		// public.
		SharedPreferences session = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
		HashMap<String, Object> input = new HashMap<String, Object>();
		input.put("roleId", session.getString("profile", "public"));
		input.put("userId", session.getString("userId", "public"));
		input.put("userNC", session.getString("userNC", "public"));
		ProfessionalDevTask task = new ProfessionalDevTask(getActivity());
		// The first load and swipe refresh both force a refresh, which the task also uses to
		// decide whether to show errors.
		task.setForceRefresh(refresh);
		// The key travels with the task, so its result is dropped if the fragment shows a
		// different key when it returns.
		task.setKey(key);
		task.executeTask(null, ProfessionalDevConstants.GET_LIST, input);
	}

	@Override
	public void onRefresh() {
		this.executeTask(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ProfessionalDevVO elem = mAdapter.getItem(position);
		
		// A cellId of alert, in any letter case, opens a dialog with the row's title and text.
		// Every other row opens its URL.
		if(elem.getCellId().equalsIgnoreCase("alert"))
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setPositiveButton(getString(R.string.ok),null);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(elem.getText());
			alertDialog.setTitle(elem.getTitle());
			alertDialog.show();
		}
		else		
		{
			Intent intent = new Intent(getActivity(), MelralorWebViewTitle.class);
			intent.putExtra(MelralorWebViewTitle.KEY_URL, elem.getUrl());
			intent.putExtra(MelralorWebViewTitle.KEY_TITLE, elem.getName());
			intent.putExtra(MelralorWebViewTitle.KEY_SCREEN_NAME, "PROFESSIONAL DEVELOPMENT DETAIL");
			// KEY_MORE adds the menu item that opens the page outside the app.
			intent.putExtra(MelralorWebViewTitle.KEY_MORE, true);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	public void onDestroyView() {
		isVisible = false;
		// Static fields are cleared only if they still point at this view's widgets, so a newer
		// instance's state survives. key is never cleared here.
		if (getView() != null && mEmptyList == getView().findViewById(R.id.professionaldev_list_empty)) {
			activity = null;
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mEmptyList = null;
		}
		super.onDestroyView();
	}
}
