package com.melralor.es.ue.app;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static com.melralor.es.ue.publicinfo.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.publicinfo.PublicInfoActivity;
import com.melralor.start.AppDriver;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework repeats the login (DailyLoginImpl, authLoginLightClient) when the dashboard comes back
 * and the last one is older than the configured time.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyLoginTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void anAnswerRefreshesTheSession() throws Exception {
		due("Student#1");
		app.until(() -> prefs().getString("name", "").equals("Lucía Martín Gómez"));
		assertTrue(prefs().getLong("dailyLogin", 0) > 0);
		assertEquals("student", prefs().getString("profile", null));
	}

	@Test
	public void aRefusalResetsToThePublicScreenWithTheAlert() throws Exception {
		due("changed elsewhere"); // the password the server no longer takes
		app.until(() -> app.current() instanceof PublicInfoActivity);
		assertEquals("public", prefs().getString("profile", null));
		assertFalse(prefs().getBoolean("login", false));
		assertTrue(app.describe().contains(app.current().getString(R.string.daily_login_message)));
	}

	/** Logs a student in, then makes the daily login due while another screen is in front and goes back. */
	private void due(String password) throws Exception {
		Field running = ActivityMelralor.class.getDeclaredField("dailyLoginRunning"); // a run another test left
		running.setAccessible(true);
		running.set(null, false);
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		app.tapId("dash_social_btn");
		prefs().edit().putLong("dailyLogin", 0).putString("name", "stale").putString("password", password).commit();
		app.back();
	}
}
