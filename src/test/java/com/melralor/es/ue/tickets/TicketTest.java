/*
 * End-to-end Robolectric tests of a student's tickets, driven through AppDriver against the
 * MashupServer. They cover the in-process and finished lists with their detail, a refresh by
 * pulling, filling a catalog item's questionnaire and sending it, the questionnaire's conditions
 * and mandatory marks, the contact checks before sending, and an empty catalog folder. Each test
 * first logs in through openTickets, then steers the screens by texts and view id names. Several
 * tests read or change app.server().data(), either to check what reached the server or to feed it
 * new data before the app loads it.
 */
package com.melralor.es.ue.tickets;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melralor.es.ue.R;
import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.tickets.model.TicketModel;
import com.melralor.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A student's tickets, their detail and a new ticket through the service catalog and its
 * questionnaire, against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	private AppDriver app;

	@Before
	public void reset() {
		// The TicketModel singleton and the static forceRefresh flag outlive a single test in the
		// same JVM, so both are set back before each test.
		TicketModel.getInstance().removeModel();
		TicketListFragment.forceRefresh = false;
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void myTicketsInProcessAndFinishedWithTheirDetailAndPullToRefresh() throws Exception {
		openTickets();
		String list = app.describe();
		// Passing the screen text as the message makes a failure print what was shown; the
		// in-process tab lists the first two tickets and not the finished one.
		assertTrue(list, list.contains("INC-2026-00420") && list.contains("INC-2026-00412") && !list.contains("INC-2026-00398"));
		app.row(0);
		assertTrue(app.describe().contains("Certificate of studies"));
		// An in-process ticket has no solution yet, so its solution view is gone; the finished
		// ticket below shows it.
		assertEquals(View.GONE, app.current().findViewById(R.id.ticket_solution).getVisibility());
		app.back();
		app.tapText("Finished");
		// The finished tab loads its tickets, so the test waits for them instead of reading the
		// screen at once.
		app.until(() -> app.describe().contains("INC-2026-00398"));
		app.row(0);
		assertTrue(app.describe().contains("Wi-Fi on campus"));
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.ticket_solution).getVisibility());
		app.back();

		JSONArray tickets = app.server().data().optJSONArray("tickets");
		// Parsing the third ticket's text gives an independent copy, so changing its id leaves the
		// original entry untouched, and the server now holds one ticket the app has not seen.
		tickets.put(new JSONObject(tickets.optJSONObject(2).toString()).put("id", "INC-2026-00999"));
		// pull drags down across the container and pulls again, up to three times, if an earlier
		// answer stopped the spinner before the refresh began.
		app.pull("tickets_container");
		app.until(() -> app.describe().contains("INC-2026-00999"));
	}

	@Test
	public void aNewTicketAnswersEveryQuestionTypeAndShowsInTheList() {
		openTickets();
		openItem("IT support", "Wi-Fi and network");
		app.row(2); // Wired network: the socket question that depends on it shows
		next();
		app.type("ticket_question_text", "B-104, socket 3");
		next();
		app.tapId("ticket_question_check_true");
		next();
		app.tapId("ticket_question_text"); // date and time
		// Tapping the field opens a picker and Done accepts the value it offers, which is why the
		// later checks match patterns rather than fixed values.
		app.tapText("Done");
		next();
		app.tapId("ticket_question_text"); // time
		app.tapText("OK");
		next();
		app.type("ticket_question_text", "4");
		next();
		app.type("ticket_question_text", "12.5");
		next();
		app.tapId("ticket_question_text"); // date
		app.tapText("OK");
		next();
		assertTrue(app.describe().contains("Previous  Next")); // the description has nothing to answer
		next();
		next();
		assertEquals("This question must be answered", ShadowToast.getTextOfLatestToast()); // the essay is mandatory
		app.type("ticket_question_essay", "Restarted the laptop");
		next();

		assertTrue(app.current() instanceof TicketActivity);
		assertTrue(app.describe().contains("lucia.martin@students.university.example")); // e-mail and phone prefilled
		app.type("ticket_new_justification", "The wired network does not work.");
		app.tapId("ticket_new_send");
		// Sending goes to the server, so the test waits for the confirmation dialog before tapping
		// OK.
		app.until(() -> app.describe().contains("has been registered with number"));
		app.tapText("OK");
		app.until(() -> app.describe().contains("Wi-Fi and network"));

		JSONArray tickets = app.server().data().optJSONArray("tickets");
		// The ticket just sent is the last entry in the server's list; its desc holds each
		// question with its answer, each answer followed by a '<' as the checks below expect.
		String desc = tickets.optJSONObject(tickets.length() - 1).optString("desc");
		assertTrue(desc, desc.contains("Wired network") && desc.contains("B-104, socket 3") && desc.contains(": true")
				&& desc.contains(": 4<") && desc.contains(": 12.5<") && desc.contains("Restarted the laptop"));
		assertTrue(desc, desc.matches("(?s).*start\\?: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:00 [+-]\\d{4}<.*")); // date and time as sent
		// The time answer keeps hours and minutes only, and the date answer a plain
		// year/month/day, both as the pickers gave them.
		assertTrue(desc, desc.matches("(?s).*connected: \\d\\d:\\d\\d<.*worked: \\d{4}/\\d\\d/\\d\\d<.*"));
		app.back(); // the questionnaire closes behind it, and the catalog shows the tickets in process
		String list = app.describe();
		assertTrue(list, app.current() instanceof TicketActivity);
		// The new ticket is listed under its item's name, not its folder's.
		assertTrue(list, list.contains("Wi-Fi and network") && !list.contains("IT support"));
	}

	@Test
	public void questionsFollowTheirConditionsAndMandatoryMarks() {
		openTickets();
		openItem("IT support", "Wi-Fi and network");
		// The first question carries the mandatory mark, and a Next with nothing picked is refused
		// with a toast.
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.ticket_question_mandatory).getVisibility());
		next();
		assertEquals("This question must be answered", ShadowToast.getTextOfLatestToast());
		app.row(0); // eduroam: the socket question is skipped
		next();
		// describe() labels check boxes by their id name, so this shows that the check question
		// came straight after the choice.
		assertTrue(app.describe().contains("#ticket_question_check_true"));
		assertEquals(View.INVISIBLE, app.current().findViewById(R.id.ticket_question_mandatory).getVisibility());
		app.tapId("ticket_question_previous");
		app.row(2); // Wired network instead
		next();
		// The toast would repeat the text of the one before, so only the toast count can show that
		// a second refusal happened.
		int toasts = ShadowToast.shownToastCount();
		next();
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the socket question is mandatory
		assertTrue(app.describe().contains("#ticket_question_text"));
	}

	@Test
	public void aTicketIsSentOnlyWithItsContactDetails() {
		openTickets();
		app.tapText("New ticket");
		app.until(() -> app.describe().contains("Library"));
		app.tapText("Library"); // a folder of one item opens that item
		app.until(() -> app.describe().contains("ticket_question_text"));
		app.type("ticket_question_text", "3104552");
		next();
		next(); // the fine is optional
		// The ticket count before sending lets the last check prove that neither refused send
		// reached the server.
		int count = app.server().data().optJSONArray("tickets").length();
		// An emptied phone field is caught on the device, and the send is refused with a toast.
		app.type("ticket_new_phone", "");
		app.type("ticket_new_justification", "Renew it");
		app.tapId("ticket_new_send");
		assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
		app.type("ticket_new_phone", "600 000 000");
		app.type("ticket_new_email", "lucia");
		app.tapId("ticket_new_send");
		// The e-mail check can answer after the tap has returned, so the test waits for its toast.
		app.until(() -> ShadowToast.getTextOfLatestToast().contains("valid e-mail"));
		assertEquals(count, app.server().data().optJSONArray("tickets").length());
	}

	@Test
	public void aCatalogFolderWithNothingInItShowsWithTheOthers() throws Exception {
		openTickets();
		// The empty folder is put into the server's catalog before New ticket is tapped, so the
		// catalog the app loads already holds it.
		app.server().data().optJSONObject("ticketCatalog").put("Secretariat", new JSONObject().put("type", "folder").put("children", new JSONObject()));
		app.tapText("New ticket");
		app.until(() -> app.describe().contains("Secretariat"));
		String list = app.describe();
		// The other folders still show beside the empty one.
		assertTrue(list, list.contains("Academic services") && list.contains("IT support"));
	}

	/** Logs the student in and opens the tickets of her program. */
	private void openTickets() {
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		app.tapId("dash_tickets_btn");
		app.until(() -> app.current() instanceof ProgramListActivity);
		// Tickets belong to a program, so the first program in the list is opened, and the test
		// waits until the in-process tickets have loaded.
		app.row(0);
		app.until(() -> app.describe().contains("INC-2026-00420"));
	}

	/**
	 * Opens the New ticket catalog, waits for the folder to load, taps the folder and then the
	 * item, and waits for the questionnaire.
	 */
	private void openItem(String folder, String item) {
		app.tapText("New ticket");
		app.until(() -> app.describe().contains(folder));
		app.tapText(folder);
		app.tapText(item);
		app.until(() -> app.current() instanceof QuestionActivity);
	}

	/**
	 * A refused step leaves the same question on screen and shows a toast.
	 */
	private void next() {
		app.tapId("ticket_question_next");
	}
}
