/*
 * Lists the events of one course, or of every course when none is given, from the EventModel
 * cache, and refreshes that cache through EventTask. onCreate builds the cache key, shows the
 * cached rows at once and starts a task that calls the network only when forced or when the data
 * is stale. The task reaches the screen through the static fields activity, key and isVisible. It
 * therefore updates the rows and the spinner only for the newest screen, only while that screen is
 * in front, and only when the keys match. Subclasses reuse the whole flow with another module,
 * notification type and title.
 */
package com.melralor.es.ue.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.event.model.EventModel;
import com.melralor.es.ue.event.model.EventVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The events of a course (config module "event"), opened with the content {com.melralor.type,
 * com.melralor.key, course}. The cached list shows first, then it is refreshed; a tap shows the
 * event. Opening it marks the course's "evt" notifications read.
 */
public class EventActivity extends ActivityMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read by EventTask, which updates this screen only while it shows the task's key.
     */
    public static boolean isVisible;
    public static String key;
    /**
     * The screen created last, which a running task updates; null once it is destroyed.
     */
    public static EventActivity activity;

    private final String module;
    private final String notificationType;
    private final int titleId;

    private CourseVO course;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyList;
    private ArrayAdapter<EventVO> mAdapter;

    /**
     * Defaults for the course events list; subclasses pass their own module, notification type and
     * title through the protected constructor.
     */
    public EventActivity() {
        this("event", "evt", R.string.event_list_title);
    }

    /**
     * @param module           the config module that names the list mashup; also the prefix of the
     *                         key in EventModel
     * @param notificationType the notifications marked read on opening
     */
    protected EventActivity(String module, String notificationType, int titleId) {
        this.module = module;
        this.notificationType = notificationType;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = module.toUpperCase() + " LIST";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_view_normal_p_style1);
        setTitle(getString(titleId));

        // The intent must carry this map. The course may be missing, which leaves it null and
        // makes the list span all courses.
        HashMap<String, Object> content = (HashMap<String, Object>) getIntent().getSerializableExtra("com.melralor.content");
        course = (CourseVO) content.get("course");
        // Static, so a newer screen's key replaces an older one's. With module "event" and content
        // key "42" it is "event#42", and tasks holding any other key stop updating this screen.
        key = module + "#" + content.get("com.melralor.key");
        // Set before executeTask so the task's callbacks can already find this screen.
        activity = this;

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(findViewById(android.R.id.content), R.id.event_container, this);
        mEmptyList = (TextView) findViewById(R.id.event_list_empty);
        // Starts empty and is filled from the cache by refreshList; rows reuse convertView when
        // the list offers one.
        mAdapter = new ArrayAdapter<EventVO>(this, android.R.layout.simple_list_item_2, new ArrayList<EventVO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                EventVO item = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(getWhen(item));
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.event_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // Without a course (the dashboard) every course's notifications are read.
        NotificationCore.markRead(notificationType, null, course != null ? course.getCourseId() : null);
        // Set before refreshList and executeTask so the task can show the spinner on this screen
        // from its first step.
        isVisible = true;
        refreshList();
        // Not forced, so the task calls the mashup only when the cached data is due for a refresh.
        executeTask(false);
    }

    /**
     * The date (and end time), the place, and the course when the list has several.
     */
    private String getWhen(EventVO item) {
        StringBuilder when = new StringBuilder(MelralorDate.getDateTime(this, item.getDate()));
        // EventTask stores missing fields as "", which these length checks need, since a null
        // value would throw.
        if (item.getEndDate().length() > 0) {
            when.append(" – ").append(MelralorDate.getTime(this, item.getEndDate()));
        }
        // For example, with a course the text reads "date – end  Room 3". Without a course the
        // course name takes the place of the room, and an empty value leaves only the date part.
        String where = course == null ? item.getCourseName() : item.getPlace();
        return where.length() > 0 ? when.append("  ").append(where).toString() : when.toString();
    }

    private void executeTask(boolean forceRefresh) {
        // User data comes from the preferences file named after the package. Missing entries go in
        // as null, except userToken, which falls back to "NOMOODLE".
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));
        if (course != null) {
            params.put("courseIdLMS", course.getCourseIdLMS());
            params.put("courseData", course.getCourseData());
            params.put("courseId", course.getCourseId());
            params.put("courseNC", course.getCourseNC());
        }

        // A new task for each call; the swipe path passes forceRefresh true, which skips the
        // staleness check and turns on error messages.
        EventTask task = new EventTask(this);
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.executeTask(module, ModulesModel.getInstance().getMashupName(module, "list"), params);
    }

    public void refreshList() {
        // Clears first so the cached list replaces the rows instead of being appended to them; the
        // empty label then follows the new count.
        mAdapter.clear();
        mAdapter.addAll(EventModel.getInstance().getEventList(key));
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mAdapter.getCount());
        FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), this);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventVO item = mAdapter.getItem(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(item.getTitle());
        alert.setMessage(getWhen(item) + "\n\n" + item.getDescription());
        alert.setPositiveButton(getString(R.string.ok), null);
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static and shared by every instance, so a paused screen stops a running task from
        // touching its views.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Only the newest screen clears the reference, so destroying an older one does not cut off
        // the current screen's updates.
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
        EventModel.getInstance().removeModel();
    }
}
