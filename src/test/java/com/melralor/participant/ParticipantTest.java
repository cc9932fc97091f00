/*
 * A Robolectric test of a course's participant list, driven through AppDriver. The user's own row
 * has no clickable message button, while another participant's detail shows his name. Tapping his
 * e-mail leaves the app as an intent carrying his address, and his message button opens the
 * message module's activity with a new-message payload.
 */
package com.melralor.participant;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.openCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melralor.appcore.core.ModulesModel;
import com.melralor.participant.model.ParticipantVO;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A course's participants: the list, one participant's detail, an e-mail and a message to him.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantTest {

	private AppDriver app;

	@Before
	public void clearCaches() {
		// The participant model outlives a test, so it is cleared before each one through a fresh
		// activity instance.
		new ParticipantActivity().removeModel();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aParticipantsDetailMailsHimAndOpensAMessageToHim() {
		app = openCourse("lucia.martin", "Student#1", 0);
		app.tapId("coursedetail_participant_btn");
		app.until(() -> app.current() instanceof ParticipantActivity && count(app, R.id.participant_list) == 5);
		app.row(2, "participant_list"); // the user herself
		assertFalse(app.current().findViewById(R.id.participant_send_message_btn).isClickable()); // no message to oneself

		app.back();
		app.row(3, "participant_list");
		assertEquals("Pablo Herrero Díaz", ((TextView) app.current().findViewById(R.id.participant_name)).getText().toString());
		app.tapId("participant_email");
		// No activity of the app resolves the e-mail intent, so AppDriver records it as leaving
		// the app, and describe() prints its extras, where the EMAIL key holds the address.
		assertTrue(app.describe().contains("EMAIL=pablo.herrero@students.university.example"));
		app.tapId("participant_send_message_btn");
		// The message activity's class name is looked up in ModulesModel under the message module,
		// so the test compares class names.
		assertEquals(ModulesModel.getInstance().getClass("message", "activity"), app.current().getClass().getName());
		HashMap<?, ?> content = (HashMap<?, ?>) app.current().getIntent().getSerializableExtra("com.melralor.content");
		assertEquals("TYPE_NEW", content.get("com.melralor.type"));
		// The content map's participant entry holds, under key 1, the participant who was picked.
		assertEquals("u1002", ((ParticipantVO) ((HashMap<?, ?>) content.get("participant")).get(1)).getId());
	}
}
