/*
 * Shows the timeslots of one appointment category on one day in a pull-to-refresh list, and
 * requests a lock on a slot when the user taps it. onCreateView reads the category, day and cache
 * key from its arguments, fills the header and binds the list to the slots already cached in
 * AppointmentCalendarModel under that key. onResume then updates the empty view and starts an
 * AppointmentTask for the list, and a pull forces one. Several view references and the visibility
 * flag are static, so other code can reach the live instance, and onDestroyView clears them only
 * while they still belong to this instance. loadNewAppointmentView swaps in AppointmentNewFragment
 * with a slot, lock id and element list.
 */
package com.melralor.es.ue.appointment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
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
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.AppointmentCalendarModel;
import com.melralor.es.ue.appointment.model.AppointmentCategory;
import com.melralor.es.ue.appointment.model.Timeslot;
import com.melralor.es.ue.appointment.model.TimeslotDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class TimeslotListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String SCREEN_NAME = "APPOINTMENT SCHEDULE LIST";
	
	/**
	 * Cache key for this day's slot list, shared by every instance because it is static.
	 * onCreateView keeps the previous value when the arguments lack the key.
	 */
	public static String key;
	
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	private static ListView mList;
	public static ActivityMelralor activity;
	/**
	 * True from onCreateView and onResume until onPause or onDestroyView clears it.
	 */
	public static boolean isVisible = false;
	public static TimeslotAdapter mAdapter;
	
	private AppointmentCategory category;
	private TimeslotDay timeslotDay;
	
    private TextView        mCategoryName;
	private TextView		mDate;
	
	/**
	 * Filled once in onCreateView from the model cache, and the adapter is built on this list.
	 */
	private List<Timeslot> mItems;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appointment_timeslot_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
		
		screenName = SCREEN_NAME;
	
		//get data selected
		Bundle args = getArguments();
		if (args != null) {
			// The arguments must hold a serializable HashMap under this name, or the unchecked
			// cast throws ClassCastException.
			HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
			if (content != null) {
				if (content.containsKey("com.melralor.key")) {
					key = (String) content.get("com.melralor.key");
				}
				
				if (content.containsKey("KEY_CATEGORY")) {
					category = (AppointmentCategory) content.get("KEY_CATEGORY");
				}
				
				if (content.containsKey("KEY_TIMESLOT_DAY")) {
					timeslotDay = (TimeslotDay) content.get("KEY_TIMESLOT_DAY");
				}
			}
		}
		
		// The cast throws ClassCastException when the host is not an AppointmentActivity.
		activity = (AppointmentActivity) TimeslotListFragment.this.getActivity();
		activity.setTitle(getString(R.string.appointment_title_list));
		
		//SwipeRefresh
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.swipe_container, this);
		//empty list
		mEmptyList = (TextView) view.findViewById(R.id.list_empty_view);
		//name
        mCategoryName = (TextView) view.findViewById(R.id.appointment_category_name);
		//date
		mDate = (TextView) view.findViewById(R.id.appointment_category_date);
        //set name
        mCategoryName.setText(category.getName());
		//date
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", MelralorApplication.getAppLocale());
		// The stored day is in yyyy-MM-dd form and is shown in the device's short date style. If
		// parsing fails, the raw string is shown instead.
		try {
			final Date date = sdf.parse(timeslotDay.getDate());
		    final java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
			final String dateFormat = df.format(date);
			mDate.setText(dateFormat);
		} catch (ParseException e) {
			mDate.setText(timeslotDay.getDate());
		}
		
		// The cached list is shown at once. The task that onResume starts is what asks for current
		// data.
		mItems = AppointmentCalendarModel.getInstance().getTimeslotList(key);
		mAdapter = new TimeslotAdapter(getActivity(), mItems);
        //timeslot list
        mList = (ListView) view.findViewById(R.id.list_view);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        
        // Set here and again in onResume, because onResume is not the first call after the view
        // exists.
        isVisible = true;
        
		return view;
	}
	
	@Override
	public void onRefresh() {
		// A pull always forces a fetch. onResume passes false instead.
		executeTask(true);
	}
	
	/**
	 * User fields come from the preferences file named after the package, and each is null when
	 * missing. roleId is read from the "profile" entry.
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", prefs.getString("userId", null));
		params.put("userNC", prefs.getString("userNC", null));
		params.put("userData", prefs.getString("userData", null));
		params.put("roleId", prefs.getString("profile", null));
		params.put("siteId", category.getSiteId());
		params.put("categoryId", category.getId());
		params.put("date", timeslotDay.getDate());
		return params;
	}
	
	private void executeTask (boolean forceRefresh) {
		AppointmentTask task = new AppointmentTask(getActivity(), key);
		task.setForceRefresh(forceRefresh);
		task.setFragment(this);
		// The action name and the service name tell the task which request to run, here the slot
		// list for this day.
		task.executeTask("ACTION_GET_TIMESLOT_LIST", "appointmentGetTimeslotsClient", getParameters());
	}
	
	private void lockTimeslot(final Timeslot timeslot) {
		// The dialog is not cancellable and is only handed to the task. This fragment never shows
		// or dismisses it.
		ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", prefs.getString("userId", null));
		params.put("userNC", prefs.getString("userNC", null));
		params.put("userData", prefs.getString("userData", null));
		params.put("roleId", prefs.getString("profile", null));
		params.put("siteId", category.getSiteId());
		params.put("categoryId", category.getId());
		params.put("timeslotId", timeslot.getId());
		
		AppointmentTask task = new AppointmentTask(getActivity(), key, mProgressDialog);
		task.setFragment(this);
		// The task keeps the tapped slot alongside the lock request.
		task.setTimeslot(timeslot);
		task.executeTask("ACTION_LOCK_TIMESLOT", "appointmentLockTimeslotClient", params);
	}
	
	/**
	 * Replaces this fragment with AppointmentNewFragment and packs the slot, category, lock id,
	 * element list and cache key into its arguments under the keys that fragment reads.
	 */
	public void loadNewAppointmentView(final Timeslot timeslot, final String lockId, final JSONArray elements) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		Bundle bundle = new Bundle(); 	
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("KEY_TIMESLOT", timeslot);
		content.put("KEY_CATEGORY", category);
		content.put("KEY_LOCK_ID", lockId);
		// The elements go in as a JSON string because org.json's JSONArray is not Serializable,
		// and the whole HashMap is stored with putSerializable.
		content.put("KEY_ELEMENTS", elements.toString());
		content.put("com.melralor.key", key);
		bundle.putSerializable("com.melralor.content", content);
		
		AppointmentNewFragment nFragment = new AppointmentNewFragment();
		nFragment.setArguments(bundle);
				
		ft.replace(R.id.main_container, nFragment);
		// Back navigation returns to this list.
		ft.addToBackStack("APPOINTMENT NEW");
		ft.commit();
		// Runs the replace now instead of at the next main-loop pass.
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes the adapter's items, so the lock goes for the slot shown on
		// that row.
		lockTimeslot(mAdapter.getItem(position));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//check empty list
        setVisibilityEmptyList(mEmptyList, AppointmentCalendarModel.getInstance().getTimeslotList(key).size());
        isVisible = true;
		// A non-forced fetch runs on every resume.
		executeTask(false);
	}
	
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Drop the static references only while they still point to this instance's views.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.list_empty_view)) {
            isVisible = false;
            activity = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mList = null;
            mAdapter = null;
        }
        super.onDestroyView();
    }
}
