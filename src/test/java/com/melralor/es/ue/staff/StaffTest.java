/*
 * Logs in an alumni user with StaffModel cleared and opens the staff list, waiting until it has 6
 * rows through CourseTest.count. One test follows a staff member's e-mail and LinkedIn links. The
 * other stores user ids that the server refuses, lets the load fail, puts valid ids back and
 * expects the full list.
 */
package com.melralor.es.ue.staff;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static com.melralor.es.ue.publicinfo.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.staff.model.StaffModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The staff list with its sections, a staff member's e-mail and LinkedIn page, and a reload after a failed one.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aStaffMemberCanBeMailedAndHisProfileSeen() {
		logInAsAlumni();
		openStaff();
		assertTrue(app.describe().contains("Career services"));
		app.tapText("Beatriz Ramos Cano");
		app.tapText("beatriz.ramos@university.example");
		String screen = app.describe();
		// The e-mail leaves the app through a send chooser that carries the address in the EMAIL
		// extra.
		assertTrue(screen, screen.contains("leaves app: chooser for android.intent.action.SEND type text/plain {android.intent.extra.EMAIL=beatriz.ramos@university.example}"));
		app.tapText("LinkedIn profile");
		assertTrue(app.current() instanceof MelralorWebView);
		assertEquals("https://www.linkedin.example/in/beatrizramos", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}

	@Test
	public void theListLoadsAgainAfterAFailedLoad() {
		logInAsAlumni();
		// The real userNC is saved so it can be put back after the refused load; userId is
		// restored later as the literal u3001.
		String userNC = prefs().getString("userNC", null);
		prefs().edit().putString("userNC", "NC0000").putString("userId", "u0000").commit(); // a session the server refuses
		app.tapId("dash_staff_btn");
		// The spinner stopping marks the end of the refused request.
		app.until(() -> !StaffListFragment.mSwipeRefreshLayout.isRefreshing());
		app.back();
		assertTrue(app.current() instanceof HomeActivity);
		prefs().edit().putString("userNC", userNC).putString("userId", "u3001").commit();
		// Opening the list again must load all 6 rows rather than keep the failed result.
		openStaff();
	}

	private void logInAsAlumni() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		StaffModel.getInstance().removeModel();
	}

	private void openStaff() {
		app.tapId("dash_staff_btn");
		app.until(() -> count(app, R.id.staff_list) == 6);
	}
}
