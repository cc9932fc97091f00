/*
 * A Robolectric test of logging out from the settings. After the confirmation, the public screen
 * shows its mini dashboard, the stored profile goes back to public with the login flag cleared,
 * and the device's registration disappears from the server's data.
 */
package com.melralor.settings;

import static com.melralor.es.ue.publicinfo.LoginTest.fragment;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static com.melralor.es.ue.publicinfo.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melralor.es.ue.publicinfo.MiniDashFragment;
import com.melralor.es.ue.publicinfo.PublicInfoActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging out from the settings returns result 100 to the dashboard, which opens the public screen; the device's push
 * registration is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void logOutAfterConfirmingGoesToThePublicScreen() {
		app = loginScreen();
		logIn(app, "javier.ruiz", "Professor#1");
		app.tapId("dash_settings_btn");
		app.tapId("settings_logout_button");
		assertTrue(app.describe().contains("Do you want to log out?"));
		app.tapText("Yes");
		// The screen is read right after the tap, since the settle inside the tap has already
		// followed the activities that finished and started.
		assertTrue(app.current() instanceof PublicInfoActivity);
		assertTrue(fragment(app) instanceof MiniDashFragment);
		assertEquals("public", prefs().getString("profile", null));
		assertFalse(prefs().getBoolean("login", false));
		// The registration removal can reach the server after the tap returns, so the test polls
		// the server's data until the device's entry is gone.
		app.until(() -> !app.server().data().optJSONObject("deviceRegistrations").has("NC2001")); // no more pushes to this device
	}
}
