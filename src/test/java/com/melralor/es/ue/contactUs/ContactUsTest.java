/*
 * Logs in as a professor, opens Contact us and taps one row of each kind: for phone and e-mail it
 * reads from describe the intent that leaves the app, and for the ticket it checks the screen now
 * in front.
 */
package com.melralor.es.ue.contactUs;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertTrue;

import com.melralor.es.ue.contactUs.model.ContactUsModel;
import com.melralor.es.ue.tickets.TicketActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contact us: a phone row dials, an e-mail row opens the chooser and a ticket row opens the tickets.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void eachRowContactsItsWay() {
		app = loginScreen();
		logIn(app, "javier.ruiz", "Professor#1");
		// Clears contact rows cached by an earlier test.
		ContactUsModel.getInstance().removeModel();
		app.tapId("dash_contact_us_btn");
		app.until(() -> app.describe().contains("Open a support ticket"));
		app.tapText("+34 912 11 56 00");
		// Dialling leaves the app with ACTION_DIAL and the number as a tel URI.
		assertTrue(app.describe().contains("leaves app: android.intent.action.DIAL tel:+34 912 11 56 00"));
		app.tapText("students@university.example");
		// E-mail goes through a chooser around ACTION_SEND, with the address in EXTRA_EMAIL.
		assertTrue(app.describe().contains("leaves app: chooser for android.intent.action.SEND type text/plain {android.intent.extra.EMAIL=students@university.example}"));
		app.tapText("Open a support ticket");
		// The ticket row stays inside the app and opens its tickets screen.
		assertTrue(app.current() instanceof TicketActivity);
	}
}
