/*
 * Robolectric tests of a logged-in user's settings. They cover a notification choice saved through
 * the menu and read back on reopening, a save the server refuses for an ended session, a
 * professor's about, help and privacy pages, and a user with several roles who switches profile.
 * openNotifications logs in and opens the notification categories, and check reads one category's
 * box by row.
 */
package com.melralor.settings;

import static com.melralor.es.ue.publicinfo.LoginTest.fragment;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static com.melralor.es.ue.publicinfo.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.home.DashboardAlumniFragment;
import com.melralor.es.ue.home.DashboardProfessorFragment;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings of a logged-in user: notification categories, about us, help, privacy and the change of profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aSavedChoiceOfNotificationsComesBackOnTheNextLoad() {
		openNotifications("javier.ruiz", "Professor#1");
		// The second category starts checked, so tapping its box unchecks it.
		assertTrue(check(1).isChecked());
		app.tapId("settings_notification_check", 1); // News and events
		app.menu("#menu_settings_select");
		// The save answers from the server, so the test waits for a toast before reading its text.
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Your changes have been saved.", ShadowToast.getTextOfLatestToast());
		app.back();
		app.tapText("Notifications");
		// Going back and opening Notifications again reloads the categories, so the boxes now show
		// what was saved.
		app.until(() -> fragment(app) instanceof SettingsNotificationsFragment);
		assertFalse(check(1).isChecked());
		assertTrue(check(0).isChecked());
	}

	@Test
	public void aRefusedSaveShowsTheServersMessage() {
		openNotifications("javier.ruiz", "Professor#1");
		prefs().edit().putString("userNC", "NC-ENDED").commit(); // the session has ended on the server
		// With the stored session replaced, the save is refused, and the toast carries the
		// server's message.
		app.menu("#menu_settings_select");
		app.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Your session is not valid. Please log in again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutHelpAndPrivacyShowTheirPages() {
		app = loginScreen();
		logIn(app, "javier.ruiz", "Professor#1");
		app.tapId("dash_settings_btn");
		assertFalse(app.describe().contains("Change profile")); // one role only
		app.tapText("About us");
		assertTrue(app.describe().contains("Version 1.0"));
		app.back();
		app.tapText("Help");
		ListView cards = (ListView) app.current().findViewById(R.id.settings_help_list);
		StringBuilder titles = new StringBuilder();
		// Each help card is a Map with a title, and every title is followed by '|'; for example,
		// titles A and My courses give "A|My courses|", where "|My courses|" sits at index 1,
		// above 0.
		for (int i = 0; i < cards.getCount(); i++) titles.append(((java.util.Map<?, ?>) cards.getItemAtPosition(i)).get("title")).append('|');
		// For a professor, the help lists My courses after at least one other card, lists the
		// services card, and leaves out the alumni web card.
		assertTrue(titles.toString(), titles.indexOf("|My courses|") > 0 && titles.indexOf("UE services") > 0 && titles.indexOf("Alumni web") < 0);
		app.back();
		app.row(5, "settings_list"); // Privacy policy
		assertTrue(app.current() instanceof MelralorWebView);
		// The privacy page opens in the app's own web view, with its address passed in the
		// melralor.KEY_URL extra.
		assertEquals("https://university.example/privacy", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}

	@Test
	public void aUserWithSeveralRolesChangesProfile() {
		app = loginScreen();
		logIn(app, "carlos.vega", "Multi#1");
		// A user with several roles gets a profile chooser after login; its third button opens the
		// alumni dashboard.
		app.tapId("multiprofile_btn3");
		app.until(() -> fragment(app) instanceof DashboardAlumniFragment);
		app.tapId("dash_settings_btn");
		app.row(7, "settings_list"); // Change profile
		// Change profile shows the same chooser, and its second button switches to the professor
		// dashboard and stores that profile.
		app.tapId("multiprofile_btn2");
		app.until(() -> fragment(app) instanceof DashboardProfessorFragment);
		assertEquals("professor", prefs().getString("profile", null));
	}

	private void openNotifications(String user, String password) {
		app = loginScreen();
		logIn(app, user, password);
		app.tapId("dash_settings_btn");
		app.tapText("Notifications");
		app.until(() -> fragment(app) instanceof SettingsNotificationsFragment);
	}

	private CheckBox check(int row) {
		ListView list = (ListView) app.current().findViewById(R.id.settings_notif_list);
		// getChildAt counts only the rows laid out on screen, so row is a position among the
		// visible rows.
		return (CheckBox) list.getChildAt(row).findViewById(R.id.settings_notification_check);
	}
}
