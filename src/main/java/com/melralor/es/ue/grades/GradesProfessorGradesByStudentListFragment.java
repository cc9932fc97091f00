/*
 * Shows one student's grades in a course, with the student's name and photo in the header.
 * onCreateView reads the key, course and student from the arguments, binds a GradesAdapter to the
 * list that GradesProfessorGradesByStudentModel holds for that key, and then starts a GradesTask
 * for the grades; a pull-to-refresh repeats the request with forceRefresh set to true. Request
 * parameters combine values stored in shared preferences with the course and student. The host
 * activity, adapter, swipe layout and empty label sit in public static fields, which onDestroyView
 * clears only while they still belong to this instance.
 */
package com.melralor.es.ue.grades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.es.ue.grades.model.GradesVO;
import com.melralor.es.ue.grades.model.StudentsVO;

import java.util.HashMap;
import java.util.List;

/**
 * The Class GradesProfessorGradesByStudentListFragment - based on FragmentMelralor
 * It implements OnRefreshListener
 */
public class GradesProfessorGradesByStudentListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The Constant SCREEN_NAME
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR STUDENT DETAIL";
    /**
     * The activity.
     */
    public static GradesActivity activity;
    /**
     * The mAdapter.
     */
    public static GradesAdapter mAdapter;
    /**
     * The m swipe refresh layout.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The m empty list.
     */
    public static TextView mEmptyList;
    /**
     * The is visible.
     */
    public static boolean isVisible;
    /**
     * The key.
     */
    public static String key;
    /**
     * The course selected.
     */
    private CourseVO courseSelected;
    /**
     * The student selected.
     */
    private StudentsVO studentSelected;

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
        final View view = inflater.inflate(R.layout.grades_professor_grd_by_stu_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = GradesProfessorGradesByStudentListFragment.SCREEN_NAME;

        // The cast requires the host to be a GradesActivity; the title and tab calls below go
        // through this static reference.
        activity = (GradesActivity) getActivity();

        final Bundle savedInstance = this.getArguments();
        if (savedInstance != null) {
            // The map must contain a "student", because its name and URL are read without a check
            // below. The course is optional for the header, but getParameters dereferences it, so
            // it is needed as soon as the task starts.
            final HashMap content = (HashMap) savedInstance.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");
            if (content.containsKey("course")) {
                this.courseSelected = (CourseVO) content.get("course");
                final TextView tvCourseName = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_course_name_textview);
                final TextView tvCourseId = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_course_id_textview);
                tvCourseName.setText(this.courseSelected.getCourseName());
                tvCourseId.setText(this.courseSelected.getCourseCodeDisplay());
            }
            this.studentSelected = (StudentsVO) content.get("student");
        }
        activity.setTitle(getString(R.string.grades_list_title_text_view));
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        final TextView tvStudentName = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_student_textview);
        final ImageView image = (ImageView) view.findViewById(R.id.grades_professor_grd_by_stu_student_imageview);
        tvStudentName.setText(this.studentSelected.getStudentName());
        // An empty URL loads the bundled user_image directly. Otherwise Glide loads the URL and
        // shows user_image as the placeholder while loading and as the fallback on error;
        // dontAnimate turns off Glide's transition.
        if (this.studentSelected.getUrl().equals("")) {
            Glide.with(this.getActivity()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).dontAnimate().into(image);
        } else {
            Glide.with(this.getActivity()).load(this.studentSelected.getUrl()).error(R.drawable.user_image).placeholder(R.drawable.user_image).dontAnimate().into(image);
        }

        // This fragment is passed as the listener, so a pull on the grades container calls
        // onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.grades_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.grades_professor_grd_by_stu_empty_textview);

        // The adapter wraps the model's list for this key, so whatever the model already holds
        // appears as soon as the list is bound, before the request started below is made.
        final List<GradesVO> courses = GradesProfessorGradesByStudentModel.getInstance().getStudentList(key);
        mAdapter = new GradesAdapter(getActivity(), courses);
        final ListView list = (ListView) view.findViewById(R.id.grades_professor_grd_by_stu_list_listview);
        list.setAdapter(mAdapter);
        // Declares that this fragment contributes items to the options menu.
        this.setHasOptionsMenu(true);
        GradesProfessorGradesByStudentListFragment.isVisible = true;
        // The first load passes forceRefresh as false and onRefresh passes true; what the flag
        // changes is up to GradesTask.
        this.executeTask(false, this.courseSelected, this.studentSelected);
        return view;
    }

    /**
     * Interface to refresh the information in the screen
     */
    @Override
    public void onRefresh() {
        this.executeTask(true, this.courseSelected, this.studentSelected);
    }

    /**
     * Creates a new parameters for server request task.
     *
     * @param course  the course information
     * @param student the student information
     * @return the parameters for the current screen
     */
    private HashMap<String, Object> getParameters(final CourseVO course,
                                                  final StudentsVO student) {
        final HashMap<String, Object> params = new HashMap<>();
        // Values come from the private preferences file named after the package, and a missing
        // entry becomes a null value in the map. The "roleId" parameter is filled from the
        // "profile" preference.
        final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userId", prefs.getString("userId", null));
        params.put("studentId", student.getStudentId());
        params.put("courseId", course.getCourseId());
        params.put("courseNC", course.getCourseNC());
        // userData is stored as a JSON string and is parsed into an object here. courseData is
        // taken from the courseSelected field, not from the course argument; every call in this
        // class passes that same field as the argument.
        params.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
        params.put("courseData", this.courseSelected.getCourseData());
        return params;
    }

    /**
     * Creates and executes the request task
     *
     * @param forceRefresh if the refresh option was enabled
     * @param course       the course selected
     * @param student      the student selected
     */
    private void executeTask(final boolean forceRefresh,
                             final CourseVO course,
                             final StudentsVO student) {
        final GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        // The action names a grades-by-student request while the service is
        // gradesGetGradesByCourse. The key set above is the same key onCreateView and onResume use
        // to query the model.
        task.executeTask("ACTION_GET_GRADES_BY_STU",
                "gradesGetGradesByCourse",
                this.getParameters(course, student));
    }

    /**
     * Actions to do when this fragment is highlighted.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The model is read again by key on each resume, so the last-update time and the empty
        // label follow the model's current list.
        updateLastUpdate(GradesProfessorGradesByStudentModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorGradesByStudentModel.getInstance().getStudentList(key).size());
        GradesProfessorGradesByStudentListFragment.isVisible = true;
    }

    /**
     * Releases the static references when this fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // This check runs before super.onDestroyView. The statics are cleared only when mEmptyList
        // is this view's own label; if a newer instance has already replaced it, that instance
        // keeps its references. isVisible is left to onPause.
        final View view = getView();
        if (view != null && mEmptyList == view.findViewById(R.id.grades_professor_grd_by_stu_empty_textview)) {
            activity = null;
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

    /**
     * Actions to do when this fragment is not highlighted.
     */
    @Override
    public void onPause() {
        super.onPause();
        // isVisible stays false from here until the next onResume.
        GradesProfessorGradesByStudentListFragment.isVisible = false;
    }
}
