/*
 * Shows the grades each student got in one activity, using the activity object passed in the
 * arguments instead of requesting anything from a server. onCreateView reads the course and
 * activity from the arguments, fills the header and hands the activity's student list to a
 * GradesProfessorGradesByActivityAdapter. The host activity, adapter and empty-list label are
 * published in public static fields, and isVisible is true only between onResume and onPause.
 * onDestroyView clears those statics only while they still belong to this instance.
 */
package com.melralor.es.ue.grades;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.grades.model.ActivitiesVO;
import com.melralor.es.ue.grades.model.GradesByActivityVO;

import java.util.HashMap;
import java.util.List;

/**
 * The Class GradesProfessorGradesByActivityListFragment - based on FragmentMelralor
 */
public class GradesProfessorGradesByActivityListFragment extends FragmentMelralor {

    /**
     * The Constant SCREEN_NAME
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR CONCEPT DETAIL";
    /**
     * The activity.
     */
    public static GradesActivity activity;
    /**
     * The m list.
     */
    private ListView mList;
    /**
     * The m adapter.
     */
    public static GradesProfessorGradesByActivityAdapter mAdapter;
    /**
     * The m edit menu.
     */
    private MenuItem mEditMenu;
    /**
     * The m send menu.
     */
    private MenuItem mSendMenu;
    /**
     * The m empty list.
     */
    public static TextView mEmptyList;
    /**
     * The activity selected.
     */
    private ActivitiesVO activitySelected;
    /**
     * The course selected.
     */
    private CourseVO courseSelected;
    /**
     * The view.
     */
    private View view;
    /**
     * The is visible.
     */
    public static boolean isVisible;
    /**
     * The key.
     */
    public static String key;

    /**
     * Create View that holds visual properties.
     *
     * @param inflater           the layout inflater
     * @param container          the view container
     * @param savedInstanceState the view instance state
     * @return the create view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.grades_professor_grd_by_act_list_view_normal_p_style1, container, false);
        this.view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = GradesProfessorGradesByActivityListFragment.SCREEN_NAME;

        activity = (GradesActivity) getActivity();
        final Window window = getActivity().getWindow();
        final View myView = window.getDecorView();
        // The separator is looked up through the window's decor view, so hiding it changes the
        // host activity's layout, not only this fragment's.
        myView.findViewById(R.id.main_separator).setVisibility(View.GONE);

        final Bundle savedInstance = this.getArguments();
        if (savedInstance != null) {
            // The activities list sends one serializable map holding the activity id under
            // "com.melralor.key", plus "course" and "activity". The key goes into a static field,
            // so the instance created most recently decides its value.
            final HashMap content = (HashMap) savedInstance.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");
            if (content.containsKey("course")) {
                this.courseSelected = (CourseVO) content.get("course");
                final TextView tvCourseName = (TextView) this.view.findViewById(R.id.grades_professor_grd_by_act_course_name_textview);
                final TextView tvCourseId = (TextView) this.view.findViewById(R.id.grades_professor_grd_by_act_course_id_textview);
                tvCourseName.setText(this.courseSelected.getCourseName());
                tvCourseId.setText(this.courseSelected.getCourseCodeDisplay());
            }
            // The activity is read without a containsKey check, and the title below dereferences
            // it, so the arguments must always include an activity.
            this.activitySelected = (ActivitiesVO) content.get("activity");
        }
        activity.setTitle(getString(R.string.grades_list_title_text_view));
        // Clears any subtitle left by an earlier screen and hides the tab strip, which the
        // activities list shows when its "com.melralor.tabs" flag is true.
        activity.setSubtitle(null);
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        final TextView tvTitle = (TextView) this.view.findViewById(R.id.grades_professor_grd_by_act_activity_text_view);
        tvTitle.setText(this.activitySelected.getActivityName());

        mEmptyList = (TextView) this.view.findViewById(R.id.grades_professor_grd_by_act_empty_textview);

        // The adapter wraps the student list of the selected activity, so this screen has no
        // refresh of its own; the size of that list decides whether the empty-list label is shown.
        final List<GradesByActivityVO> students = this.activitySelected.getStudentList();
        mAdapter = new GradesProfessorGradesByActivityAdapter(getActivity(), students);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, this.activitySelected.getStudentList().size());
        mList = (ListView) this.view.findViewById(R.id.grades_professor_grd_by_act_listview);
        mList.setAdapter(mAdapter);

        GradesProfessorGradesByActivityListFragment.isVisible = true;
        return this.view;
    }

    /**
     * Actions to do when this fragment is highlighted.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Applies the empty-list visibility again from the same student list, for example when the
        // screen comes back from the back stack.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, this.activitySelected.getStudentList().size());
        GradesProfessorGradesByActivityListFragment.isVisible = true;
    }

    /**
     * Actions to do when this fragment is not highlighted.
     */
    @Override
    public void onPause() {
        super.onPause();
        GradesProfessorGradesByActivityListFragment.isVisible = false;
    }

    /**
     * Releases the shared references to this fragment's activity and views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // super runs first here, and mList is an instance field, so it is still set. The statics
        // are cleared only while this fragment's list uses the static adapter; if a newer instance
        // has already stored its own adapter, the check fails and its references stay. isVisible
        // is left to onPause.
        if (mList != null && mList.getAdapter() == mAdapter) {
            mAdapter = null;
            mEmptyList = null;
            activity = null;
        }
    }
}
