/*
 * Checks the student's messages: the dashboard's unread badge, what reading a message does to that
 * badge and to the server data, and composing a message to participants picked in
 * ParticipantActivity until it shows in the Sent folder. openMessages() logs in, waits for the
 * badge to read 2 and opens the list, leaving app set for badge() and stop(). The count and text
 * helpers come from CourseTest and take the driver as an argument.
 */
package com.melralor.es.ue.messagebb;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.text;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.participant.ParticipantActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard's messages: the unread badge, reading a message, and a new message to participants.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBBTest {

	private AppDriver app;

	@Before
	public void clearCaches() {
		// Fresh instances are made only to reach removeModel, so each test starts without messages
		// or participants kept by an earlier one.
		new MessageBBActivity().removeModel();
		new ParticipantActivity().removeModel();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void readingAMessageMarksItReadAndLowersTheBadge() throws Exception {
		app = openMessages();
		assertEquals("Your SQL practice 2", text(app, R.id.messagebb_list, 0, android.R.id.text1));
		app.row(0, "messagebb_list");
		assertTrue(app.describe().contains("Your second practice needs to be resubmitted"));
		app.tapText("OK");
		app.back();
		// Two unread messages before, one after: the badge falls by one for the message just read.
		app.until(() -> "1".equals(badge().getText().toString()));
		// The message read sits at index 1 of the server's messages array, and its readBy list
		// must now contain the student's user id.
		assertTrue(app.server().data().getJSONArray("messages").getJSONObject(1).getJSONArray("readBy").toString().contains("u1001"));
	}

	@Test
	public void aMessageToChosenParticipantsShowsInTheSentFolder() {
		app = openMessages();
		app.menu("New message");
		// Waits for both the screen and all five participants, because the checkboxes below are
		// tapped by position.
		app.until(() -> app.current() instanceof ParticipantActivity && count(app, R.id.participant_list) == 5);
		app.tapId("participant_check", 0);
		app.tapId("participant_check", 1);
		app.menu("#menu_participant_select");
		assertTrue(app.current() instanceof MessageBBActivity);
		// The chosen names are joined with a comma and a space, in list order.
		assertEquals("Javier Ruiz Navarro, Carlos Vega Prieto", ((TextView) app.current().findViewById(R.id.messagebb_new_to)).getText().toString());
		app.menu("#menu_messagebb_send");
		// Sending with recipients but no subject or text is refused with the empty-message alert,
		// which must be closed before typing.
		assertEquals(app.current().getString(R.string.messagebb_new_error_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		app.tapText("OK");

		app.type("messagebb_new_subject", "Lab partners");
		app.type("messagebb_new_text", "Shall we work together on Lab 3?");
		app.menu("#menu_messagebb_send");
		// Both conditions are needed, because the toast can show before the compose screen has
		// closed.
		app.until(() -> "Your message has been sent.".equals(ShadowToast.getTextOfLatestToast()) && app.current() instanceof MessageBBActivity);
		app.tapText("Sent");
		app.until(() -> count(app, R.id.messagebb_list) == 2);
		assertEquals("Lab partners", text(app, R.id.messagebb_list, 0, android.R.id.text1));
		// The row's second line begins with the recipients, so startsWith allows for anything the
		// row adds after them.
		assertTrue(text(app, R.id.messagebb_list, 0, android.R.id.text2).startsWith("Javier Ruiz Navarro, Carlos Vega Prieto"));
	}

	/** Logs in as a student with two unread messages and opens the dashboard's messages. */
	private AppDriver openMessages() {
		AppDriver app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		// Set before the wait below, because badge() reads this.app.
		this.app = app;
		app.until(() -> badge().getVisibility() == View.VISIBLE && "2".equals(badge().getText().toString()));
		app.tapId("dash_messages_btn");
		app.until(() -> count(app, R.id.messagebb_list) == 2);
		return app;
	}

	private TextView badge() {
		return (TextView) app.current().findViewById(R.id.dash_badge_messages);
	}
}
