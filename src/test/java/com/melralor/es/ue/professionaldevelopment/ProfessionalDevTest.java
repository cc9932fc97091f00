/*
 * Logs in as an alumni user, opens the professional development list and checks the two ways a row
 * can respond. One row shows an alert with a title and a message. Another opens
 * MelralorWebViewTitle with its page address and title in the intent extras. rows() returns -1
 * until the list view exists, so the wait keeps polling until all four rows have loaded.
 */
package com.melralor.es.ue.professionaldevelopment;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.melralor.es.ue.R;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The alumni's professional development list, against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalDevTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void anAlertRowShowsItsDialogAndTheOthersOpenTheirPage() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		app.tapId("dash_jobseek_btn");
		app.until(() -> rows() == 4);
		app.row(2);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The test reads the dialog right after the tap, with no wait in between.
		assertTrue(alert.isShowing());
		assertEquals("Personal career advice", shadowOf(alert).getTitle().toString());
		assertEquals("Book a session with a career advisor by writing to careers@university.example.", shadowOf(alert).getMessage().toString());
		// The dialog is closed before the next row is tapped.
		app.tapText("OK");
		app.row(3);
		assertTrue(app.current() instanceof MelralorWebViewTitle);
		assertEquals("https://careers.university.example/mentoring", app.current().getIntent().getStringExtra(MelralorWebViewTitle.KEY_URL));
		assertEquals("Mentoring programme", app.current().getIntent().getStringExtra(MelralorWebViewTitle.KEY_TITLE));
	}

	private int rows() {
		ListView list = (ListView) app.current().findViewById(R.id.professionaldev_list);
		return list == null ? -1 : list.getAdapter().getCount();
	}
}
