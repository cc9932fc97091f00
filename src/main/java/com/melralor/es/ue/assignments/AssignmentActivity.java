/*
 * Shows one course's assignment list. The cached list from AssignmentModel appears at once, and
 * then AssignmentTask runs, which calls the server only when the cache is stale or a swipe forces
 * it. While the call runs, the task reaches this screen through the static activity, key and
 * isVisible fields, and calls refreshList and setRefreshing. A tap opens a dialog with the
 * assignment's details, and its positive button hands the assignment to the calendar app.
 */
package com.melralor.es.ue.assignments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.assignments.model.AssignmentModel;
import com.melralor.es.ue.assignments.model.AssignmentVO;
import com.melralor.es.ue.course.model.CourseVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The assignments of one course (extras "com.melralor.key" = course id and "course"), cached
 * first, then refreshed. A tap shows the assignment, which can be added to the calendar.
 */
public class AssignmentActivity extends ActivityMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "ASSIGNMENT LIST";

    /**
     * Read by AssignmentTask, which updates this screen only while it shows the task's key.
     */
    public static boolean isVisible;
    /**
     * Course id from the intent. It is static, so each newly created screen overwrites it.
     */
    public static String key;
    /**
     * The screen created last, which a running task updates; null once it is destroyed.
     */
    public static AssignmentActivity activity;

    /**
     * Read from the intent extras and used only to build the task parameters.
     */
    private CourseVO course;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyList;
    private ArrayAdapter<AssignmentVO> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of screenName during the base onCreate
        // already gets this value.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assignment_list_view_normal_p_style1);
        setTitle(getString(R.string.assignment_list_title));

        key = getIntent().getStringExtra("com.melralor.key");
        // Published for AssignmentTask. A task started by an earlier screen then updates only this
        // newest one.
        activity = this;
        // Must be present: executeTask dereferences course, so a missing extra throws there.
        course = (CourseVO) getIntent().getSerializableExtra("course");

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(findViewById(android.R.id.content), R.id.assignment_container, this);
        mEmptyList = (TextView) findViewById(R.id.assignment_list_empty);
        // Starts empty and is filled only by refreshList. Each row shows the assignment name above
        // its date line.
        mAdapter = new ArrayAdapter<AssignmentVO>(this, android.R.layout.simple_list_item_2, new ArrayList<AssignmentVO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and a new row is inflated only when none is passed in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                AssignmentVO item = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getAssignmentName());
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(getDates(item));
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.assignment_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        NotificationCore.markRead("asg", null, key);
        // Set before the task starts, because the task updates this screen only while isVisible is
        // true and the key matches.
        isVisible = true;
        // Cached data is shown first, so the list is not blank while the server call is pending.
        refreshList();
        executeTask(false);
    }

    /**
     * Fills the assignment_dates string in this order: start date, start time, end date, end time.
     */
    private String getDates(AssignmentVO item) {
        return getString(R.string.assignment_dates, item.getStartDateDisplay(), item.getStartTimeDisplay(),
                item.getEndDateDisplay(), item.getEndTimeDisplay());
    }

    private void executeTask(boolean forceRefresh) {
        // Any missing preference becomes null, except userToken, which falls back to "NOMOODLE".
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));
        params.put("courseIdLMS", course.getCourseIdLMS());
        params.put("courseData", course.getCourseData());
        params.put("courseId", course.getCourseId());

        AssignmentTask task = new AssignmentTask(this);
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.executeTask(AssignmentTask.ACTION_GET_ASSIGNMENT_LIST, AssignmentTask.ASSIGNMENT_LIST_CLIENT, params);
    }

    /**
     * Replaces the adapter contents with the model's list for key and toggles the empty label by
     * item count. It is called in onCreate and by AssignmentTask after it stores a new list.
     */
    public void refreshList() {
        mAdapter.clear();
        mAdapter.addAll(AssignmentModel.getInstance().getTaskList(key));
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mAdapter.getCount());
        FragmentMelralor.updateLastUpdate(AssignmentModel.getInstance().getLastUpdate(key), this);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        // A swipe always forces a call, whatever the cache age.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AssignmentVO item = mAdapter.getItem(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(item.getAssignmentName());
        // The message shows the type, then the date line, then a blank line and the description.
        alert.setMessage(item.getAssignmentType() + "\n" + getDates(item) + "\n\n" + item.getAssignmentDescription());
        alert.setNegativeButton(getString(R.string.ok), null);
        alert.setPositiveButton(getString(R.string.assignment_add_calendar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addToCalendar(item);
            }
        });
        alert.show();
    }

    /**
     * Hands the assignment to the calendar app. The schedule date and time are read with the
     * formats the assignment carries; times that do not parse are left for the user to set.
     */
    private void addToCalendar(AssignmentVO item) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, item.getAssignmentName());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, item.getAssignmentDescription());
        try {
            // The pattern joins the date format and the time format with a space, matching the
            // value built from the schedule date and time. For example, yyyy-MM-dd and HH:mm give
            // "yyyy-MM-dd HH:mm".
            SimpleDateFormat format = new SimpleDateFormat(item.getAddToCalendarDateFormat() + " " + item.getAddToCalendarTimeFormat());
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    format.parse(item.getStartDateSchedule() + " " + item.getStartTimeSchedule()).getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                    format.parse(item.getEndDateSchedule() + " " + item.getEndTimeSchedule()).getTime());
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isVisible follows the foreground state, so a task's result changes the list only while
        // this screen is in front.
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points here, so a newer screen stays reachable
        // by its task.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        // Delegates to the AssignmentModel singleton.
        AssignmentModel.getInstance().removeModel();
    }
}
