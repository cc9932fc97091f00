/*
 * Logs a student in and checks the schedule screens: the week list by day, the landscape table
 * with its detail panels, the week navigation and the schedule list. List rows are read by
 * building views from the adapter of schedule_list, and other views are read by id on the current
 * screen. ScheduleModel is cleared before each test; GRID_KEY names the stored grid whose
 * firstDayOfWeekDisplay shows which week the app last received. week builds the expected label
 * from the device calendar, so the expected values follow the current date.
 */
package com.melralor.es.ue.schedule;

import static com.melralor.es.ue.publicinfo.LoginTest.logIn;
import static com.melralor.es.ue.publicinfo.LoginTest.loginScreen;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.schedule.model.ScheduleModel;
import com.melralor.start.AppDriver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The week's schedule of a program (list by day, day-by-module table, other weeks) and the schedule list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * The key under which ScheduleModel keeps the student's program grid; answered polls this
	 * entry for the week that was loaded.
	 */
	private static final String GRID_KEY = "com.melralor.dashStudent-P-GII-GRID";
	private AppDriver app;

	@Before
	public void clearCache() {
		ScheduleModel.getInstance().removeModel();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void theWeekShowsByDayInPortraitAndAsATableWithDetailsInLandscape() {
		openWeek();
		// Day headers and classes share one list: row 0 is Monday's header and row 1 its class, so
		// Tuesday's header is at row 2.
		assertEquals("Monday", row(0, R.id.schedule_day_name));
		assertEquals("IS201", row(1, R.id.schedule_course_code));
		assertEquals("B-204", row(1, R.id.schedule_room));
		assertEquals("Tuesday", row(2, R.id.schedule_day_name));

		// After rotation the same grid screen shows the day-by-module table instead of the list.
		app.rotate();
		app.until(() -> ((ViewGroup) view(R.id.schedule_table_items)).getChildCount() == 3); // 09:00, 11:00, 15:00
		app.tapText("B-204");
		assertEquals(View.VISIBLE, view(R.id.schedule_info_right).getVisibility());
		assertEquals("Software Engineering", text(R.id.schedule_info_course_name_right));
		assertEquals("Monday", text(R.id.schedule_info_day_right));
		app.tapText("Lab 1"); // Thursday: the panel on the left
		assertEquals(View.INVISIBLE, view(R.id.schedule_info_right).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.schedule_info_left).getVisibility());
		assertEquals("Thursday", text(R.id.schedule_info_day_left));
		assertEquals("15:00 / 17:00 hrs", text(R.id.schedule_info_start_time_left));
		app.tapId("schedule_close_left");
		assertEquals(View.INVISIBLE, view(R.id.schedule_info_left).getVisibility());
	}

	@Test
	public void theArrowsAndTheWeekDialogAskForOtherWeeks() {
		openWeek();
		// Before any arrow is tapped, the label covers the current week from Monday to Sunday.
		assertEquals(week(0), text(R.id.schedule_actual_week));
		app.tapId("schedule_week_forward");
		// Forward must request the week starting 7 days after this Monday, and back must return to
		// offset 0.
		answered(7);
		app.tapId("schedule_week_back");
		answered(0);
		app.menu("#menu_schedule_week");
		// Ticks the check at index 3, which must request the week 21 days (three weeks) after this
		// one.
		app.tapId("schedule_week_check", 3);
		app.tapText("OK");
		answered(21);
	}

	@Test
	public void theScheduleListGroupsTheWeekOrOneCourseByDay() {
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		// The dashboard key gives the whole week in 8 rows; with Monday's header at row 0,
		// Thursday's header sits at row 6.
		list("com.melralor.dashStudent", ScheduleConstants.TYPE.DASH, null, 8);
		assertEquals("Monday", row(0, R.id.schedule_day_name));
		assertEquals("Thursday", row(6, R.id.schedule_day_name));
		app.back();

		// A CourseVO holding only the course id and its data JSON limits the list to that course:
		// 4 rows, starting on Tuesday.
		CourseVO course = new CourseVO();
		course.setCourseId("DB202-2026");
		course.setCourseData("{\"courseNC\":\"DB202-2026\"}");
		list("DB202-2026", ScheduleConstants.TYPE.COURSE, course, 4);
		assertEquals("Tuesday", row(0, R.id.schedule_day_name));
		assertEquals("Lab 1", row(3, R.id.schedule_room));
	}

	/** Opens the schedule list with the extras that it reads (nothing in the app starts it) and waits for its rows. */
	private void list(String key, ScheduleConstants.TYPE type, CourseVO course, int rows) {
		// Started from the current activity so the list opens on top of it and back returns there.
		app.current().startActivity(new Intent(app.current(), ScheduleActivity.class).putExtra("com.melralor.key", key)
				.putExtra("com.melralor.type", type).putExtra("course", course));
		// Both conditions are needed because the rows only appear once the data has loaded.
		app.until(() -> app.current() instanceof ScheduleActivity && count() == rows);
	}

	private void openWeek() {
		app = loginScreen();
		logIn(app, "lucia.martin", "Student#1");
		app.tapId("dash_schedule_btn");
		app.until(() -> app.current() instanceof ProgramListActivity);
		app.row(0, "program_list");
		app.until(() -> app.current() instanceof ScheduleGridActivity && count() == 8); // 4 days, 4 classes
	}

	/** Waits for the answer for the week that starts that many days after this Monday, and its label. */
	private void answered(int days) {
		// The first 10 characters of the label are the Monday date, which firstDayOfWeekDisplay
		// must equal once the answer arrives.
		String monday = week(days).substring(0, 10);
		app.until(() -> monday.equals(ScheduleModel.getInstance().getMoreData(GRID_KEY).get("firstDayOfWeekDisplay")));
		assertEquals(week(days), text(R.id.schedule_actual_week));
	}

	/** "dd-MM-yyyy / dd-MM-yyyy" of the week that starts that many days after this Monday. */
	private static String week(int days) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		Calendar c = Calendar.getInstance();
		// With Monday as the first day, setting DAY_OF_WEEK picks this week's Monday even on a
		// Sunday, not the following day.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// For example, week(7) gives next Monday, and the end date is 6 days after that Monday.
		c.add(Calendar.DAY_OF_MONTH, days);
		String start = f.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 6);
		return start + " / " + f.format(c.getTime());
	}

	private int count() {
		ListView list = (ListView) view(R.id.schedule_list);
		// Returns -1 when the list is absent, so it never matches an expected count.
		return list == null ? -1 : list.getCount();
	}

	private String row(int position, int textId) {
		ListView list = (ListView) view(R.id.schedule_list);
		// Builds the row from the adapter instead of reading the list's children, so rows that are
		// off screen can be checked too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	private View view(int id) {
		return app.current().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
