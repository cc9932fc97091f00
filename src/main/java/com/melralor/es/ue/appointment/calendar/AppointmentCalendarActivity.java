/*
 * Shows a month calendar for one appointment category, marks the days that have timeslots, and
 * opens the timeslot screen for a marked day. The category and master key come from the launching
 * intent. Each month change builds a per-month key, marks the days cached under it in
 * AppointmentCalendarModel, and starts an AppointmentTask that gets this activity as its
 * AppointmentCalendarView. Tapping a marked day starts AppointmentActivity for a result. When the
 * child returns result code CREATE_APPOINTMENT_COD, its data is passed up and this activity
 * finishes. The static swipe layout and activity references are cleared in onDestroy only while
 * they still point to this instance.
 */
package com.melralor.es.ue.appointment.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.AppointmentActivity;
import com.melralor.es.ue.appointment.AppointmentTask;
import com.melralor.es.ue.appointment.model.AppointmentCalendarModel;
import com.melralor.es.ue.appointment.model.AppointmentCategory;
import com.melralor.es.ue.appointment.model.TimeslotDay;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppointmentCalendarActivity extends ActivityMelralor implements SwipeRefreshLayout.OnRefreshListener, AppointmentCalendarView {
	private static final String SCREEN_NAME = "APPOINTMENT CALENDAR";
	
	/**
	 * Used as the request code when opening the timeslot screen. onActivityResult compares it with
	 * the result code.
	 */
	public static final int CREATE_APPOINTMENT_COD = 200;
	
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActivityMelralor activity;
	
	private CaldroidFragment calendarFragment;
	private CaldroidListener listener;
	
	private TimeZone timeZone = TimeZone.getDefault();
	private Locale locale = MelralorApplication.getAppLocale();
	/**
	 * Parses and formats the yyyy-MM-dd day strings in the app locale, both for marking days and
	 * for building day keys.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
	/**
	 * key stays null until onChangeMonth first calls updateKey.
	 */
	private String masterKey, key;
	private AppointmentCategory category;
	
	@Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_calendar);
        
		screenName = SCREEN_NAME;
		setTitle(getString(R.string.appointment_title_list));
		
		activity = AppointmentCalendarActivity.this;
		
		//get data from category list
		Bundle args = getIntent().getExtras();
		if (args != null) {
			HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
			if (content != null) {
				if (content.containsKey("com.melralor.key")) {
					masterKey = (String) content.get("com.melralor.key");
				}
				
				if (content.containsKey("KEY_CATEGORY")) {
					category = (AppointmentCategory) content.get("KEY_CATEGORY");
				}
			}
		}
		
		//SwipeRefresh
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(this.findViewById(R.id.appointment_calendar_root), R.id.swipe_container, this);
    	
		// Must run before setUpCalendar, which hands the listener to the new fragment. In the
		// other order the fragment would get null.
		setUpListener();
		setUpCalendar();
		
		//attach calendar; replace drops the calendar restored after a recreation
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, calendarFragment);
		t.commit();
    }
	
	private void setUpCalendar() {
		Calendar cal = Calendar.getInstance(timeZone, locale);
		
		calendarFragment = new AppointmentCalendarFragment();
		calendarFragment.setCaldroidListener(listener);
		
		Bundle args = new Bundle();
		// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 value Caldroid takes, for
		// example 0 becomes 1.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
		// Weeks in the grid start on Monday.
		args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
		args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
		
		calendarFragment.setArguments(args);
	}
	
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", prefs.getString("userId", null));
		params.put("userNC", prefs.getString("userNC", null));
		params.put("userData", prefs.getString("userData", null));
		params.put("roleId", prefs.getString("profile", null));
		params.put("siteId", category.getSiteId());
		params.put("categoryId", category.getId());
		// Month and year come from what the calendar shows now, so a fetch always matches the
		// visible month.
		params.put("month", calendarFragment.getMonth());
		params.put("year", calendarFragment.getYear());
		return params;
	}
	
	private void executeTask (boolean forceRefresh) {
		// Uses the per-month key, so the result is cached apart from other months.
		AppointmentTask task = new AppointmentTask(this, key);
		task.setForceRefresh(forceRefresh);
		task.setCalendarView(this);
		task.executeTask("ACTION_GET_DAY_LIST", "appointmentGetDayListClient", getParameters());
	}
	
	private void updateKey(int year, int month) {
		// Month is not zero-padded: for example year 2025 and month 7 give masterKey#2025-7.
		key = masterKey + "#" + year + "-" + month;
	}
	
	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	private void loadTimeslotView(final Date d) {
		TimeslotDay timeslotDay = new TimeslotDay();
		timeslotDay.setDate(sdf.format(d));
		// The day key extends the month key with the day string, giving
		// masterKey#year-month#yyyy-MM-dd. TimeslotListFragment reads and fetches its slot list
		// under this key.
		String keyTmpTimeslot = this.getKey() + "#" + timeslotDay.getDate();
		
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("KEY_TIMESLOT_DAY", timeslotDay);
		content.put("KEY_CATEGORY", category);
		content.put("com.melralor.key", keyTmpTimeslot);
		
		Bundle args = new Bundle();
		args.putSerializable("com.melralor.content", content);
		
		//start activity
		Intent intent = new Intent(this, AppointmentActivity.class);
		intent.putExtra("com.melralor.content", content);
		intent.putExtra("com.melralor.type", 2);
		startActivityForResult(intent, CREATE_APPOINTMENT_COD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked, not the request code. Any child result carrying this code is
		// forwarded with its extras, and the calendar closes too.
		if (CREATE_APPOINTMENT_COD == resultCode) {
			Intent mIntent = new Intent();
			mIntent.putExtras(data);
			setResult(CREATE_APPOINTMENT_COD, mIntent);
			finish();
		}
	}
	
	private void setUpListener() {
		listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Only marked dates, the ones with timeslots, open the list. Taps on other dates
				// do nothing.
				if (calendarFragment.isSelectedDate(date)) {
					loadTimeslotView(date);
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// The key has to change before the cache read and the fetch below, because both
				// use it.
				updateKey(year, month);
				loadDaysInCalendar(AppointmentCalendarModel.getInstance().getDayList(key));
				executeTask(false);
				// Shows the spinner while the model reports a refresh running for the new month's
				// key.
				manageSwipeRefresh();
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
				// Marks cached days once the grid exists, under whatever key is current.
				loadDaysInCalendar(AppointmentCalendarModel.getInstance().getDayList(key));
			}
		};
	}
	
	@Override
	public void removeModel() {
	}
	
	@Override
	public void setKeyModule() {
	}

	@Override
	public void updateLastRefresh(Date date) {
	}
	
	private void manageLastUpdate() {
		updateLastRefresh(AppointmentCalendarModel.getInstance().getLastUpdate(getKey()));
	}
	
	private void manageSwipeRefresh() {
		// The model tracks refresh state per key, so the spinner follows the month on screen.
		if (AppointmentCalendarModel.getInstance().isRefresh(getKey())) {
			showSwipeRefresh();
		} else {
			hideSwipeRefresh();
		}
	}

	@Override
	public void showSwipeRefresh() {
		// The static layout may already be null after onDestroy, so the null check lets late
		// callbacks do nothing.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void hideSwipeRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void loadDaysInCalendar(List<TimeslotDay> list) {
		// Each listed day is parsed and added to the selection, with a redraw after each one.
		// Earlier marks are never cleared here. A day that fails to parse is logged and skipped.
		for (TimeslotDay timeslotDay : list) {
			try {
				calendarFragment.setSelectedDate(sdf.parse(timeslotDay.getDate()));
				calendarFragment.refreshView();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getKey() {
		return key;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-forced fetch runs on every resume.
		executeTask(false);
	}
	
	@Override
	protected void onDestroy() {
		// This check keeps a newer calendar activity's static references in place when an older
		// one is destroyed after it.
		if (activity == this) {
			activity = null;
			mSwipeRefreshLayout = null;
		}
		super.onDestroy();
	}
}
