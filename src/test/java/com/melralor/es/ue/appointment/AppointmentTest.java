/*
 * Each test clears the cached AppointmentModel, logs in, opens appointments from the dashboard and
 * drives the screens, waiting with until on what describe renders. Server-side effects are read
 * from the driver's server data, including the lock taken when a timeslot is chosen and released
 * once the booking goes through. The booking test edits that data so that today has a free slot.
 */
package com.melralor.es.ue.appointment;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melralor.es.ue.appointment.model.AppointmentModel;
import com.melralor.start.AppDriver;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Appointments of a student: the list (or its empty hint), an appointment's detail, the device calendar,
 * cancelling, and booking a new one through categories, the month calendar, timeslots and the form.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	private void openAppointments(String user, String password) {
		// Clears appointments cached by an earlier test, so each test starts without them.
		AppointmentModel.getInstance().removeModel();
		app = loginScreen();
		logIn(app, user, password);
		app.tapId("dash_appointment_btn");
	}

	@Test
	public void emptyListShowsTheHint() {
		openAppointments("pablo.herrero", "Student#2");
		app.until(() -> app.describe().contains("You have no appointments yet"));
	}

	@Test
	public void detailGoesToTheCalendarAndCancelRemovesIt() {
		openAppointments("lucia.martin", "Student#1");
		app.until(() -> app.describe().contains("Code: APT-3001"));
		app.row(0);
		app.menu("Add to calendar");
		// Adding to the calendar leaves the app with an EDIT intent for a calendar event, which
		// describe reports.
		assertTrue(app.describe().contains("leaves app: android.intent.action.EDIT type vnd.android.cursor.item/event"));
		app.tapId("appointment_delete");
		app.tapText("Yes");
		app.until(() -> ShadowToast.showedToast("Your appointment has been cancelled."));
		// After the cancel the list reloads: APT-3002 is still there and APT-3001 is gone.
		app.until(() -> app.describe().contains("Code: APT-3002") && !app.describe().contains("Code: APT-3001"));
	}

	@Test
	public void bookedAppointmentShowsInItsDetailAndTheList() throws Exception {
		openAppointments("lucia.martin", "Student#1");
		// today is bookable for academic advising: every week day, one slot late in the day
		JSONObject advising = app.server().data().optJSONArray("appointmentCategories").optJSONObject(0);
		// Every weekday plus a single 23:59 slot makes today bookable on any date; the slot shows
		// as 11:59 PM.
		advising.put("weekdays", new JSONArray("[1,2,3,4,5,6,7]")).put("slots", new JSONArray("[\"23:59\"]"));
		app.until(() -> app.describe().contains("Code: APT-3001"));
		app.menu("New appointment");
		app.until(() -> app.describe().contains("Academic advising"));
		app.row(1);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Grid index of today in a Monday-first grid: the weekday of the 1st maps Sunday (1) to 6
		// and Monday (2) to 0, then the day of the month minus one is added; a month starting on
		// Wednesday (4) gives (4+5)%7=2, so the 10th is cell 2+9=11.
		int today = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1; // Monday first
		// Gives the month grid time to fill before one of its cells is tapped.
		app.waitIdle(1000);
		app.row(today, "calendar_gridview");
		app.until(() -> app.describe().contains("11:59 PM"));
		app.row(0);
		// Choosing the slot locks it on the server, where it shows as one entry.
		app.until(() -> app.server().data().optJSONObject("appointmentLocks").length() == 1);
		app.tapId("appointment_new");
		// Booking without a reason is refused with this message; OK dismisses it before the text
		// is typed.
		assertTrue(app.describe().contains("Please write the reason for the appointment."));
		app.tapText("OK");
		app.type("appointment_text", "Change of the optional subjects");
		app.tapId("appointment_new");
		app.tapText("Yes");
		app.until(() -> app.describe().contains("Cancel appointment"));
		assertTrue(app.describe().contains("11:59 PM"));
		// A completed booking leaves no lock behind.
		assertFalse(app.server().data().optJSONObject("appointmentLocks").keys().hasNext());
		app.back();
		// Back on the list, the new appointment shows there too.
		app.until(() -> app.describe().contains("11:59 PM"));
	}
}
