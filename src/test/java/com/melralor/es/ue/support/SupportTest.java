/*
 * Logs in a support user, chooses the support profile and opens another user's session from the
 * support screen by username. The first test checks that the student's userNC is stored in
 * preferences. It then logs out, expects the staff profile and NC5001 back with isDummyLogin
 * false, and switches to the professor profile. The second test expects the server's message as a
 * toast while the support screen stays open.
 */
package com.melralor.es.ue.support;

import static com.melralor.es.ue.publicinfo.LoginTest.fragment;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static com.melralor.es.ue.publicinfo.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melralor.es.ue.home.DashboardProfessorFragment;
import com.melralor.es.ue.home.DashboardStudentFragment;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Support staff log in as another user by username and come back to their own session on log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void staffLogInAsAStudentAndLogOutBackToTheStaffSession() {
		staffScreen();
		app.type("username", "lucia.martin");
		app.tapId("login_btn");
		app.until(() -> fragment(app) instanceof DashboardStudentFragment);
		// NC1001 in preferences shows that the student's session has replaced the staff one.
		assertEquals("NC1001", prefs().getString("userNC", null));
		app.tapId("dash_settings_btn");
		app.tapId("settings_logout_button");
		// Confirming log-out ends only the borrowed session, so the app must return to
		// SupportActivity.
		app.tapText("Yes");
		app.until(() -> app.current() instanceof SupportActivity);
		assertEquals("staff", prefs().getString("profile", null));
		assertEquals("NC5001", prefs().getString("userNC", null));
		assertFalse(SupportModel.getInstance().isDummyLogin());
		app.tapId("support_change_profile");
		app.tapId("multiprofile_btn1"); // professor
		app.until(() -> fragment(app) instanceof DashboardProfessorFragment);
	}

	@Test
	public void anUnknownUsernameIsRefusedWithTheServersMessage() {
		staffScreen();
		app.type("username", "nobody.here");
		app.tapId("login_btn");
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("There is no user with that username.", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof SupportActivity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
	}

	private void staffScreen() {
		app = loginScreen();
		logIn(app, "sofia.navarro", "Support#1");
		app.tapId("multiprofile_btn2"); // support staff
		app.until(() -> app.current() instanceof SupportActivity);
	}
}
