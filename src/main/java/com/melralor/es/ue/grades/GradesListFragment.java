/*
 * Shows one student's grades for a course. onCreateView reads the key and course from the
 * arguments' content map, fills the header, binds a GradesAdapter to the list GradesModel already
 * holds and starts a GradesTask, and a swipe starts the task again with forced refresh. Task
 * parameters come from the app's private shared preferences plus the course. The adapter,
 * empty-list label, swipe layout, key and host activity sit in public static fields, which
 * onDestroyView clears, and isVisible follows resume and pause.
 */
package com.melralor.es.ue.grades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.grades.model.GradesModel;
import com.melralor.es.ue.grades.model.GradesVO;

import java.util.HashMap;
import java.util.List;

public class GradesListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so one flag covers every instance; it is true from onCreateView or onResume until
     * onPause or onDestroyView.
     */
    public static boolean isVisible;
    private static final String SCREEN_NAME = "GRADES STUDENT";
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    private TextView mLegendOne,mLegendTwo;
    private CourseVO courseSelected;
    public static String key;
    public static GradesAdapter mAdapter;
    public static GradesActivity activity;

    public GradesListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grades_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = (GradesActivity) getActivity();
        Bundle bundle = getArguments();
        // Without arguments courseSelected stays null and setting the title below throws, so the
        // host must pass the content map, as GradesActivity does with its intent extras.
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");
            courseSelected = (CourseVO) content.get("course");
        }
        activity.setTitle(getString(R.string.grades_list_title_text_view));
        // Hides the host's professor tabs, which this list does not use.
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        TextView title = (TextView) rootView.findViewById(R.id.grades_course_name_text_view);
        TextView subtitle = (TextView) rootView.findViewById(R.id.grades_course_code_text_view);

        title.setText(courseSelected.getCourseName());
        subtitle.setText(courseSelected.getCourseCodeDisplay());

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.grades_container,this);

        mEmptyList = (TextView)rootView.findViewById(R.id.grades_empty_list_textview);

        // Shows whatever GradesModel already holds for the key before the task returns.
        List<GradesVO> gradesList = GradesModel.getInstance().getGradesList(key);
        mAdapter = new GradesAdapter(getActivity(), gradesList);

        ListView listMembers = (ListView) rootView.findViewById(R.id.grades_list_listview);
        listMembers.setAdapter(mAdapter);

        setHasOptionsMenu(true);

        // UPDATE NOTIFICATIONS
        NotificationCore.markRead("grd", null, courseSelected.getCourseId());

        isVisible = true;
        // Starts a fetch without forcing refresh; onRefresh passes true instead.
        executeTask(false,courseSelected);
        return rootView;
    }

    @Override
    public void onRefresh() {
        executeTask(true,courseSelected);
    }

    /**
     * Each preference missing from storage becomes a null value in the map. studentId repeats the
     * signed-in user's id, and courseData comes from courseSelected rather than the argument,
     * which matches because every caller passes courseSelected.
     */
    private HashMap<String,Object> getParameters(CourseVO courseVO){
        HashMap<String,Object> map = new HashMap<String, Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userNC = preferences.getString("userNC", null);
        map.put("userNC",userNC);
        String roleProfile = preferences.getString("profile", null);
        map.put("roleId",roleProfile);
        String userId = preferences.getString("userId",null);
        map.put("userId",userId);
        userId = preferences.getString("userId",null);
        map.put("studentId", userId);
        map.put("courseId",courseVO.getCourseId());
        map.put("courseNC",courseVO.getCourseNC());
        String userMap = preferences.getString("userData", null);
        map.put("userData",JsonParser.createJSONObject(userMap));
        map.put("courseData",courseSelected.getCourseData());
        return map;
    }

    /**
     * The task receives the same static key this fragment uses to read GradesModel.
     */
    private void executeTask(boolean forceRefresh,CourseVO course){
        GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(GradesConstants.ACTION_GET_GRADES, GradesConstants.GRADES_GRD_BY_COURSE_CLIENT,getParameters(course));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update label and the empty-list label from the cached model each time
        // the fragment returns to the front.
        FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesModel.getInstance().getGradesList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared statics only if the stored empty-list label belongs to this fragment's
        // view, so destroying an older instance leaves a newer one's fields intact.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.grades_empty_list_textview)) {
            isVisible = false;
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
