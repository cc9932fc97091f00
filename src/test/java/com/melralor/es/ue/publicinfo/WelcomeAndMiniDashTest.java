/*
 * Drives the app through AppDriver, on a fixed 360x640 dp screen, to the welcome tour and the
 * public mini dashboard, and checks their views, navigation and the preferences they read and
 * write. Each test calls start, which waits until the wanted screen is on top. Helpers then read
 * the tour's dot images, find the fragment in main_container, or tap a mini-dashboard button and
 * check the opened activity's string extras. Tests write flags to prefs before start and read it
 * afterwards, and tearDown stops the driver after every test.
 */
package com.melralor.es.ue.publicinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.es.ue.contactUs.ContactUsActivity;
import com.melralor.es.ue.news.EventNewsActivity;
import com.melralor.es.ue.services.ServicesActivity;
import com.melralor.es.ue.social.SocialActivity;
import com.melralor.start.AppDriver;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The welcome tour and the public mini dashboard, through their own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WelcomeAndMiniDashTest {
	private final AppDriver app = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The app's private preference file, named after its package; tests store showAlertDaily,
	 * firstTime and urls here before start so the screens find them when they are created.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("com.melralor.es.ue", Context.MODE_PRIVATE);

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void theTourHasFourSlidesWithDotsAndALoopingVideo() {
		Activity tour = start(WelcomeActivity.class);
		ViewPager pager = (ViewPager) tour.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// dots returns, in order, the drawable resource each dot image was created from; on a
		// fresh tour only the first slide's dot is the white circle.
		assertArrayEquals(new int[] {R.drawable.circle_white, R.drawable.circle_transparent, R.drawable.circle_transparent, R.drawable.circle_transparent}, dots(tour));
		// Moving to page index 2 must move the white circle to the third dot, so the indicator
		// follows page changes.
		pager.setCurrentItem(2);
		assertArrayEquals(new int[] {R.drawable.circle_transparent, R.drawable.circle_transparent, R.drawable.circle_white, R.drawable.circle_transparent}, dots(tour));
		VideoView video = (VideoView) tour.findViewById(R.id.welcome_video);
		// The expected URI is built from the package name and the raw resource id, so the view
		// must play that bundled video.
		assertEquals("android.resource://com.melralor.es.ue/" + R.raw.nudge_loop, shadowOf(video).getVideoURIString());
		// Robolectric does not prepare video, so a new MediaPlayer is handed straight to the
		// view's prepared listener, which must turn looping on.
		MediaPlayer player = new MediaPlayer();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		assertTrue(player.isLooping());
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no daily-login alert pending
	}

	@Test
	public void theTourButtonsOpenTheLoginOrTheMiniDashboard() {
		start(WelcomeActivity.class);
		app.tapId("welcome_to_login");
		assertTrue(fragment() instanceof LoginFragment);
		app.back();
		assertTrue(app.current() instanceof WelcomeActivity); // the log-in keeps the tour below it
		app.tapId("welcome_mini_dash");
		assertTrue(fragment() instanceof MiniDashFragment);
		app.back();
		assertNull(app.current()); // the mini dashboard closed the tour
	}

	@Test
	public void thePendingDailyLoginAlertShowsOnce() {
		// The flag is written before start so the welcome screen finds it when it opens; reading
		// it back with a default of true proves the screen stored false rather than removing the
		// key.
		prefs.edit().putBoolean("showAlertDaily", true).commit();
		start(WelcomeActivity.class);
		assertEquals(context.getString(R.string.daily_login_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(prefs.getBoolean("showAlertDaily", true));
	}

	@Test
	public void theMiniDashboardButtonsOpenTheirScreens() {
		// firstTime is stored as false before start, which then expects PublicInfoActivity as the
		// first screen; the urls JSON supplies the programsInformation address that the programs
		// button must pass on.
		prefs.edit().putBoolean("firstTime", false).putString("urls", "{\"programsInformation\":\"https://programs.example/\"}").commit();
		start(PublicInfoActivity.class);
		// Each call lists expected extras as name/value pairs; for example, the about-us button
		// must send key public-ABOUT_US, type ABOUTUS_TYPE and MASHUP_NAME aboutUsClient.
		open("minidash_aboutus", ServicesActivity.class, "com.melralor.key", "public-ABOUT_US", "com.melralor.type", "ABOUTUS_TYPE", "MASHUP_NAME", "aboutUsClient");
		open("minidash_scholarships", ServicesActivity.class, "com.melralor.key", "public-SCHOLARSHIP", "com.melralor.type", "SCHOLARSHIP", "MASHUP_NAME", "scholarshipClient");
		open("minidash_news", EventNewsActivity.class, "com.melralor.key", "public");
		open("minidash_social", SocialActivity.class, "com.melralor.key", "public");
		open("minidash_programs", MelralorWebView.class, "melralor.KEY_URL", "https://programs.example/");
		// The contact screen gets its key and type inside one serializable map extra rather than
		// as separate strings, so the map is taken from the returned intent.
		Map<?, ?> contact = (Map<?, ?>) open("minidash_contact", ContactUsActivity.class).getSerializableExtra("com.melralor.content");
		assertEquals("public", contact.get("com.melralor.key"));
		assertEquals("PUBLIC", contact.get("com.melralor.type"));
		open("minidash_notifications", NotificationActivity.class);
		// By this point the mini dashboard must have stored public as the profile.
		assertEquals("public", prefs.getString("profile", null));
		app.tapId("minidash_login");
		assertTrue(fragment() instanceof LoginFragment);
		app.back();
		assertTrue(fragment() instanceof MiniDashFragment);
		app.tapId("minidash_welcome");
		assertTrue(app.current() instanceof WelcomeActivity);
		app.back();
		assertNull(app.current()); // the mini dashboard closed itself
	}

	/**
	 * Starts the app, waits until an instance of the screen is on top, then requires that exact
	 * class, not a subclass, before returning it.
	 */
	private Activity start(Class<?> screen) {
		app.start();
		app.until(() -> screen.isInstance(app.current()));
		assertEquals(screen, app.current().getClass());
		return app.current();
	}

	/** Taps a button, checks the screen it opens and its extras, and goes back to the mini dashboard. */
	private Intent open(String button, Class<?> screen, String... extras) {
		app.tapId(button);
		Activity opened = app.current();
		assertEquals(screen, opened.getClass());
		// extras is read in pairs, with the extra name at the even index and its expected value
		// after it; with no extras only the screen class is checked.
		for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], opened.getIntent().getStringExtra(extras[i]));
		// Presses back up to three times, stopping as soon as the opened activity is no longer on
		// top; after that the mini dashboard must be showing again.
		for (int i = 0; i < 3 && app.current() == opened; i++) app.back();
		assertTrue(app.current() instanceof PublicInfoActivity);
		// The intent is returned so that callers can check extras that are not strings.
		return opened.getIntent();
	}

	private int[] dots(Activity tour) {
		int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
		// The id array is reused: each view id is replaced by the resource id of that dot's
		// drawable, so the result lines up with btn1 to btn4.
		for (int i = 0; i < ids.length; i++) ids[i] = shadowOf(((ImageView) tour.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
		return ids;
	}

	private Object fragment() {
		// Assumes the current activity is a FragmentActivity; the result is null when
		// main_container holds no fragment.
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}
}
