/*
 * Drives the app through a simulated device with AppDriver: each test logs in, opens My courses
 * and checks what the screens show. The public static helpers openCourses, openCourse, count and
 * text are reused by the other module tests. The @Before method drops the cached course,
 * message-board and notification models, so each test loads from the server. The @After method
 * stops the driver that the test stored in app. A test that edits the server's data and then pulls
 * to refresh relies on the app asking the server again rather than reading its cache.
 */
package com.melralor.es.ue.course;

import static com.melralor.es.ue.publicinfo.LoginTest.fragment;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.CertificateActivity;
import com.melralor.es.ue.finance.FinanceActivity;
import com.melralor.es.ue.historicalcourses.HistoricalCoursesActivity;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.messagebb.MessageBBActivity;
import com.melralor.es.ue.schedule.ScheduleGridActivity;
import com.melralor.es.ue.tickets.TicketActivity;
import com.melralor.start.AppDriver;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * My courses, a course's detail for a student and a professor, and the program picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/**
	 * Assigned by each test; stop() needs it to be set.
	 */
	private AppDriver app;

	@Before
	public void clearCaches() {
		// A model left over from an earlier test could otherwise supply these lists instead of the
		// server.
		new CourseActivity().removeModel();
		new MessageBBActivity().removeModel();
		// Notifications are kept per role, so the entries for both roles are dropped.
		NotificationCoreModel.getInstance().removeModel("student");
		NotificationCoreModel.getInstance().removeModel("professor");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aStudentMailsTheProfessorsOfACourseAndReadsItsMessages() {
		app = openCourses("lucia.martin", "Student#1");
		// This student account has two courses in its list.
		assertEquals(2, count(app, R.id.course_list));
		app.row(0, "course_list");
		assertTrue(fragment(app) instanceof CourseDetailStudentFragment);
		assertEquals("Software Engineering", text(R.id.coursedetail_coursename));
		assertEquals("Javier Ruiz Navarro", text(R.id.coursedetail_professor_name));
		app.tapId("coursedetail_professor_email");
		// Tapping the e-mail starts a SEND chooser that leaves the app, which describe() reports;
		// only the start of the address is matched.
		assertTrue(app.describe().contains("leaves app: chooser for android.intent.action.SEND type text/plain {android.intent.extra.EMAIL=javier.ruiz@"));

		// The extra professors list shows each professor's type, and tapping a row mails that
		// professor.
		app.tapId("layout_see_more_professors");
		assertEquals("Lecturer", text(app, R.id.professor_list, 1, R.id.professor_type));
		app.row(1, "professor_list");
		assertTrue(app.describe().contains("EMAIL=carlos.vega@university.example"));

		// Back closes the professors list and returns to the course detail.
		app.back();
		app.tapId("coursedetail_message_btn");
		// The board must show exactly one message, the one that belongs to this course.
		app.until(() -> app.current() instanceof MessageBBActivity && count(app, R.id.messagebb_list) == 1);
		assertEquals("Project teams deadline", text(app, R.id.messagebb_list, 0, android.R.id.text1)); // not another course's
	}

	@Test
	public void aProfessorsCoursesComeFromTheServerAgainWhenPulled() throws Exception {
		app = openCourses("javier.ruiz", "Professor#1");
		// This professor account starts with three courses.
		app.until(() -> count(app, R.id.course_list) == 3);
		JSONArray courses = app.server().data().getJSONArray("courses");
		// Giving the second course another professor id takes this professor off it, so the pull
		// should leave two courses.
		courses.getJSONObject(1).put("professors", new JSONArray().put("u5001"));
		// Pull-to-refresh on the course container makes the app fetch the list from the server
		// again.
		app.pull("course_container");
		app.until(() -> count(app, R.id.course_list) == 2);
		app.row(1, "course_list");
		// A professor account opens the professor variant of the course detail.
		assertTrue(fragment(app) instanceof CourseDetailProfessorFragment);
		assertEquals("Machine Learning", text(R.id.coursedetail_coursename));
		assertEquals("Sofía Navarro Blanco", text(R.id.coursedetail_professor_name));
	}

	@Test
	public void theProgramPickerOpensEachModuleWithTheChosenProgram() {
		app = loginScreen();
		logIn(app, "marta.lopez", "Student#3"); // two programs
		// Each pair holds a dashboard button id and the activity that the program picker should
		// open for it.
		Object[][] modules = {{"dash_schedule_btn", ScheduleGridActivity.class}, {"dash_historical_btn", HistoricalCoursesActivity.class},
				{"dash_finance_btn", FinanceActivity.class}, {"dash_tickets_btn", TicketActivity.class}, {"dash_certificates_btn", CertificateActivity.class}};
		for (Object[] module : modules) {
			app.tapId((String) module[0]);
			// This student has two programs, so the picker lists two rows and row 1 is chosen.
			assertEquals(2, count(app, R.id.program_list));
			app.row(1, "program_list");
			assertEquals(module[1], app.current().getClass());
			// The chosen program travels in a serializable HashMap extra; its key ends with the
			// program id, P-MDS here.
			HashMap<?, ?> content = (HashMap<?, ?>) app.current().getIntent().getSerializableExtra("com.melralor.content");
			assertEquals("P-MDS", content.get("programId"));
			assertEquals("MDS-2021", content.get("titlePlan"));
			assertEquals("com.melralor.dashStudent-P-MDS", content.get("com.melralor.key"));
			while (!(app.current() instanceof HomeActivity)) app.back();
		}
	}

	/** Logs in and opens My courses, once its list has come. */
	public static AppDriver openCourses(String user, String password) {
		AppDriver app = loginScreen();
		logIn(app, user, password);
		app.tapId("dash_course_btn");
		// Waits until the course screen is in front and its list has at least one row, so callers
		// can tap rows straight away.
		app.until(() -> app.current() instanceof CourseActivity && count(app, R.id.course_list) > 0);
		return app;
	}

	/** Logs in and opens the course in that row of My courses. */
	public static AppDriver openCourse(String user, String password, int row) {
		AppDriver app = openCourses(user, password);
		app.row(row, "course_list");
		return app;
	}

	/**
	 * Returns -1 when the current activity has no such list, so a wait keeps polling while another
	 * screen is in front.
	 */
	public static int count(AppDriver app, int listId) {
		ListView list = (ListView) app.current().findViewById(listId);
		return list == null ? -1 : list.getCount();
	}

	/** The text of a view in a row of a list, as the list draws it. */
	public static String text(AppDriver app, int listId, int row, int textId) {
		// Builds the row through the adapter with no convertView, so rows below the screen can be
		// read as well.
		ListView list = (ListView) app.current().findViewById(listId);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(textId)).getText().toString();
	}

	/**
	 * Reads a text view of the current screen by id; it uses the app field, so it only works after
	 * a test has set app.
	 */
	private String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}
}
