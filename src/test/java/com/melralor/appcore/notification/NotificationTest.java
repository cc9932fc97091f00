/*
 * Drives the logged-in app through its notifications with an AppDriver. Each test logs in through
 * the shared login helpers, waits for a dashboard badge, then taps, goes back or sends a push, and
 * checks the repainted badges and the reads the server recorded. Badge counts depend on
 * NotificationCoreModel, so logInAs drops the profile's cached model first. The driver is created
 * per test and stopped after it.
 */
package com.melralor.appcore.notification;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.AppointmentModel;
import com.melralor.start.AppDriver;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notifications of the mashup: their list, the dashboard badges and the pushes that announce new ones.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Set in logInAs, so stop assumes every test logs in before it ends.
	 */
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void theListShowsTheNotificationsAndATapClearsTheirBadge() {
		logInAs("lucia.martin", "Student#1", "student");
		// Polled because the count arrives asynchronously; asserting at once could read the badge
		// while it is still hidden.
		app.until(() -> "1".equals(badge(R.id.dash_badge_notif)));
		app.tapId("dash_notif_btn");
		assertTrue(app.describe().contains("Midterm exam in 5 days"));
		app.tapText("Christmas holidays");
		app.back();
		// Opening one notification is enough to hide a badge that showed one unread.
		assertEquals("", badge(R.id.dash_badge_notif));
		// The read reaches the server after the badge changes, so it is polled; NC1001's read list
		// must hold exactly N1.
		app.until(() -> app.server().data().optJSONObject("notificationReads").optJSONArray("NC1001").toString().equals("[\"N1\"]"));
	}

	@Test
	public void aScreenThatMarksItsTypeReadClearsItsBadge() {
		logInAs("elena.sanz", "Alumni#1", "alumni");
		app.until(() -> "1".equals(badge(R.id.dash_badge_news)));
		app.tapId("dash_news_btn");
		app.back();
		assertEquals("", badge(R.id.dash_badge_news));
		// Clearing the news badge leaves the event badge at 1, so reads are kept per type.
		assertEquals("1", badge(R.id.dash_badge_event));
	}

	@Test
	public void aPushGoesToTheVisibleDashboardAndRepaintsItsBadge() {
		logInAs("lucia.martin", "Student#1", "student");
		app.until(() -> "1".equals(badge(R.id.dash_badge_notif)));
		HashMap<String, String> push = new HashMap<>();
		push.put("nId", "N90");
		push.put("type", "gnr");
		push.put("title", "Exam moved");
		push.put("message", "The Databases exam moves to room B-204.");
		app.push(push);
		// The push is handed to the dashboard through the extra map AppointmentModel keeps under
		// the dashboard's key, checked here before the badge repaints.
		assertEquals("Exam moved", AppointmentModel.getInstance().getExtraMap("com.melralor.dashStudent#PUSH").get("title"));
		// The one unread from before plus the pushed one gives 2.
		app.until(() -> "2".equals(badge(R.id.dash_badge_notif)));
		app.tapId("dash_notif_btn");
		app.tapText("Exam moved");
		app.back();
		assertEquals("1", badge(R.id.dash_badge_notif)); // only the notification tapped is read
	}

	private void logInAs(String user, String password, String profile) {
		NotificationCoreModel.getInstance().removeModel(profile); // read marks of earlier tests
		app = loginScreen();
		logIn(app, user, password);
	}

	/** The badge's number, or "" when it is hidden. */
	private String badge(int id) {
		TextView badge = (TextView) app.current().findViewById(id);
		// A hidden badge reads as "", so callers compare a single string whether it shows or not.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}
}
