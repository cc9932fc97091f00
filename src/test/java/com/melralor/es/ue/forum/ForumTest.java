package com.melralor.es.ue.forum;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.forum.model.ForumModel;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The forum jobs from a course's detail screen: forums, discussions, posts, a new discussion and replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ForumTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void forumsDiscussionsAndFullDescription() {
		forums("lucia.martin", "Student#1", 1, "SQL practice");
		// the unread "for" notification of SQL practice marks its row, and opening the forum marks it read
		assertTrue(NotificationCoreModel.getInstance().isNotificationUnread("for", "DB202-2026", "F201"));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.forum_notif_image).getVisibility());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.forum_notif_image).getVisibility());
		app.row(0);
		see("Sample database not loading");
		assertTrue(app.describe().contains("JOIN vs subquery"));
		assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("for", "DB202-2026", "F201"));
		app.tapId("forum_description");
		assertEquals("Forum description", app.current().getTitle());
		assertTrue(app.describe().contains("Questions about the weekly SQL exercises."));
	}

	@Test
	public void newDiscussionNeedsBothFieldsAndThenShows() {
		forums("lucia.martin", "Student#1", 0, "General questions");
		app.row(0);
		see("Midterm date");
		app.menu("New discussion");
		assertEquals("General questions", field(R.id.diss_forum__title_text_view));
		assertEquals("Software Engineering", field(R.id.diss_code_text_view));
		app.type("discussion_title", "Lab 3 groups");
		app.menu("Send");
		assertTrue(app.describe().contains("Write a title and a message"));
		app.tapText("OK");
		app.type("discussion_message", "Can we work in pairs for lab 3?");
		app.menu("Send");
		app.until(() -> "Discussions".contentEquals(app.current().getTitle())); // the form has closed
		see("Lab 3 groups");
	}

	@Test
	public void postsNestedRepliesFullTextAndAttachment() {
		forums("lucia.martin", "Student#1", 0, "General questions");
		app.row(0);
		see("Midterm date");
		app.row(1);
		see("Thanks! Is unit 3 included completely?");
		app.tapText("1"); // the second post's reply count opens its thread
		see("Yes, including the UML sequence diagrams.");
		assertFalse(app.describe().contains("It is on the last Monday of October"));
		app.back();
		app.tapId("forum_more_description");
		assertEquals("Discussion", app.current().getTitle());
		assertTrue(app.describe().contains("When exactly is the midterm exam and which units does it cover?"));
		app.back();
		app.back();
		app.back();
		app.row(1);
		see("Project topics list");
		app.row(1);
		see("Can we propose our own topic?");
		app.tapId("post_file_image");
		assertTrue(app.describe().contains("leaves app: android.intent.action.VIEW https://lms.university.example/4101/topics.pdf"));
	}

	@Test
	public void replyToTheDiscussionAndToAPost() {
		forums("lucia.martin", "Student#1", 0, "General questions");
		app.row(0);
		see("Midterm date");
		app.row(1);
		see("Thanks! Is unit 3 included completely?");
		app.tapId("post_reply_image"); // the discussion's
		app.until(() -> app.current() instanceof PostNewActivity);
		assertEquals("RE: Midterm date", field(R.id.post_new_title));
		app.menu("Send");
		assertTrue(app.describe().contains("Write a title and a message"));
		app.tapText("OK");
		app.type("post_new_message", "See you there.");
		app.menu("Send");
		posted("See you there.");
		// the first post's reply keeps its one "RE:" and opens that post's thread with the reply
		app.tapId("post_reply_image", 1);
		app.until(() -> app.current() instanceof PostNewActivity);
		assertEquals("RE: Midterm date", field(R.id.post_new_title));
		app.type("post_new_message", "Units 1 to 3 then.");
		app.menu("Send");
		posted("Units 1 to 3 then.");
		assertTrue(app.describe().contains("It is on the last Monday of October, units 1 to 3."));
		// back in the discussion, the list is loaded again and the first post now counts one reply
		app.back();
		app.until(() -> ((ListView) app.current().findViewById(R.id.post_list_view)).getChildAt(0)
				.findViewById(R.id.post_responses).getVisibility() == View.VISIBLE);
	}

	@Test
	public void turningTheScreenKeepsOneForumList() {
		forums("lucia.martin", "Student#1", 1, "SQL practice");
		app.rotate();
		see("SQL practice");
		assertEquals(1, ((ViewGroup) app.current().findViewById(R.id.main_container)).getChildCount());
	}

	/** Logs in, opens the course at row courseRow of "My courses" and its forums, and waits for one of them. */
	private void forums(String user, String password, int courseRow, String forum) {
		app = loginScreen();
		logIn(app, user, password);
		ForumModel.getInstance().removeModel(); // the cache outlives the tests' applications
		app.tapId("dash_course_btn");
		app.until(() -> app.describe().contains("Databases"));
		app.row(courseRow);
		app.tapId("coursedetail_forums_btn");
		app.until(() -> app.current() instanceof ForumActivity);
		see(forum);
	}

	private void see(String text) {
		app.until(() -> app.describe().contains(text));
	}

	/** Waits until the post list in front holds a post with this text (it may lie below the screen). */
	private void posted(String text) {
		app.until(() -> {
			for (int i = 0; i < PostListFragment.mAdapter.getCount(); i++) {
				if (text.equals(PostListFragment.mAdapter.getItem(i).getDescription())) return true;
			}
			return false;
		});
	}

	private View row(int index) {
		return ((ListView) app.current().findViewById(R.id.forum_list_view)).getChildAt(index);
	}

	private String field(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}
}
