/*
 * Checks the alumni directory: the search form's alerts for input that is missing or too short,
 * the results list, a person's detail with an invite, a result whose course list begins with null,
 * and a session the server rejects. Each test logs in as the alumni account through logInAsAlumni,
 * which also clears the cached directory model. search() taps the button and then either checks an
 * alert or waits for results. Some tests edit the server's directory data before they open the
 * screen.
 */
package com.melralor.es.ue.directory;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.text;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static com.melralor.es.ue.publicinfo.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryModel;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The alumni directory: its search rules, the results, a person's detail and an invitation; and the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aSearchFindsAPersonWhoIsInvited() {
		logInAsAlumni();
		app.tapId("dash_directory_btn");
		app.until(() -> app.current() instanceof DirectoryActivity);
		app.type("directory_filter_search_text", "Luis");
		search(R.string.directory_alert_selection); // a name alone
		app.tapId("directory_filter_career");
		app.tapText("Bachelor's Degree in Computer Engineering");
		app.tapId("directory_filter_generation");
		app.row(18); // the picker's 2012, below "Any"
		app.type("directory_filter_search_text", "");
		search(0); // career and generation need no name
		assertEquals("Carlos Vega Prieto", text(app, R.id.directory_result_list, 0, R.id.directory_result_name));
		assertEquals("Irene Gómez Prado", text(app, R.id.directory_result_list, 1, R.id.directory_result_name));
		// Back leaves the results and returns to the filter form.
		app.back();

		// Clears the filters chosen above before the second search.
		app.menu("#menu_directory_clear");
		app.tapId("directory_filter_career");
		app.tapText("Bachelor's Degree in Business Administration");
		app.type("directory_filter_search_text", "Lu");
		// Two letters with a career selected give the length alert, while four letters pass.
		search(R.string.directory_alert_length);
		app.type("directory_filter_search_text", "Luis");
		search(0);
		assertEquals(1, count(app, R.id.directory_result_list));
		app.row(0, "directory_result_list");
		assertTrue(app.describe().contains("Faculty of Social Sciences"));
		app.tapText("Invite");
		// The answer to the invite arrives as a toast that names the person.
		app.until(() -> "An invitation has been sent to Luis Fernández Castro.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPersonWhoseFirstCourseIsMissingIsListed() throws Exception {
		logInAsAlumni();
		// Edits the first directory entry before the screen loads it: its courses become JSON null
		// followed by its former first course, and the person must still be listed.
		JSONObject luis = app.server().data().getJSONArray("directory").getJSONObject(0);
		luis.put("courses", new JSONArray().put(JSONObject.NULL).put(luis.getJSONArray("courses").get(0)));
		app.tapId("dash_directory_btn");
		app.until(() -> app.current() instanceof DirectoryActivity);
		app.tapId("directory_filter_career");
		app.tapText("Bachelor's Degree in Business Administration");
		app.type("directory_filter_search_text", "Luis");
		search(0);
		assertEquals("Luis Fernández Castro", text(app, R.id.directory_result_list, 0, R.id.directory_result_name));
	}

	@Test
	public void theServersRefusalIsShown() {
		logInAsAlumni();
		// Overwriting the stored user number and id with values the server refuses makes the
		// directory request fail.
		prefs().edit().putString("userNC", "NC0000").putString("userId", "u0000").commit();
		app.tapId("dash_directory_btn");
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Your session is not valid. Please log in again.", ShadowToast.getTextOfLatestToast());
		// The refusal appears as a toast, and the app stays on the home screen instead of opening
		// the directory.
		assertTrue(app.current() instanceof HomeActivity);
	}

	private void logInAsAlumni() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		// Dropping the cache makes the results come from the server, including any data a test has
		// edited.
		DirectoryModel.getInstance().removeModel();
	}

	/** Taps Search: with an alert's text, checks and closes the alert; with 0, waits for the results. */
	private void search(int alert) {
		app.tapId("directory_search_btn");
		if (alert != 0) {
			// The expected message is resolved from the string resource in the current activity,
			// and OK then closes the alert.
			assertEquals(app.current().getString(alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			app.tapText("OK");
		} else {
			// Success here means at least one result row, so a search with no results would not
			// satisfy this wait.
			app.until(() -> count(app, R.id.directory_result_list) > 0);
		}
	}
}
