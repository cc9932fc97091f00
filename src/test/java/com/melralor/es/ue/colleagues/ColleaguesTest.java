/*
 * Logs in as an alumna, denies location so that opening colleagues has to ask for it, then grants
 * it and feeds the result back to the dashboard, which opens the colleagues map. Pins are checked
 * through the coordinates describe lists; tapping one shows the classmate and leads to that
 * person's profile in the directory.
 */
package com.melralor.es.ue.colleagues;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.melralor.es.ue.colleagues.model.ColleaguesModel;
import com.melralor.es.ue.directory.DirectoryActivity;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Colleagues in the world: the location permission, a pin per classmate, and from a pin the colleague's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aClassmatesPinLeadsToTheirProfile() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		// Clears colleagues cached by an earlier test.
		ColleaguesModel.getInstance().removeModel();
		String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		// Denied first so that the tap has to request the permissions.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
		app.tapId("dash_nearby_btn");
		Activity home = app.current();
		assertTrue(home instanceof HomeActivity);
		// The request is made from HomeActivity, which stays in front until the result comes back.
		PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertArrayEquals(location, asked.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
		// Robolectric does not answer permission requests itself, so the result is delivered by
		// hand with the request's own code.
		home.onRequestPermissionsResult(asked.requestCode, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		app.until(() -> app.current() instanceof ColleaguesActivity);

		String map = app.describe();
		assertTrue(map, map.contains("51.5072, -0.1276") && map.contains("19.4326, -99.1332"));
		// Only classmates from her program get a pin.
		assertFalse(map, map.contains("40.4457, -3.8132")); // another program's alumnus
		app.tapText("51.5072, -0.1276");
		assertTrue(app.describe().contains("Financial analyst in London"));
		app.tapText("David Moreno Gil");
		app.tapText("View profile");
		// View profile leads to the directory screen.
		assertTrue(app.current() instanceof DirectoryActivity);
		String profile = app.describe();
		assertTrue(profile, profile.contains("David Moreno Gil") && profile.contains("Send message"));
	}
}
