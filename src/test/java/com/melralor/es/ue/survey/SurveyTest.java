/*
 * Logs in an alumni user, opens the survey list, checks each row's title and status line with
 * CourseTest's count and text helpers, and opens the first survey's page in the web view.
 */
package com.melralor.es.ue.survey;

import static com.melralor.es.ue.course.CourseTest.count;
import static com.melralor.es.ue.course.CourseTest.text;
import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;
import com.melralor.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The alumni's surveys with the user's status in each, and a survey's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	private AppDriver app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void theUsersSurveysShowTheirStatusAndOpen() {
		app = loginScreen();
		logIn(app, "elena.sanz", "Alumni#1");
		app.tapId("dash_survey_btn");
		app.until(() -> count(app, R.id.survey_list) == 2);
		assertEquals("Alumni employability survey", text(app, R.id.survey_list, 0, android.R.id.text1));
		// Status lines are matched by prefix only, because the closing date that follows is not
		// fixed by the test.
		assertTrue(text(app, R.id.survey_list, 0, android.R.id.text2).startsWith("Pending · open until "));
		assertTrue(text(app, R.id.survey_list, 1, android.R.id.text2).startsWith("Completed · open until "));
		// Row 0 must open that survey's page at the URL checked below.
		app.row(0, "survey_list");
		assertTrue(app.current() instanceof MelralorWebView);
		assertEquals("https://surveys.university.example/alumni-employability", app.current().getIntent().getStringExtra("melralor.KEY_URL"));
	}
}
