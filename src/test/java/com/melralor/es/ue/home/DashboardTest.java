/*
 * Logs in as a professor, an alumni user and a student, then taps each dashboard button in turn.
 * Each tap must open the expected screen, and the screen's intent extras must contain an expected
 * piece of text. Every check goes through opens(), which also steps back to HomeActivity. All the
 * buttons are therefore tapped one after another in the same logged-in session, and each screen
 * must let the app return to where the next button can be found.
 */
package com.melralor.es.ue.home;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.announcement.AnnouncementActivity;
import com.melralor.es.ue.appointment.AppointmentActivity;
import com.melralor.es.ue.campus.CampusActivity;
import com.melralor.es.ue.colleagues.ColleaguesActivity;
import com.melralor.es.ue.contactUs.ContactUsActivity;
import com.melralor.es.ue.course.CourseActivity;
import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.directory.DirectoryActivity;
import com.melralor.es.ue.messagebb.MessageBBActivity;
import com.melralor.es.ue.news.EventNewsActivity;
import com.melralor.es.ue.news.NewsActivity;
import com.melralor.es.ue.professionaldevelopment.ProfessionalDevActivity;
import com.melralor.es.ue.profile.ProfileActivity;
import com.melralor.es.ue.queue.QueueActivity;
import com.melralor.es.ue.schedule.ScheduleGridActivity;
import com.melralor.es.ue.services.ServicesActivity;
import com.melralor.es.ue.social.SocialActivity;
import com.melralor.es.ue.staff.StaffActivity;
import com.melralor.es.ue.survey.SurveyActivity;
import com.melralor.message.MessageActivity;
import com.melralor.settings.SettingsActivity;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each button of the three dashboards opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private AppDriver app;

	@After
	public void stop() {
		// JUnit makes a new instance for each test, so app is null here if loginScreen() threw
		// before returning.
		app.stop();
	}

	@Test
	public void professorButtonsOpenTheirScreens() {
		app = loginScreen();
		logIn(app, "javier.ruiz", "Professor#1");
		// Every string contains the empty string, so an empty extra only checks which screen
		// opens.
		opens("dash_notif_btn", NotificationActivity.class, "");
		opens("dash_ann_btn", AnnouncementActivity.class, "TYPE_DASH"); // the announcement configuration
		opens("dash_course_btn", CourseActivity.class, "TYPE_DASH");
		opens("dash_messages_btn", MessageBBActivity.class, "TYPE_DASH");
		// The schedule extra differs by role: the professor's button goes straight to the grid,
		// while the student's goes through the program picker.
		opens("dash_schedule_btn", ScheduleGridActivity.class, "type=DASH");
		opens("dash_vida_u", EventNewsActivity.class, "dashProfessor");
		opens("dash_social_btn", SocialActivity.class, "dashProfessor");
		// For web view targets the expected text is the page address, matched as a substring of
		// the extras' text.
		opens("dash_services_btn", MelralorWebView.class, "https://university.example/services");
		opens("dash_contact_us_btn", ContactUsActivity.class, "type=PRIVATE");
		opens("dash_settings_btn", SettingsActivity.class, "");
		opens("dash_profile_btn", ProfileActivity.class, "dashProfessor"); // last: its first-time alert stays
	}

	@Test
	public void alumniButtonsOpenTheirScreens() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		opens("dash_notif_btn", NotificationActivity.class, "");
		opens("dash_agenda_btn", NewsActivity.class, "type=EVENTS");
		opens("dash_news_btn", NewsActivity.class, "type=NEWS");
		opens("dash_messages_btn", MessageActivity.class, "directoryGetFilterClient");
		opens("dash_survey_btn", SurveyActivity.class, "SURVEY_GENERAL");
		opens("dash_jobseek_btn", ProfessionalDevActivity.class, "alumni");
		opens("dash_services_btn", ServicesActivity.class, "alumni");
		opens("dash_directory_btn", DirectoryActivity.class, "alumni");
		opens("dash_nearby_btn", ColleaguesActivity.class, "");
		opens("dash_campus_btn", CampusActivity.class, "alumni");
		opens("dash_staff_btn", StaffActivity.class, "alumni");
		opens("dash_certificates_btn", ProgramListActivity.class, "type=certificate"); // two programs
		opens("dash_social_btn", SocialActivity.class, "alumni");
		opens("dash_webalumni_btn", MelralorWebView.class, "https://university.example/alumni");
		opens("dash_contactus_btn", ContactUsActivity.class, "type=PRIVATE");
		opens("dash_settings_btn", SettingsActivity.class, "");
		opens("dash_profile_btn", ProfileActivity.class, "alumni");
	}

	@Test
	public void studentButtonsOpenTheirScreens() {
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		opens("dash_notif_btn", NotificationActivity.class, "");
		opens("dash_course_btn", CourseActivity.class, "TYPE_DASH");
		opens("dash_messages_btn", MessageBBActivity.class, "TYPE_DASH");
		// Five student buttons open the same picker, and only the type value tells them apart, so
		// this substring is the whole distinguishing check.
		opens("dash_schedule_btn", ProgramListActivity.class, "type=schedule");
		opens("dash_historical_btn", ProgramListActivity.class, "type=historical");
		opens("dash_finance_btn", ProgramListActivity.class, "type=finance");
		opens("dash_tickets_btn", ProgramListActivity.class, "type=ticket");
		opens("dash_certificates_btn", ProgramListActivity.class, "type=certificate");
		opens("dash_appointment_btn", AppointmentActivity.class, "type=0");
		opens("dash_queue_btn", QueueActivity.class, "dashStudent");
		opens("dash_vida_u", EventNewsActivity.class, "dashStudent");
		opens("dash_social_btn", SocialActivity.class, "dashStudent");
		opens("dash_services_btn", MelralorWebView.class, "https://university.example/services");
		opens("dash_contact_us_btn", ContactUsActivity.class, "type=PRIVATE");
		opens("dash_settings_btn", SettingsActivity.class, "");
		opens("dash_profile_btn", ProfileActivity.class, "dashStudent");
	}

	/** Taps a dashboard button, checks the screen it opens and a part of its extras, and goes back. */
	private void opens(String button, Class<?> screen, String extra) {
		app.tapId(button);
		// isInstance also accepts subclasses of the expected screen.
		app.until(() -> screen.isInstance(app.current()));
		Bundle extras = app.current().getIntent().getExtras();
		// The extras are compared as their toString text, so the expected piece may be a key, a
		// value or part of either. A missing or empty bundle becomes "", which matches only an
		// empty expected piece.
		String shown = extras == null || extras.isEmpty() ? "" : extras.toString();
		// The failure message names the button and the text actually seen.
		assertTrue(button + ": " + shown, shown.contains(extra));
		// Steps back at most three times, for screens that stack further screens or dialogs. If
		// HomeActivity is still not current after that, the next tap is made from wherever the app
		// stands.
		for (int i = 0; i < 3 && !(app.current() instanceof HomeActivity); i++) app.back();
	}
}
