/*
 * A Caldroid fragment that swaps in the app's day-cell and weekday-header adapters. It passes the
 * month, year, Caldroid data and extraData through unchanged, so the selection and today state
 * reach AppointmentCalendarAdapter.
 */
package com.melralor.es.ue.appointment.calendar;

import com.melralor.es.ue.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.WeekdayArrayAdapter;

public class AppointmentCalendarFragment extends CaldroidFragment {
	/**
     * Retrieve new CaldroidGridAdapter for displaying dates
     */
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new AppointmentCalendarAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }
    
    @Override
    public WeekdayArrayAdapter getNewWeekdayAdapter(int startDay) {
        return new AppointmentWeekdayAdapter(getActivity(), R.layout.appointment_calendar_day, getDaysOfWeek(), getThemeResource());
    }
}
