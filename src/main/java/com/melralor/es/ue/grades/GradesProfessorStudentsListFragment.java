/*
 * Shows the students of one course from the cache in GradesProfessorStudentsModel under the key
 * taken from the arguments, then asks GradesTask for the student list with the user, role and
 * course values. The public static fields hand the latest screen's adapter, swipe layout, empty
 * label and visibility to GradesTask, and onDestroyView clears them only when they still belong to
 * this view. A tap pushes GradesProfessorGradesByStudentListFragment with a per-student key, and
 * onResume redraws the last-update stamp and the empty label from the cache.
 */
package com.melralor.es.ue.grades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.grades.model.GradesProfessorStudentsModel;
import com.melralor.es.ue.grades.model.StudentsVO;

import java.util.HashMap;
import java.util.List;

/**
 * The Class GradesProfessorStudentsListFragment - based on FragmentMelralor
 * Lists the students of a course (professor "Students" tab); a tap opens that student's grades.
 */
public class GradesProfessorStudentsListFragment extends FragmentMelralor
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * The Constant SCREEN_NAME
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR STUDENT LIST";
    /**
     * The static fields refer to the screen created last; GradesTask fills them.
     */
    public static GradesActivity activity;
    public static GradesProfessorStudentsAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    /**
     * True from onCreateView or onResume until onPause, or until onDestroyView of the screen that
     * owns the statics.
     */
    public static boolean isVisible;
    /**
     * The key: the course id, as for the activities tab.
     */
    public static String key;
    /**
     * The students shown, the adapter's own list.
     */
    private List<StudentsVO> mItems;
    /**
     * The course selected.
     */
    private CourseVO courseSelected;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.grades_professor_students_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = GradesProfessorStudentsListFragment.SCREEN_NAME;

        // The host must be a GradesActivity, or this cast throws ClassCastException.
        activity = (GradesActivity) getActivity();
        boolean isTabActive = false;

        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            // When arguments exist they must hold a HashMap under com.melralor.content; its
            // com.melralor.key becomes the shared static key.
            final HashMap content = (HashMap) arguments.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");
            // getParameters reads courseSelected, so the course entry must be present before
            // executeTask runs.
            if (content.containsKey("course")) {
                this.courseSelected = (CourseVO) content.get("course");
                final TextView tvCourseName = (TextView) view.findViewById(R.id.grades_professor_students_course_name_textview);
                final TextView tvCourseId = (TextView) view.findViewById(R.id.grades_professor_students_course_id_textview);
                tvCourseName.setText(this.courseSelected.getCourseName());
                tvCourseId.setText(this.courseSelected.getCourseCodeDisplay());
            }
            if (content.containsKey("com.melralor.tabs")) {
                // Without the tabs entry the flag stays false and the activity's tab bar is hidden
                // below.
                isTabActive = (boolean) content.get("com.melralor.tabs");
            }
        }
        activity.setTitle(getString(R.string.grades_list_title_text_view));
        activity.findViewById(R.id.tabs).setVisibility(isTabActive ? View.VISIBLE : View.GONE);

        // Passing this makes a pull-to-refresh gesture call onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.students_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.grades_students_empty_list_textview);
        // The cached students are shown at once; the request below may refresh them.
        this.mItems = GradesProfessorStudentsModel.getInstance().getStudentsList(key);
        // onItemClick indexes mItems with the adapter's position, so the adapter must show this
        // same list.
        mAdapter = new GradesProfessorStudentsAdapter(getActivity(), mItems);
        final ListView list = (ListView) view.findViewById(R.id.grades_professor_students_listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        GradesProfessorStudentsListFragment.isVisible = true;
        // Opening passes false and onRefresh passes true; the flag reaches GradesTask through
        // setForceRefresh.
        this.executeTask(false);
        return view;
    }

    @Override
    public void onRefresh() {
        this.executeTask(true);
    }

    /**
     * Same request values as the activities tab: user, role and course.
     */
    private HashMap<String, Object> getParameters() {
        final HashMap<String, Object> params = new HashMap<>();
        // Values come from the app-private preferences file named after the package; a missing
        // entry is put as null.
        final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userId", prefs.getString("userId", null));
        params.put("courseId", courseSelected.getCourseId());
        params.put("courseNC", courseSelected.getCourseNC());
        // userData is saved as JSON text and parsed into an object here.
        params.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
        params.put("courseData", courseSelected.getCourseData());
        return params;
    }

    private void executeTask(final boolean forceRefresh) {
        final GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        // The task gets the same key this screen reads the cache and last update with.
        task.setKey(key);
        task.executeTask(GradesConstants.ACTION_GET_STUDENTS, GradesConstants.GRADES_STUDENTS_CLIENT, this.getParameters());
    }

    /**
     * Opens the grades of the student tapped, cached under the course key plus "#" and the
     * student id.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction fTrans = fragmentManager.beginTransaction();
        // The ListView has no header rows, so position is the index into mItems.
        final StudentsVO student = this.mItems.get(position);

        final HashMap<String, Object> map = new HashMap<>();
        // For course key "123" and student id "45" the new screen's key is "123#45", a cache entry
        // separate from the course list.
        map.put("com.melralor.key", key + "#" + student.getStudentId());
        map.put("course", courseSelected);
        map.put("student", student);
        final Bundle arguments = new Bundle();
        arguments.putSerializable("com.melralor.content", map);

        final GradesProfessorGradesByStudentListFragment fragment = new GradesProfessorGradesByStudentListFragment();
        fragment.setArguments(arguments);
        // Replacing main_container and adding to the back stack lets Back return to this list.
        fTrans.replace(R.id.main_container, fragment);
        fTrans.addToBackStack(null);
        fTrans.commit();
        // Runs the commit at once instead of on a later pass of the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read from the cache on each resume so the stamp and the empty label match what is
        // stored now.
        updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorStudentsModel.getInstance().getStudentsList(key).size());
        GradesProfessorStudentsListFragment.isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        GradesProfessorStudentsListFragment.isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Another instance created later overwrites the statics; comparing the empty label with
        // this view's own shows whether they are still this view's, so destroying an older view
        // leaves the newer screen's references alone.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.grades_students_empty_list_textview)) {
            GradesProfessorStudentsListFragment.isVisible = false;
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
