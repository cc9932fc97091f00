/*
 * Robolectric tests of conversations, driven through AppDriver. An alumna opens one of her two
 * conversations, then finds a person with a directory search and writes to them, and a student
 * writes to a course participant from the participant list. Both paths end in send, which types
 * the text, taps send and waits for the conversation to show it.
 */
package com.melralor.message;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.openCourse;
import static com.melralor.es.ue.course.CourseTest.text;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.DirectoryActivity;
import com.melralor.es.ue.directory.model.DirectoryModel;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.participant.ParticipantActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Conversations: the alumni's list, a conversation, a new one with a person found in the directory, and one
 * with a course participant.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aMessageToAPersonFromTheDirectoryStartsAConversation() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		// The message and directory models are singletons that outlive a test, so they are cleared
		// after logging in and before their screens open.
		MessageBBModel.getInstance().removeModel();
		DirectoryModel.getInstance().removeModel();
		app.tapId("dash_messages_btn");
		app.until(() -> count(app, R.id.messagebb_list) == 2);
		app.row(0, "messagebb_list");
		app.until(() -> app.describe().contains("Hi Elena! Are you coming to the 2015 class reunion?"));
		app.back();

		app.menu("#menu_messagebb_new");
		app.until(() -> app.current() instanceof DirectoryActivity);
		app.type("directory_filter_search_text", "Ana");
		app.tapId("directory_filter_career");
		app.tapText("Master's Degree in Digital Marketing");
		app.tapId("directory_search_btn");
		// The typed name and the picked career together narrow the search to a single result.
		app.until(() -> count(app, R.id.directory_result_list) == 1);
		app.row(0, "directory_result_list");
		app.tapText("Send message");
		// The message screen is titled with the recipient's name.
		assertEquals("Ana Torres Vidal", app.current().getTitle().toString());
		send("Hi Ana, long time no see");
		for (int i = 0; i < 4; i++) app.back(); // the detail, results and search, then the directory closes
		// The list still holds two conversations, and the second one's last line ends with the
		// sent text, so the message joined a listed conversation instead of adding a row.
		app.until(() -> count(app, R.id.messagebb_list) == 2 && text(app, R.id.messagebb_list, 1, android.R.id.text2).endsWith("long time no see"));
	}

	@Test
	public void aMessageToACourseParticipantShowsInTheConversation() {
		app = openCourse("lucia.martin", "Student#1", 0);
		MessageBBModel.getInstance().removeModel();
		app.tapId("coursedetail_participant_btn");
		// The participant screen loads its five rows from the server; the test writes to row 3.
		app.until(() -> app.current() instanceof ParticipantActivity && count(app, R.id.participant_list) == 5);
		app.row(3, "participant_list");
		app.tapId("participant_send_message_btn");
		assertEquals("Pablo Herrero Díaz", app.current().getTitle().toString());
		send("Shall we team up for the project?");
		assertEquals(1, count(app, R.id.message_list)); // not the professor's message to the whole group
	}

	/** Writes and sends a message, and waits for the conversation to show it. */
	private void send(String text) {
		assertTrue(app.current() instanceof MessageActivity);
		app.type("message_text", text);
		app.tapId("message_send");
		// Waits until the conversation's last row shows exactly the sent text; the count is read
		// again on each check because the list grows when the answer arrives.
		app.until(() -> count(app, R.id.message_list) > 0 && text(app, R.id.message_list, count(app, R.id.message_list) - 1, android.R.id.text1).equals(text));
		// After a send, the text field is emptied.
		assertEquals("", ((TextView) app.current().findViewById(R.id.message_text)).getText().toString());
	}
}
