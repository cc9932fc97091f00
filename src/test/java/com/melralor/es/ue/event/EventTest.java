/*
 * Checks a course's events and announcements screens and the professor dashboard's announcement
 * notices. It also checks that visiting them hides the unread badges and the course row's marker.
 * The @Before method drops the cached event model and both roles' notifications, so unread state
 * comes from the server each time. marker() reads a course row's notification image by building
 * that row through the adapter. One test holds the server's data monitor across two openings of
 * the events screen to check that a late reply still fills the screen in front.
 */
package com.melralor.es.ue.event;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.openCourses;
import static com.melralor.es.ue.course.CourseTest.text;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.announcement.AnnouncementActivity;
import com.melralor.es.ue.course.CourseActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A course's events and announcements, and the professor dashboard's notices of all his courses.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	private AppDriver app;

	@Before
	public void clearCaches() {
		new EventActivity().removeModel();
		NotificationCoreModel.getInstance().removeModel("student");
		NotificationCoreModel.getInstance().removeModel("professor");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aCoursesEventsAndAnnouncementsClearItsBadgesAndItsMarker() {
		app = openCourses("lucia.martin", "Student#1");
		app.until(() -> marker(0) == View.VISIBLE); // Software Engineering: an unread event and announcement
		app.row(0, "course_list");
		app.tapId("coursedetail_event_btn");
		// Waits for the events activity and both of this course's events.
		app.until(() -> app.current() instanceof EventActivity && count(app, R.id.event_list) == 2);
		assertEquals("Midterm exam", text(app, R.id.event_list, 0, android.R.id.text1));
		// Each row's text2 holds the event's details, ending with its place.
		assertTrue(text(app, R.id.event_list, 0, android.R.id.text2).endsWith("Room 1.12, building A"));
		app.row(0, "event_list");
		// Tapping an event opens a dialog with its description, which OK closes.
		assertTrue(app.describe().contains("Units 1 to 3. Bring your student card."));
		app.tapText("OK");
		app.back();
		// Once its events have been seen, the event badge on the course detail is hidden.
		assertEquals(View.GONE, app.current().findViewById(R.id.courses_badge_evt).getVisibility());

		app.tapId("coursedetail_announcement_btn");
		app.until(() -> app.current() instanceof AnnouncementActivity && count(app, R.id.event_list) == 2);
		assertEquals("Lab 3 moved", text(app, R.id.event_list, 0, android.R.id.text1));
		app.back();
		// The same holds for announcements and their badge.
		assertEquals(View.GONE, app.current().findViewById(R.id.courses_badge_ann).getVisibility());
		app.back();
		// With both read, the course row's marker is gone when the list is shown again.
		assertEquals(View.GONE, marker(0));
	}

	@Test
	public void theAnswerOfACallStillRunningReachesTheScreenOpenedAgain() {
		app = openCourses("lucia.martin", "Student#1");
		app.row(0, "course_list");
		synchronized (app.server().data()) { // the stand-in answers once this block ends
			// The screen is opened, left and opened again before the first request can answer.
			app.tapId("coursedetail_event_btn");
			app.back();
			app.tapId("coursedetail_event_btn");
		}
		// The second screen must fill its list and stop its refresh spinner, not only the screen
		// that was left.
		app.until(() -> count(app, R.id.event_list) == 2
				&& !((SwipeRefreshLayout) app.current().findViewById(R.id.event_container)).isRefreshing());
	}

	@Test
	public void theProfessorsNoticesListAllHisCoursesAndClearTheBadge() {
		app = loginScreen();
		logIn(app, "javier.ruiz", "Professor#1");
		// The dashboard shows the announcements badge once notifications have loaded.
		app.until(() -> app.current().findViewById(R.id.dash_badge_ann).getVisibility() == View.VISIBLE);
		app.tapId("dash_ann_btn");
		// Four notices from his courses; each row's text2 ends with its course's name.
		app.until(() -> count(app, R.id.event_list) == 4);
		assertTrue(text(app, R.id.event_list, 1, android.R.id.text2).endsWith("Machine Learning"));
		app.back();
		// Returning from the notices hides the dashboard badge.
		assertEquals(View.GONE, app.current().findViewById(R.id.dash_badge_ann).getVisibility());
	}

	/**
	 * Building the row through the adapter reads the marker even for a row not laid out yet; it
	 * only works while the course list is on screen.
	 */
	private int marker(int row) {
		ListView list = (ListView) app.current().findViewById(R.id.course_list);
		return list.getAdapter().getView(row, null, list).findViewById(R.id.course_notif_image).getVisibility();
	}
}
