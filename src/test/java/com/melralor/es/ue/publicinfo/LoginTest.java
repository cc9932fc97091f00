/*
 * Tests the login screen and provides the entry points other test classes share. loginScreen()
 * resets the app configuration and the support-login flag, then starts a fresh AppDriver on the
 * login screen. logIn() fills the form and waits for HomeActivity, while prefs() and fragment()
 * read the saved profile and the fragment shown in the main container. The tests cover each role's
 * dashboard, a refused password, checks made before any request, the how-to-login links, choosing
 * one of several profiles, and the slot order for an alumni user who is also staff. Every other
 * helper acts on the driver that loginScreen() returns.
 */
package com.melralor.es.ue.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.DashboardAlumniFragment;
import com.melralor.es.ue.home.DashboardProfessorFragment;
import com.melralor.es.ue.home.DashboardStudentFragment;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.home.LoginMultiprofileFragment;
import com.melralor.es.ue.support.SupportModel;
import com.melralor.start.AppDriver;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the login screen against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aStudentLandsOnTheStudentDashboard() {
		landsOn("lucia.martin", "Student#1", DashboardStudentFragment.class);
	}

	@Test
	public void aProfessorLandsOnTheProfessorDashboard() {
		landsOn("javier.ruiz", "Professor#1", DashboardProfessorFragment.class);
	}

	@Test
	public void anAlumniLandsOnTheAlumniDashboard() {
		landsOn("elena.sanz", "Alumni#1", DashboardAlumniFragment.class);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		app = loginScreen();
		fill(app, "lucia.martin", "wrong", true);
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("The username or the password is not correct.", ShadowToast.getTextOfLatestToast());
		// The failed login leaves the app on the public screen.
		assertTrue(app.current() instanceof PublicInfoActivity);
	}

	@Test
	public void emptyFieldsAndAnUntickedBoxAreStoppedWithoutARequest() {
		app = loginScreen();
		// Read from the app's own string resource, so the comparison holds in whatever language is
		// set.
		String fields = app.current().getString(R.string.login_alert_user_and_pass);
		fill(app, "", "", false);
		// With both fields empty and the box unticked, the fields alert is the one shown rather
		// than the disclaimer alert.
		assertEquals(fields, alert());
		app.tapText("OK");
		fill(app, "lucia.martin", "Student#1", false);
		// With the fields filled but the box unticked, the disclaimer alert shows instead.
		assertEquals(app.current().getString(R.string.login_disclaimer_alert), alert());
		app.tapText("OK");
		fill(app, "lucia.martin", " ", true); // ticked: the check in doLoginAction
		assertEquals(fields, alert());
		// Lets pending work run for 300 ms before checking that no progress dialog or toast
		// appeared.
		app.waitIdle(300);
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog); // no task started
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(app.current() instanceof PublicInfoActivity);
	}

	@Test
	public void howToLoginLinksOpenTheUrlsPages() {
		app = loginScreen();
		app.tapId("login_howtologin");
		assertTrue(fragment(app) instanceof HowToLoginFragment);
		// Each pair is a button id and the path expected after the site's base address.
		String[][] links = {{"howtologin_request_password_student", "recover-password/student"},
				{"howtologin_request_password_professor", "recover-password/professor"},
				{"howtologin_request_password_alumni", "recover-password/alumni"}, {"howtologin_request_email_btn", "recover-email"}};
		for (String[] link : links) {
			app.tapId(link[0]);
			assertTrue(app.current() instanceof MelralorWebView);
			assertEquals("https://university.example/" + link[1], app.current().getIntent().getStringExtra("melralor.KEY_URL"));
			// Back returns to the how-to-login fragment for the next link.
			app.back();
		}
		app.tapId("howtologin_login_btn");
		assertTrue(fragment(app) instanceof LoginFragment);
	}

	@Test
	public void aUserWithSeveralRolesChoosesAProfile() {
		app = loginScreen();
		logIn(app, "carlos.vega", "Multi#1");
		assertTrue(fragment(app) instanceof LoginMultiprofileFragment);
		app.tapId("multiprofile_btn3"); // student, professor, alumni
		app.until(() -> fragment(app) instanceof DashboardAlumniFragment);
		// The chosen profile is saved in shared preferences by its name and its role id, which is
		// 3 for alumni here.
		assertEquals("alumni", prefs().getString("profile", null));
		assertEquals("3", prefs().getString("roleId", null));
	}

	@Test
	public void anAlumniWhoIsAlsoStaffFindsAlumniInTheFirstSlot() throws Exception {
		app = loginScreen();
		// Giving the user at index 4 an empty staff role list turns that account into a multi-role
		// user.
		app.server().data().getJSONArray("users").getJSONObject(4).getJSONObject("roles").put("staff", new JSONArray()); // elena.sanz
		logIn(app, "elena.sanz", "Alumni#1");
		app.tapId("multiprofile_btn1"); // staff shows only to a support log-in
		app.until(() -> fragment(app) instanceof DashboardAlumniFragment);
	}

	private void landsOn(String user, String password, Class<?> dashboard) {
		app = loginScreen();
		logIn(app, user, password);
		assertEquals(dashboard, fragment(app).getClass());
	}

	/**
	 * Starts the app on a first run and opens the login screen from the welcome tour. The statics that
	 * other tests in this JVM may have changed (the support configuration) are set back first.
	 */
	public static AppDriver loginScreen() {
		// Removing and then setting the app module reloads its configuration from app_config.json.
		ModulesModel.getInstance().removeConfigModule("app");
		ModulesModel.getInstance().setConfigModule("app", "app_config.json");
		// The dummy-login flag is static, so it is cleared here and logins take the normal path.
		SupportModel.getInstance().setIsDummyLogin(false);
		AppDriver app = new AppDriver();
		app.start();
		// A fresh start shows the welcome tour first, and its login button leads to the login
		// screen.
		app.until(() -> app.current() instanceof WelcomeActivity);
		app.tapId("welcome_to_login");
		return app;
	}

	/** Logs in from the login screen and waits for the home screen. */
	public static void logIn(AppDriver app, String user, String password) {
		fill(app, user, password, true);
		// Waits only for HomeActivity; the dashboard or the multi-profile chooser then sits inside
		// it as a fragment.
		app.until(() -> app.current() instanceof HomeActivity);
	}

	private static void fill(AppDriver app, String user, String password, boolean tick) {
		app.type("username_edit_text", user);
		app.type("password_edit_text", password);
		// The box is a toggle, so two ticked fills on the same screen would leave it unticked.
		if (tick) app.tapId("privacytoggle");
		app.tapId("login_btn");
	}

	public static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and the file name is the app's package name.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.es.ue", 0);
	}

	public static Fragment fragment(AppDriver app) {
		// The cast requires the current screen to be a FragmentActivity, and the result is null if
		// main_container holds no fragment.
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown or the latest one is closed, so a test can
		// tell a new alert from one already dismissed.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}
}
