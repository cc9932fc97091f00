/*
 * Drives the app from the login screen through the dashboard's record button and the program
 * picker into HistoricalCoursesActivity. It checks one program's subject rows, credit totals,
 * activities tab and help link, and another program's empty state. open() assigns the shared app
 * field, which stop() shuts down after each test. The count, row and text helpers read whatever
 * screen app.current() holds when they are called.
 */
package com.melralor.es.ue.historicalcourses;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.historicalcourses.model.HistoricalCoursesModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The academic record of a program, from the program picker: subjects, credits, activities and help.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoricalTest {

	private AppDriver app;

	@Before
	public void clearCache() {
		// The model is a singleton that lives on between tests in the same JVM. Clearing it before
		// each test makes the record load from the server data, not from a copy kept by an earlier
		// test.
		HistoricalCoursesModel.getInstance().removeModel();
	}

	@After
	public void stop() {
		// JUnit makes a new instance for each test, so app is still null here if open() failed
		// before loginScreen() returned.
		app.stop();
	}

	@Test
	public void theRecordShowsSubjectsCreditsActivitiesAndHelp() {
		open("lucia.martin", "Student#1", 0);
		// count() returns -1 while the list view is not on screen, so the wait keeps polling until
		// all four rows are there.
		app.until(() -> count() == 4);
		// The row is built through the adapter, so the check reads the bound values even if that
		// row is not laid out.
		View calculus = row(1);
		assertEquals("Calculus", text(calculus, R.id.historicalcourses_name));
		assertEquals("2024/2025", text(calculus, R.id.historicalcourses_period_year));
		assertEquals("Credits: 6", text(calculus, R.id.historicalcourses_credits));
		assertEquals("Type: Basic", text(calculus, R.id.historicalcourses_type));
		assertEquals("Group: A", text(calculus, R.id.historicalcourses_group));
		// The four texts are joined with single spaces, and the double space means the third grade
		// is empty: "4.1" + " " + "6.3" + " " + "" + " " + "2".
		assertEquals("4.1 6.3  2", text(calculus, R.id.historicalcourses_grade1) + " " + text(calculus, R.id.historicalcourses_grade2)
				+ " " + text(calculus, R.id.historicalcourses_grade3) + " " + text(calculus, R.id.historicalcourses_spent));

		app.tapText("Credits");
		// A null row searches the whole window, because the credit totals are not list rows.
		// Waiting on the total first gives the other fields time to fill.
		app.until(() -> "120".equals(text(null, R.id.historicalcourses_credits_mandatory_total)));
		assertEquals("12 54 54", text(null, R.id.historicalcourses_credits_mandatory_enrolled) + " "
				+ text(null, R.id.historicalcourses_credits_mandatory_pending) + " " + text(null, R.id.historicalcourses_credits_mandatory_approved));
		assertEquals("5", text(null, R.id.historicalcourses_credits_free_approved));

		app.tapText("Activities");
		// The activities tab reuses the same list view, so count() now counts activities.
		app.until(() -> count() == 2);
		assertEquals("Volunteering programme", text(row(1), R.id.historicalcourses_activity_name));
		assertEquals("Credits: 3", text(row(1), R.id.historicalcourses_activity_credits));

		app.menu("#menu_historical_courses_link");
		app.until(() -> app.current() instanceof MelralorWebView);
		// The help item opens the web view screen with the page address in the melralor.KEY_URL
		// extra.
		assertEquals("https://university.example/academic-record-help?lang=en", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}

	@Test
	public void aProgramWithoutARecordInTheAppSaysSo() {
		open("marta.lopez", "Student#3", 1); // the master's degree
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The academic record of this program is not available in the app.", shadowOf(alert).getMessage().toString());
		// Along with the alert, the list stays empty and its empty view is shown.
		assertEquals(0, count());
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.historicalcourses_list_empty_view).getVisibility());
	}

	/**
	 * program is a row position in the program picker. This helper assigns app, so it must run
	 * before any other helper.
	 */
	private void open(String user, String password, int program) {
		app = loginScreen();
		logIn(app, user, password);
		app.tapId("dash_historical_btn");
		app.until(() -> app.current() instanceof ProgramListActivity);
		app.row(program, "program_list");
		app.until(() -> app.current() instanceof HistoricalCoursesActivity);
	}

	private int count() {
		ListView list = (ListView) app.current().findViewById(R.id.historicalcourses_list_view);
		// -1 means there is no list on this screen, which keeps it apart from an empty list's 0.
		return list == null ? -1 : list.getCount();
	}

	private View row(int position) {
		ListView list = (ListView) app.current().findViewById(R.id.historicalcourses_list_view);
		// getView with a null convertView inflates a fresh row on each call, so repeated calls
		// give separate views with the same data.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		// A missing view gives null, which assertEquals reports as a mismatch rather than a crash.
		TextView view = (TextView) (row != null ? row : app.current().getWindow().getDecorView()).findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
