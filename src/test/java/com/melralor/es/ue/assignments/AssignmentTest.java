/*
 * Opens a student's course through CourseTest's helpers and checks its assignments: the
 * new-assignment badge, the list ordered by deadline with its date range, the calendar intent, and
 * the badge cleared after viewing. The assignment cache and the student's read marks are emptied
 * before each test, so the list and the badge come from the server. A second test holds the server
 * data's lock so that a call stays pending while the screen is closed and reopened.
 */
package com.melralor.es.ue.assignments;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.openCourse;
import static com.melralor.es.ue.course.CourseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A course's assignments with their dates; one goes to the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {

	private AppDriver app;

	@Before
	public void clearCaches() {
		// removeModel is reached through a fresh AssignmentActivity instance.
		new AssignmentActivity().removeModel();
		// Clears the student's read marks so the course's task badge can show.
		NotificationCoreModel.getInstance().removeModel("student");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void anAssignmentGoesToTheCalendarWithItsDates() {
		app = openCourse("lucia.martin", "Student#1", 1); // Databases, with a new assignment
		app.until(() -> app.current().findViewById(R.id.courses_badge_task).getVisibility() == View.VISIBLE);
		app.tapId("coursedetail_task_btn");
		app.until(() -> count(app, R.id.assignment_list) == 2);
		assertEquals("ER model", text(app, R.id.assignment_list, 0, android.R.id.text1)); // the earlier deadline first
		// text2 holds the start and end as dd/MM/yyyy HH:mm joined by a dash; only the shape and
		// the times are checked, since the dates vary.
		assertTrue(text(app, R.id.assignment_list, 1, android.R.id.text2).matches("\\d\\d/\\d\\d/\\d{4} 09:00 – \\d\\d/\\d\\d/\\d{4} 23:59"));
		app.row(1, "assignment_list");
		app.tapText(app.current().getString(R.string.assignment_add_calendar));
		String shown = app.describe();
		// The screen text is passed as the message, so a failure prints everything that was shown.
		assertTrue(shown, shown.contains("leaves app: android.intent.action.INSERT content://com.android.calendar/events"));
		assertTrue(shown, shown.contains("title=SQL practice 3"));
		app.back();
		// Viewing the assignments hides the course's task badge.
		assertEquals(View.GONE, app.current().findViewById(R.id.courses_badge_task).getVisibility());
	}

	@Test
	public void theAnswerOfACallStillRunningReachesTheScreenOpenedAgain() {
		app = openCourse("lucia.martin", "Student#1", 1);
		synchronized (app.server().data()) { // the stand-in answers once this block ends
			app.tapId("coursedetail_task_btn");
			app.back();
			// This second opening happens while the first call is still unanswered.
			app.tapId("coursedetail_task_btn");
		}
		// Passes only when the reopened list has both rows and its refresh indicator has stopped,
		// so the late answer reached the new screen.
		app.until(() -> count(app, R.id.assignment_list) == 2
				&& !((SwipeRefreshLayout) app.current().findViewById(R.id.assignment_container)).isRefreshing());
	}
}
