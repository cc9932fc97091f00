/*
 * Checks a course's grades for a student, covering sections, grade colours, refresh and the grade
 * badge. It also checks them for a professor, covering activities, grades by activity, the
 * students and grades by student, plus a refresh the server refuses. The @Before method drops the
 * cached grades model and the student's notifications. The class's own openCourse, count, text and
 * colour helpers read the current screen through the app field. grade() edits the server's grade
 * data so that a later pull sees the new value.
 */
package com.melralor.es.ue.grades;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.CourseActivity;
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
 * A course's grades, for a student and for a professor, from the course detail.
 */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

	private AppDriver app;

	@Before
	public void clearCaches() {
		new GradesActivity().removeModel();
		NotificationCoreModel.getInstance().removeModel("student");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void aStudentSeesTheCoursesGradesBySectionRefreshesThemAndReadsTheBadge() throws Exception {
		openCourse("lucia.martin", "Student#1", 1); // Databases, with an unread grade
		// The badge becomes visible only once notifications have loaded.
		app.until(() -> app.current().findViewById(R.id.courses_badge_grd).getVisibility() == View.VISIBLE);
		app.tapId("coursedetail_grade_btn");
		// Five rows including section headers: row 0 is a section name, and rows 1 and 2 are
		// graded items.
		app.until(() -> count(R.id.grades_list_listview) == 5);
		assertEquals("Continuous assessment", text(R.id.grades_list_listview, 0, R.id.grades_section_name));
		assertEquals("SQL practice 2", text(R.id.grades_list_listview, 2, R.id.grades_name));
		assertEquals("4.0", text(R.id.grades_list_listview, 2, R.id.grades_grade));
		// The text colour depends on the grade: the 4.0 in row 2 takes the first colour and row
		// 1's grade takes the second.
		assertEquals(Color.parseColor("#C62828"), colour(R.id.grades_list_listview, 2));
		assertEquals(Color.parseColor("#2E7D32"), colour(R.id.grades_list_listview, 1));

		// Sets this student's grade for activity DB-A2 in the server's data, so the pull below
		// returns 6.5.
		grade("DB-A2", "u1001", "6.5");
		app.pull("grades_container");
		app.until(() -> "6.5".equals(text(R.id.grades_list_listview, 2, R.id.grades_grade)));
		// Raised to 6.5, the same row switches to the colour that row 1 had.
		assertEquals(Color.parseColor("#2E7D32"), colour(R.id.grades_list_listview, 2));

		app.back();
		// Leaving the grades hides the grade badge on the course detail.
		assertEquals(View.GONE, app.current().findViewById(R.id.courses_badge_grd).getVisibility());
	}

	@Test
	public void aProfessorSeesActivitiesTheirGradesTheStudentsAndOneStudentsGrades() throws Exception {
		openCourse("javier.ruiz", "Professor#1", 0); // Software Engineering
		app.tapId("coursedetail_grade_btn");
		// This course has six activities in the professor's list.
		app.until(() -> count(R.id.grades_professor_activities_listview) == 6);
		app.row(1, "grades_professor_activities_listview"); // Lab 1
		// The by-activity screen is headed with the activity's title, and its list holds each
		// student's name and grade.
		assertEquals("Lab 1: Version control", ((TextView) app.current().findViewById(R.id.grades_professor_grd_by_act_activity_text_view)).getText().toString());
		assertEquals("Pablo Herrero Díaz", text(R.id.grades_professor_grd_by_act_listview, 1, R.id.grades_grd_by_act_name_list_textview));
		assertEquals("6.0", text(R.id.grades_professor_grd_by_act_listview, 1, R.id.grades_grd_by_act_grade_list_textview));

		app.back();
		// The Students tab lists three students, and row 1 opens that student's grades.
		app.tapText("Students");
		app.until(() -> count(R.id.grades_professor_students_listview) == 3);
		app.row(1, "grades_professor_students_listview");
		assertEquals("Pablo Herrero Díaz", ((TextView) app.current().findViewById(R.id.grades_professor_grd_by_stu_student_textview)).getText().toString());
		app.until(() -> count(R.id.grades_professor_grd_by_stu_list_listview) == 6);
		assertEquals("3.9", text(R.id.grades_professor_grd_by_stu_list_listview, 4, R.id.grades_grade));
		app.back();
		// Back returns to the students tab with its list still filled.
		assertEquals(3, count(R.id.grades_professor_students_listview));
	}

	@Test
	public void aRefusedRefreshShowsTheServersMessageAndKeepsTheList() throws Exception {
		openCourse("javier.ruiz", "Professor#1", 0);
		app.tapId("coursedetail_grade_btn");
		app.until(() -> count(R.id.grades_professor_activities_listview) == 6);
		JSONObject course = app.server().data().getJSONArray("courses").getJSONObject(0);
		// Replacing the course's professors with another id leaves this professor out, so the
		// server refuses the pull.
		course.put("professors", new JSONArray().put("u4001"));
		app.pull("activities_container");
		app.until(() -> "Only the professors of this course can see its grades.".equals(ShadowToast.getTextOfLatestToast()));
		// The refused refresh keeps the six rows and stops the spinner.
		assertEquals(6, count(R.id.grades_professor_activities_listview));
		assertTrue(!((SwipeRefreshLayout) app.current().findViewById(R.id.activities_container)).isRefreshing());
	}

	/** Logs in and opens the course in that row of My courses. */
	private void openCourse(String user, String password, int row) {
		app = loginScreen();
		logIn(app, user, password);
		app.tapId("dash_course_btn");
		// Unlike CourseTest.openCourse, this waits until the list has more rows than the index, so
		// the tapped row exists.
		app.until(() -> app.current() instanceof CourseActivity && count(R.id.course_list) > row);
		app.row(row, "course_list");
	}

	/**
	 * Sets the user's grade in the grades object of every activity with that id; an id with no
	 * match leaves the data unchanged.
	 */
	private void grade(String activityId, String userId, String grade) throws Exception {
		JSONArray grades = app.server().data().getJSONArray("grades");
		for (int i = 0; i < grades.length(); i++) {
			if (grades.getJSONObject(i).getString("activityId").equals(activityId)) grades.getJSONObject(i).getJSONObject("grades").put(userId, grade);
		}
	}

	/**
	 * Returns -1 when the list is not in the current activity, so waits keep polling.
	 */
	private int count(int listId) {
		ListView list = (ListView) app.current().findViewById(listId);
		return list == null ? -1 : list.getCount();
	}

	/**
	 * Builds the row with no convertView, so rows below the screen can be read as well.
	 */
	private String text(int listId, int row, int textId) {
		ListView list = (ListView) app.current().findViewById(listId);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(textId)).getText().toString();
	}

	/**
	 * Returns the colour that the row's grade text is drawn in.
	 */
	private int colour(int listId, int row) {
		ListView list = (ListView) app.current().findViewById(listId);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.grades_grade)).getCurrentTextColor();
	}
}
