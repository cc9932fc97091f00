/*
 * Lists news or events from NewsModel for a key and refreshes them through NewsTask. onCreateView
 * reads the arguments, picks the analytics names, empty-list text and title, marks the matching
 * notifications read, and builds the adapter from the cached list. onResume rebuilds the adapter,
 * shows the last update and the empty state, then asks for a non-forced fetch. Swipe-to-refresh
 * and a return from FilterActivity whose result code equals the request code ask for a forced
 * fetch with the current filter. Tapping a row opens NewsDetailFragment in the main container and
 * adds it to the back stack.
 */
package com.melralor.es.ue.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.filter.FilterActivity;
import com.melralor.es.ue.filter.model.FilterModel;
import com.melralor.es.ue.news.model.NewsModel;
import com.melralor.es.ue.news.model.NewsVO;

import java.util.HashMap;
import java.util.List;

/**
 * Lists news or events for the "com.melralor.key" argument. Adapter, refresh layout and empty view
 * are static and public, so they point at the latest created instance.
 */
public class NewsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "NEWS LIST";
	private String type;
	private String screenListName;
	private String screenListNameGA;
	private String screenDetailName;
	private String screenDetailNameGA;
	private String filterKey;
	private SharedPreferences user;
	/**
	 * Static: true from view creation or resume until pause.
	 */
	public static boolean isVisible;
	private ListView mList;
	/**
	 * Public static handles to the latest view's adapter and refresh layout; onDestroyView clears
	 * them together with mEmptyList and activity.
	 */
	public static NewsListAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private List<NewsVO> mItems;
	/**
	 * Static key that selects the NewsModel list; it is shared across instances, so the last one
	 * created sets it.
	 */
	public static String key;
	public static ActivityMelralor activity;
	public static TextView mEmptyList;
	private boolean fromMinidash;
	private MenuItem menuItem;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		isVisible = true;
		screenName = SCREEN_NAME;
		activity = (ActivityMelralor) getActivity();
		// Later set from whether a "minidash" argument exists, not from its value.
		fromMinidash = false;
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.news_container, this);
		mEmptyList = (TextView) view.findViewById(R.id.news_list_empty_view);
		user = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);

		Bundle args = getArguments();
		if (args != null) {
			key = args.getString("com.melralor.key");
			fromMinidash = args.containsKey("minidash");
			// When arguments exist, type, screenListName, screenDetailName and filterKey must all
			// be present, because toString on a missing value throws.
			type = args.get("com.melralor.type").toString();
			screenListName = args.getString("screenListName").toString();
			screenDetailName = args.getString("screenDetailName").toString();
			filterKey = args.getString("filterKey").toString();
			// A filterKey ending in "EVENTS" ("EVENTS", "<profile>-EVENTS") marks "evn" notifications
			// read. Anything else marks "new".
			if(filterKey.endsWith("EVENTS")){
				NotificationCore.markAllRead("evn", getActivity());
				mEmptyList.setText(R.string.eventnews_empty_list);
				// Events also override the analytics list and detail screen names.
				screenName = "EVENTS LIST";
				screenDetailNameGA = "EVENTS DETAIL";
			}else{
				NotificationCore.markAllRead("new", getActivity());
				mEmptyList.setText(R.string.news_empty_list);
			}
		}

		// fromMinidash can only be true when args was non-null, so args is non-null inside this
		// branch.
		if(fromMinidash){
			// Minidash callers must pass screenNameDetailGA, and it replaces the events detail
			// name set above.
			screenDetailNameGA = args.getString("screenNameDetailGA").toString();
			if(type != null && type.equals("EVENTS")){
				mEmptyList.setText(R.string.eventnews_empty_list);
				screenName = "LATEST EVENTS LIST";
			}else{
				mEmptyList.setText(R.string.news_empty_list);
				screenName = "LATEST NEWS LIST";
			}
			String profile	= user.getString("profile", "");
			// Only students and professors get the options menu and the university life title;
			// other profiles get no menu.
			if (Role.PROFILE_STUDENT.getRole().equals(profile) || Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
				this.setHasOptionsMenu(true);
				activity.setTitle(getString(R.string.universitylife_title_list));
			} else {
				activity.setTitle(getString(R.string.eventnews_list_title_text_view));
			}
			// Shows the tab strip that NewsDetailFragment hides when it is opened from the
			// minidash.
			activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
		} else {
			this.setHasOptionsMenu(true);
			activity.setTitle(screenListName);
			// Has an effect only when an earlier onCreateOptionsMenu on this instance has already
			// set menuItem; otherwise item is null and nothing changes.
			validateMenuItem(menuItem);
		}
		mList = (ListView) view.findViewById(R.id.news_list_view);
		mList.setOnItemClickListener(this);
		setAdapter();
		return view;
	}

	private void setAdapter(){
		// Builds a new adapter on every call from the list NewsModel returns for key, replacing
		// the static mAdapter.
		mItems = NewsModel.getInstance().getNewsList(key);
		mAdapter = new NewsListAdapter(getActivity(), mItems);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_news, menu);
		// Keeps the filter item for later icon updates and drops the "more" entry, which only the
		// detail screen uses.
		menuItem = menu.findItem(R.id.menu_news_filter);
		validateMenuItem(menuItem);
		menu.removeItem(R.id.menu_news_more);
	}

	// Shows whether a filter is active on the filter menu icon
	private void validateMenuItem(MenuItem item){
		if(item != null){
			// A non-empty stored filter for filterKey selects the active icon, and a null or empty
			// one selects the no-filter icon.
			String filterValue = FilterModel.getInstance().getFilter(filterKey);
			if(filterValue != null && !filterValue.isEmpty()){
				item.setIcon(StyleMelralor.getImage(getContext(), "head_subcription_btn"));
			}else{
				item.setIcon(StyleMelralor.getImage(getContext(), "head_no_filter_icon"));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_news_filter) {
			Intent intent = new Intent(getActivity(), FilterActivity.class);
			HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("com.melralor.key", key);
			content.put("KEY_FILTER", filterKey);
			// KEY_SCREEN is passed only for the EVENTS or NEWS types when filterKey is not
			// "public"; otherwise it is left out.
			if(!filterKey.equals("public") && type != null && type.equals("EVENTS")){
				content.put("KEY_SCREEN", getString(R.string.filter_list_event_title));
			}else if(!filterKey.equals("public") && type != null && type.equals("NEWS")){
				content.put("KEY_SCREEN", getString(R.string.filter_list_news_title));
			}
			intent.putExtra("com.melralor.content", content);
			// Request code 200: onActivityResult reloads only when the result code equals it.
			this.startActivityForResult(intent, 200);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code with the request code, so FilterActivity must return 200 for
		// the list to reload with the new filter.
		if(requestCode == resultCode){
			isVisible = true;
			executeTask(true);
		}
	}

	private void executeTask(boolean forceRefresh){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Missing preferences fall back to "public", while userData defaults to an empty string
		// before JSON conversion.
		params.put("userId", user.getString("userId","public"));
		params.put("userNC", user.getString("userNC","public"));
		params.put("roleId", user.getString("profile","public"));
		params.put("userData", JsonParser.createJSONObject(user.getString("userData","")));
		String filterValue = FilterModel.getInstance().getFilter(filterKey);
		// filters is sent only when a value is stored for filterKey, and an empty string still
		// counts as a value.
		if(filterValue != null) params.put("filters", filterValue);
		params.put("type", type);

		NewsTask newsTask = new NewsTask(getActivity());
		// onResume passes false here, while swipe refresh and the return from the filter screen
		// pass true.
		newsTask.setForceRefresh(forceRefresh);
		newsTask.setKey(key);
		newsTask.executeTask("ACTION_GET_NEWS", "newsGetNewsClient", params);
	}

	public void onRefresh() {
		executeTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The item comes from NewsModel's current list for key, not from the adapter, so position
		// assumes the two lists still match.
		NewsVO item = (NewsVO) NewsModel.getInstance().getNewsList(key).get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS", item);
		// Stored under "com.melralor.type" as a boolean, and NewsDetailFragment reads it back as
		// fromMinidash.
		bundle.putBoolean("com.melralor.type", fromMinidash);
		bundle.putString("screenDetailName", screenDetailName);
		bundle.putString("screenNameDetailGA", screenDetailNameGA);
		NewsDetailFragment fragment = new NewsDetailFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		// Runs the pending replace at once instead of waiting for a later pass of the main loop.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// Rebuilds the adapter from the model before showing the last update time and the empty
		// state for the cached items.
		setAdapter();
		updateLastUpdate(NewsModel.getInstance().getLastUpdate(key),activity);
		setVisibilityEmptyList(mEmptyList,mItems.size());
		// Then asks for a non-forced fetch for the same key.
		executeTask(false);
		isVisible = true;
		// Refreshes the filter icon, which may have changed while FilterActivity was open.
		validateMenuItem(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// The static references are dropped only while they still belong to this instance.
		View view = getView();
		// Comparing mEmptyList with this view's own empty view shows whether this instance set the
		// static fields.
		if (view != null && mEmptyList != null && mEmptyList == view.findViewById(R.id.news_list_empty_view)) {
			activity = null;
			mSwipeRefreshLayout = null;
			mEmptyList = null;
			mAdapter = null;
		}
		super.onDestroyView();
	}
}
