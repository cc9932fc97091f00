/*
 * Opens service lists, either as a logged-in alumni user or through the public mini dashboard, and
 * checks their rows, the screens a row opens and how a failed or interrupted load recovers.
 * ServicesModel is cleared each time so the lists come from the server named by the mashup.server
 * property. One test points that property at an unused port and back to app.server().baseUrl().
 * rows returns -1 until the list is shown, so until conditions keep waiting.
 */
package com.melralor.es.ue.services;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.CampusActivity;
import com.melralor.es.ue.publicinfo.WelcomeActivity;
import com.melralor.es.ue.services.model.ServicesModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The list screen of services, about us, scholarships (and open days, see NewsTest), against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop(); // the next start points mashup.server at its own stand-in
	}

	@Test
	public void alumniServicesOpenTheirPagesAndTheCampusList() {
		logInAsAlumni();
		app.tapId("dash_services_btn");
		app.until(() -> rows() == 4);
		app.row(1);
		assertTrue(app.current() instanceof MelralorWebView);
		assertEquals("https://library.university.example/alumni", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
		assertEquals("Library", app.current().getIntent().getStringExtra("melralor.KEY_TITLE")); // its header name
		app.back();
		app.row(3); // type campus
		assertTrue(app.current() instanceof CampusActivity);
	}

	@Test
	public void thePublicAboutUsAndScholarshipsListTheirOwnClients() {
		app = loginScreen();
		// Cleared after the driver is created and before leaving the login screen, so both public
		// lists load from the server.
		ServicesModel.getInstance().removeModel();
		// Back from the login screen leads to the welcome tour, and from there to the mini
		// dashboard.
		app.back();
		app.until(() -> app.current() instanceof WelcomeActivity);
		app.tapId("welcome_mini_dash");
		app.tapId("minidash_aboutus");
		app.until(() -> rows() == 3);
		assertEquals("About us", app.current().getTitle().toString());
		assertEquals("Who we are", name(0));
		app.back();
		app.tapId("minidash_scholarships");
		app.until(() -> rows() == 3);
		assertEquals("Excellence scholarships", name(0));
		app.row(1);
		// Row 1 of the scholarships list opens the web view with that entry's page.
		assertEquals("https://www.university.example/scholarships/sports", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}

	@Test
	public void aListThatFailedToLoadLoadsWhenOpenedAgain() {
		logInAsAlumni();
		System.setProperty("mashup.server", "http://127.0.0.1:1"); // nothing listens there
		app.tapId("dash_services_btn");
		// Waits for the refresh spinner to stop, which ends the failed request; the shown list
		// then has 0 rows, not -1.
		app.until(() -> !ServicesListFragment.mSwipeRefreshLayout.isRefreshing());
		assertEquals(0, rows());
		app.back();
		// Once the address is restored, opening the list again must load its 4 rows instead of
		// keeping the empty result.
		System.setProperty("mashup.server", app.server().baseUrl());
		app.tapId("dash_services_btn");
		app.until(() -> rows() == 4);
	}

	@Test
	public void aRefreshFlagSavedByAnEndedProcessDoesNotStopTheLoad() {
		logInAsAlumni();
		ServicesModel.getInstance().getLastUpdate("com.melralor.alumni"); // the entry of a list never loaded
		ServicesModel.getInstance().setLastRefresh("com.melralor.alumni", true); // saved while its request ran, then the process was killed
		// persistData saves the refresh flag so the dashboard button finds it as stored state; the
		// list must still load all 4 rows.
		ServicesModel.getInstance().persistData();
		app.tapId("dash_services_btn");
		app.until(() -> rows() == 4);
	}

	private void logInAsAlumni() {
		app = loginScreen();
		ServicesModel.getInstance().removeModel();
		logIn(app, "elena.sanz", "Alumni#1");
	}

	private int rows() {
		ListView list = (ListView) app.current().findViewById(R.id.services_list);
		// Returns -1 while the list is missing or not shown, so a count is read only once it is on
		// screen.
		return list == null || !list.isShown() ? -1 : list.getAdapter().getCount();
	}

	private String name(int row) {
		// Reads the item from the adapter, which must be a ServicesAdapter, and returns its name.
		return ((ServicesAdapter) ((ListView) app.current().findViewById(R.id.services_list)).getAdapter()).getItem(row).getName();
	}
}
