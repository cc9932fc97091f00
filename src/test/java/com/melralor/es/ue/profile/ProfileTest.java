/*
 * Covers the student's profile screen: loading, editing and saving with the result checked in the
 * server data, a refused save, switching location sharing on and off, and the landscape layout.
 * openProfile() resets the ProfileModel singleton and the screen's static visibility flag, logs
 * in, opens the profile, closes its notice and waits for loading to finish. edit() then waits for
 * the Save item before any field is changed. stored() reads the profile straight from the server
 * data, so assertions see what was sent, not what the screen shows.
 */
package com.melralor.es.ue.profile;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.appcore.core.MelralorApplication;
import com.melralor.es.ue.R;
import com.melralor.es.ue.profile.model.ProfileModel;
import com.melralor.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A student's profile: stored first, then refreshed; edited and sent; shared location; turned sideways.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private AppDriver app;

	@After
	public void stop() {
		// SETTINGS_LANG is a static shared by every test in the JVM, so it is set back here even
		// when a test fails midway.
		MelralorApplication.SETTINGS_LANG = "en";
		app.stop();
	}

	@Test
	public void aStudentSendsHerEditsAndTheNextLoadShowsThem() {
		MelralorApplication.SETTINGS_LANG = "es"; // the pick lists come in the app's language
		openProfile();
		edit();
		app.type("profile_phone", "600111222");
		app.type("profile_town", "Toledo");
		app.type("profile_floor", "3B");
		app.tapId("profile_country");
		app.row(1); // Francia: the province becomes "Extranjero"
		app.tapId("profile_vial");
		// Position 1 of the street-type list, which is stored as vialId AV.
		app.row(1);
		app.menu("Save");
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
		JSONObject kept = stored();
		// The eight fields are joined with "|" so that one assertion checks them all. countryId is
		// stored as "F" followed by two spaces, and choosing a foreign country sets provinceId 99.
		assertEquals("600111222|Toledo|3B|F  |Francia|99|Extranjero|AV", kept.optString("phone") + "|" + kept.optString("town") + "|"
				+ kept.optString("floor") + "|" + kept.optString("countryId") + "|" + kept.optString("country") + "|"
				+ kept.optString("provinceId") + "|" + kept.optString("province") + "|" + kept.optString("vialId"));
		ProfileModel.getInstance().removeModel(); // the next opening asks the stand-in
		app.back();
		app.tapId("dash_profile_btn");
		// Waits on the phone text, because the screen appears before the reloaded profile arrives.
		app.until(() -> app.current() instanceof ProfileActivity && "600111222".equals(text(R.id.profile_phone)));
		assertEquals("Toledo", text(R.id.profile_town));
		assertEquals("Francia", text(R.id.profile_country));
	}

	@Test
	public void aRefusedUpdateShowsTheMessageAndPutsTheFieldsBack() {
		openProfile();
		edit();
		app.type("profile_email", "no-address");
		app.type("profile_phone", "999");
		app.menu("Save");
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("The e-mail address is not valid.", ShadowToast.getTextOfLatestToast());
		// After the refusal the phone field shows the stored number again, not the typed 999.
		assertEquals("+34 611 200 301", text(R.id.profile_phone));
	}

	@Test
	public void sharingTheLocationSendsTheDevicesPositionAndStopsAgain() {
		openProfile();
		app.tapId("profile_share_location");
		// The first tap stores "T" with the device's latitude, and the second tap stores "F".
		app.until(() -> "T".equals(stored().optString("amISharingMyLocation")));
		// The latitude is compared with a tolerance of 1e-6.
		assertEquals(40.4168, stored().optDouble("lat"), 1e-6);
		app.tapId("profile_share_location");
		app.until(() -> "F".equals(stored().optString("amISharingMyLocation")));
		assertFalse(((CheckBox) app.current().findViewById(R.id.profile_share_location)).isChecked());
	}

	@Test
	public void turnedSidewaysItShowsTheBarcode() {
		openProfile();
		app.rotate();
		// The landscape layout has a barcode view and hides the action bar.
		assertNotNull(app.current().findViewById(R.id.profile_barcode));
		assertFalse(((AppCompatActivity) app.current()).getSupportActionBar().isShowing());
	}

	/** Logs in as a student and opens her profile, past its one-time notice. */
	private void openProfile() {
		ProfileModel.getInstance().removeModel();
		ProfileActivity.isVisible = false; // an earlier test's screen was never paused
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		app.tapId("dash_profile_btn");
		app.until(() -> app.current() instanceof ProfileActivity);
		app.tapText("OK");
		// no loading dialog (the dashboard's, then the refresh's) and the profile has come
		app.until(() -> !app.describe().contains("dialog:") && app.current().findViewById(R.id.profile_share_location).isShown());
	}

	/** Edit: the send item shows once the pick lists have come. */
	private void edit() {
		app.menu("Edit");
		// app.describe() lists the screen's parts, with each menu item shown as "menu: " followed
		// by its title.
		app.until(() -> app.describe().contains("menu: Save"));
	}

	private String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	/** The student's profile as the stand-in keeps it. */
	private JSONObject stored() {
		JSONArray users = app.server().data().optJSONArray("users");
		// Returns the profile of the first user whose userId matches the student's. The loop has
		// no upper bound and ends only on that match.
		for (int i = 0; ; i++) {
			if ("u1001".equals(users.optJSONObject(i).optString("userId"))) return users.optJSONObject(i).optJSONObject("profile");
		}
	}
}
