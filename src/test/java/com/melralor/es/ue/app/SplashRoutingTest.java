/*
 * Starts the app as the launcher does and checks where the splash screen routes it: the welcome
 * tour on a first start, the public mini dashboard once firstTime is false, and the stored
 * profile's dashboard after a login. The session lives in the app's private SharedPreferences,
 * which the tests write directly or fill by logging in. waitFor polls until the expected screen is
 * in front and then requires its exact class.
 */
package com.melralor.es.ue.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.melralor.es.ue.R;
import com.melralor.es.ue.home.DashboardProfessorFragment;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.publicinfo.MiniDashFragment;
import com.melralor.es.ue.publicinfo.PublicInfoActivity;
import com.melralor.es.ue.publicinfo.WelcomeActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash screen, started as Android starts the app, routes by the stored session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SplashRoutingTest {
	/**
	 * Made per test instance; the login test stops this driver and replaces it to simulate a
	 * relaunch.
	 */
	private AppDriver app = new AppDriver();
	/**
	 * The preferences file the splash routes by, so writes here steer where it goes.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.es.ue", Context.MODE_PRIVATE);

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aFirstStartShowsTheWelcomeTour() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MelralorApp);
		// start returns the first activity, which must be the splash before it routes on.
		assertTrue(app.start() instanceof SplashScreen);
		waitFor(WelcomeActivity.class);
	}

	@Test
	public void aLaterStartShowsThePublicMiniDashboard() {
		// commit writes synchronously, so the flag is stored before the app starts.
		prefs.edit().putBoolean("firstTime", false).commit();
		app.start();
		waitFor(PublicInfoActivity.class);
		assertTrue(fragment() instanceof MiniDashFragment);
	}

	@Test
	public void aLoggedInUserGoesStraightToTheDashboardOfTheStoredProfile() {
		app.start();
		waitFor(WelcomeActivity.class);
		app.tapId("welcome_to_login");
		app.type("username_edit_text", "javier.ruiz");
		app.type("password_edit_text", "Professor#1");
		app.tapId("privacytoggle");
		app.tapId("login_btn");
		waitFor(HomeActivity.class);
		app.stop();
		// The preferences survive the restart, so the login stored above decides this start.
		app = new AppDriver(); // the app starts again from the launcher
		assertTrue(app.start() instanceof SplashScreen);
		waitFor(HomeActivity.class);
		assertTrue(fragment() instanceof DashboardProfessorFragment);
	}

	private void waitFor(Class<?> screen) {
		app.until(() -> screen.isInstance(app.current()));
		// isInstance also accepts subclasses; this assert rejects them.
		assertEquals(screen, app.current().getClass());
	}

	private Object fragment() {
		// Both routed screens host their fragment in main_container.
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}
}
