/*
 * Logs a student in, walks the queue list, a category's detail, its schedule and a ticket, and
 * checks the texts shown. Other steps change the JSON data of app.server() or turn off the
 * device's location providers and check how the app responds. QueueModel's stored data is cleared
 * before each test so every test loads queues from the server. openQueues creates the driver that
 * stop later ends, and text reads a TextView of the current screen by id.
 */
package com.melralor.es.ue.queue;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.QueueModel;
import com.melralor.start.AppDriver;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The student's queues: sites, categories and tickets, a category's detail and schedule, and
 * requesting a ticket with the device's location, against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

	private AppDriver app;

	@Before
	public void reset() {
		// Without this, a test would see queues cached by the previous test instead of the
		// server's current data.
		QueueModel.getInstance().removeModel();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void sitesCategoriesAndMyTicketWithACategorysDetailAndSchedule() {
		openQueues();
		String list = app.describe();
		assertTrue(list, list.contains("Turns are called") && list.contains("Student Services - Villaviciosa")
				&& list.contains("Last served number: E041") && list.contains("B018"));
		app.tapText("Enrolment");
		assertEquals("E041", text(R.id.queue_detail_last_attended_number));
		assertEquals("Open", text(R.id.queue_detail_status));
		app.tapId("queue_schedule");
		String week = app.describe();
		assertTrue(week, week.contains("Monday\n  09:00 - 18:00") && week.contains("Thursday\n  09:00 - 18:00"));
		app.back();
		app.back();
		app.tapText("B018");
		assertEquals("B018", text(R.id.queue_ticket_number));
	}

	@Test
	public void aRequestedTicketOpensAndFollowsTheQueue() throws Exception {
		openQueues();
		app.tapText("Enrolment");
		app.tapId("queue_detail_request_ticket");
		// Waits for the requested ticket E046. With E041 as the last served number, the length is
		// 46 - 41 = 5.
		app.until(() -> "E046".equals(text(R.id.queue_ticket_number)));
		assertEquals("5", text(R.id.queue_detail_length_queue));

		JSONObject enrolment = app.server().data().getJSONObject("queues").getJSONArray("sites").getJSONObject(0)
				.getJSONArray("categories").getJSONObject(0);
		// Setting lastServed to 44 on the first category of the first site moves the queue on the
		// server; after the refresh the length is 46 - 44 = 2.
		enrolment.put("lastServed", 44);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // secondsToRefreshTicket
		app.until(() -> "E044".equals(text(R.id.queue_detail_last_attended_number)));
		assertEquals("2", text(R.id.queue_detail_length_queue));
	}

	@Test
	public void aClosedQueueOrAMissingLocationGetsNoTicket() {
		openQueues();
		// The server's ticket count is saved so the end of the test can show that neither refused
		// request added a ticket.
		int tickets = app.server().data().optJSONArray("queueTickets").length();
		app.row(6); // Payments and fees, closed
		app.tapId("queue_detail_request_ticket");
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("This queue is closed now. Please come back during opening hours.", ShadowToast.getTextOfLatestToast());
		app.back();

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// With both the GPS and network providers off, requesting a ticket must lead to the
		// location-settings prompt instead of a request.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		app.row(2); // Enrolment
		app.tapId("queue_detail_request_ticket");
		String alert = app.describe();
		assertTrue(alert, alert.contains("Open the location settings?"));
		app.tapText("Settings");
		String settings = app.describe();
		// The driver reports the settings intent as leaving the app, which is how the test sees
		// that it was sent.
		assertTrue(settings, settings.contains("leaves app: android.settings.LOCATION_SOURCE_SETTINGS"));
		assertEquals(tickets, app.server().data().optJSONArray("queueTickets").length());
	}

	/** Logs the student in and opens the queues from her dashboard. */
	private void openQueues() {
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		app.tapId("dash_queue_btn");
		app.until(() -> app.describe().contains("Enrolment"));
	}

	private String text(int id) {
		TextView view = (TextView) app.current().findViewById(id);
		// Returns null when the view is not on the current screen, so until conditions can poll
		// before the view exists.
		return view == null ? null : view.getText().toString();
	}
}
