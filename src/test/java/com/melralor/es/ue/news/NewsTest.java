/*
 * Exercises the news and events screens against the server data held by AppDriver. The tests cover
 * the alumni news list with its cached copy and pull-to-refresh, an event detail with its link and
 * registration page, a professor subscribing to an event, and the public mini dashboard's tabs.
 * NewsModel is a singleton that keeps lists under keys built from caller and type, so each path
 * clears it before loading. Some tests change the server data mid-run to tell cached results from
 * fresh ones. The helpers read the current screen's list and text views, and look up subscribers
 * and unread counts.
 */
package com.melralor.es.ue.news;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.news.model.NewsModel;
import com.melralor.es.ue.news.model.NewsVO;
import com.melralor.es.ue.publicinfo.WelcomeActivity;
import com.melralor.es.ue.services.ServicesActivity;
import com.melralor.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * News and events lists, University life, the detail with its link and subscribing, against the mashup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void alumniNewsShowTheCachedListAtOnceAndReloadOnPull() throws Exception {
		logInAs("elena.sanz", "Alumni#1");
		app.tapId("dash_news_btn");
		app.until(() -> rows() == 4);
		assertTrue(((NewsActivity) app.current()).getSupportActionBar().getSubtitle().toString().startsWith("Last update"));
		// Row 1's title background uses the colour resource, while row 0's is colour 0, which is
		// fully transparent.
		assertEquals(app.current().getResources().getColor(R.color.first_color_50), titleColour(1)); // the starred ranking news
		assertEquals(0, titleColour(0));
		app.back();
		JSONArray news = app.server().data().optJSONArray("news");
		// Emptying every item's roles makes the next fetch return no news for this user, which
		// lets the test tell a fresh load from the cache.
		for (int i = 0; i < news.length(); i++) news.optJSONObject(i).put("roles", new JSONArray());
		app.tapId("dash_news_btn");
		assertEquals(4, rows()); // cached, not yet due for a refresh
		app.pull("news_container");
		// Only the pull fetches again, after which the list is empty and the empty view shows the
		// no-news text.
		app.until(() -> rows() == 0);
		TextView empty = (TextView) app.current().findViewById(R.id.news_list_empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(app.current().getString(R.string.news_empty_list), empty.getText().toString());
	}

	@Test
	public void anEventDetailShowsItsDatesAndOpensItsLinkAndItsRegistrationPage() {
		logInAs("elena.sanz", "Alumni#1");
		app.tapId("dash_agenda_btn");
		app.until(() -> rows() == 4);
		app.row(1); // the open day, 10:00 to 14:00, with a registration URL
		assertEquals("Open day at Villaviciosa de Odón", text(R.id.news_detail_title_list_text_view));
		String dates = text(R.id.news_detail_date_list_text_view);
		// Both times are checked as substrings, so "2:00" matches a 12-hour form such as "2:00 PM"
		// as well as "14:00".
		assertTrue(dates, dates.contains("10:00") && dates.contains("2:00"));
		app.menu("#menu_news_more");
		// The more-info item opens a web view with the event's link in the melralor.KEY_URL extra.
		assertEquals("https://www.university.example/open-days", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
		app.back();
		app.tapId("news_subscribe");
		assertTrue(app.current() instanceof MelralorWebView);
		assertEquals("https://www.university.example/open-days/register", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
		// Opening the registration page adds no subscription, so this user's id is not among the
		// event's subscribers.
		assertFalse(subscribers("open-day-vo").toString().contains("u3001"));
	}

	@Test
	public void subscribingIsRecordedAndTheEventThenShowsAsSubscribed() {
		logInAs("javier.ruiz", "Professor#1");
		// The professor starts with one unread event notification and one unread news
		// notification.
		app.until(() -> unread("evn") == 1 && unread("new") == 1);
		app.tapId("dash_vida_u");
		app.until(() -> rows() == 4);
		// Lists are keyed by caller and type, so the professor's events are found under the
		// dashProfessor events key.
		assertEquals(4, NewsModel.getInstance().getNewsList("com.melralor.dashProfessor-EVENTS").size()); // the caller's key
		assertEquals(0, unread("evn")); // the events tab marks events read, not news
		assertEquals(1, unread("new"));
		app.row(3); // the hackathon, subscribed through the service
		app.tapId("news_subscribe");
		String done = app.current().getString(R.string.news_subscribe_success);
		// Once the server answers, the button's text becomes the success string and the button is
		// disabled.
		app.until(() -> done.equals(text(R.id.news_subscribe)));
		assertFalse(app.current().findViewById(R.id.news_subscribe).isEnabled());
		assertTrue(subscribers("hackathon-2027").toString().contains("u2001"));
		NewsModel.getInstance().removeModel(); // what the server says, not what the app kept
		// Two back steps: from the detail to the list, then from the list to the dashboard.
		app.back();
		app.back();
		app.tapId("dash_vida_u");
		app.until(() -> rows() == 4);
		app.row(3);
		// The subscribed state shows even though the model was cleared, so it comes from the
		// server's subscribers list.
		assertEquals(done, text(R.id.news_subscribe));
	}

	@Test
	public void thePublicSeesEventsNewsAndOpenDays() {
		app = loginScreen();
		// Cleared after the app starts, so the public lists come from the server and not from an
		// earlier test.
		NewsModel.getInstance().removeModel();
		// Back from the login screen returns to the welcome tour, which leads to the public mini
		// dashboard.
		app.back();
		app.until(() -> app.current() instanceof WelcomeActivity);
		app.tapId("welcome_mini_dash");
		app.tapId("minidash_news");
		app.until(() -> rows() == 2);
		assertEquals("Open day at Villaviciosa de Odón", rowTitle(0));
		app.tapText("News");
		app.until(() -> "Engineering school among the top 10 in Spain".equals(rowTitle(0)));
		// The public lists are kept under their own "public-" keys.
		assertEquals(2, NewsModel.getInstance().getNewsList("public-NEWS").size());
		app.tapText(app.current().getString(R.string.opendays_title));
		assertTrue(app.current() instanceof ServicesActivity);
		assertEquals("openDaysClient", app.current().getIntent().getStringExtra("MASHUP_NAME"));
		app.back();
		assertEquals("Engineering school among the top 10 in Spain", rowTitle(0)); // back on the tab it left
		app.tapText(app.current().getString(R.string.opendays_title));
		assertTrue(app.current() instanceof ServicesActivity); // and open days opens again
	}

	/**
	 * Clears the news model after the app starts and before logging in, so no list kept by an
	 * earlier test in the JVM is shown.
	 */
	private void logInAs(String user, String password) {
		app = loginScreen();
		NewsModel.getInstance().removeModel();
		logIn(app, user, password);
	}

	private int rows() {
		ListView list = (ListView) app.current().findViewById(R.id.news_list_view);
		// Returns -1 when there is no list or it is not shown, so waits on a count keep polling
		// until the list is actually visible.
		return list == null || !list.isShown() ? -1 : list.getAdapter().getCount();
	}

	private String rowTitle(int row) {
		ListView list = (ListView) app.current().findViewById(R.id.news_list_view);
		// Reads the model object behind a row rather than its view, so rows that are not laid out
		// also work. Returns null while the row does not exist yet.
		return list == null || list.getAdapter().getCount() <= row ? null : ((NewsVO) list.getAdapter().getItem(row)).getTitle();
	}

	private int titleColour(int row) {
		ListView list = (ListView) app.current().findViewById(R.id.news_list_view);
		// getChildAt indexes the laid-out children, which match adapter positions only while the
		// list is scrolled to the top.
		View title = list.getChildAt(row).findViewById(R.id.news_title_list_text_view);
		// The cast expects the title's background to be a ColorDrawable; any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) title.getBackground()).getColor();
	}

	private String text(int id) {
		TextView view = (TextView) app.current().findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	private JSONArray subscribers(String slug) {
		JSONArray news = app.server().data().optJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.optJSONObject(i);
			// Events are matched by slug. The result is null if no event matches or the event has
			// no subscribers array.
			if (slug.equals(n.optString("slug"))) return n.optJSONArray("subscribers");
		}
		return null;
	}

	private int unread(String type) {
		// Counts unread notifications of one type for the professor profile; "evn" and "new" are
		// the two types the tests check.
		return NotificationCoreModel.getInstance().countUnread("professor", type, null);
	}
}
