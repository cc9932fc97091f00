/*
 * Callbacks an appointment task uses to update a calendar screen: refresh spinner, last update
 * time, days to mark and the cache key.
 */
package com.melralor.es.ue.appointment.calendar;

import com.melralor.es.ue.appointment.model.TimeslotDay;

import java.util.Date;
import java.util.List;

public interface AppointmentCalendarView {
	public void showSwipeRefresh();
	public void hideSwipeRefresh();
	public void updateLastRefresh(Date update);
	public void loadDaysInCalendar(List<TimeslotDay> dayList);
	public String getKey();
}
