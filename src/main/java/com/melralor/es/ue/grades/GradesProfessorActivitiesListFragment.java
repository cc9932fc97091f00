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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.grades.model.ActivitiesVO;
import com.melralor.es.ue.grades.model.GradesProfessorActivitiesModel;

import java.util.HashMap;
import java.util.List;

/**
 * The Class GradesProfessorActivitiesListFragment - based on FragmentMelralor
 * It implements OnRefreshListener, AdapterView.OnItemClickListener
 */
public class GradesProfessorActivitiesListFragment extends FragmentMelralor
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * The Constant SCREEN_NAME
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR CONCEPT LIST";
    /**
     * The activity.
     */
    public static GradesActivity activity;
    /**
     * The mAdapter.
     */
    public static GradesProfessorActivitiesAdapter mAdapter;
    /**
     * The m swipe refresh layout.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The m empty list.
     */
    public static TextView mEmptyList;
    /**
     * The m items.
     */
    private List<ActivitiesVO> mItems;
    /**
     * The course selected.
     */
    private CourseVO courseSelected;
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
        // Builds the activities screen for one course. The arguments are expected to hold a
        // "com.melralor.content" map with a key and a course, and executeTask below reads fields of
        // that course.
        final View view = inflater.inflate(R.layout.grades_professor_activities_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = GradesProfessorActivitiesListFragment.SCREEN_NAME;

        // The static fields are overwritten by each new instance, so they always refer to the
        // screen created last.
        activity = (GradesActivity) getActivity();
        final Window window = getActivity().getWindow();
        final View myView = window.getDecorView();
        // Hides the activity's main separator while this screen is shown.
        myView.findViewById(R.id.main_separator).setVisibility(View.GONE);
        boolean isTabActive = false;


        final Bundle savedInstance = this.getArguments();
        if (savedInstance != null) {
            final HashMap content = (HashMap) savedInstance.getSerializable("com.melralor.content");
            // The key is static and is read again in onResume and executeTask, so a later instance
            // replaces it for every use.
            key = (String) content.get("com.melralor.key");
            if (content.containsKey("course")) {
                this.courseSelected = (CourseVO) content.get("course");
                final TextView tvCourseName = (TextView) view.findViewById(R.id.grades_professor_activities_course_name_textview);
                final TextView tvCourseId = (TextView) view.findViewById(R.id.grades_professor_activities_course_id_textview);
                tvCourseName.setText(this.courseSelected.getCourseName());
                tvCourseId.setText(this.courseSelected.getCourseCodeDisplay());
                // The tabs flag is read only when a course is present. Without it, isTabActive
                // stays false and the tabs are hidden.
                if (content.containsKey("com.melralor.tabs")) {
                    isTabActive = (boolean) content.get("com.melralor.tabs");
                }

            }
        }
        activity.setTitle(getString(R.string.grades_list_title_text_view));
        if (isTabActive) {
            activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.activities_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.grades_activities_empty_list_textview);
        // The cached list for the key is shown at once, before the request below finishes.
        // onItemClick indexes mItems by position, so it relies on mItems keeping the adapter's
        // order.
        this.mItems = GradesProfessorActivitiesModel.getInstance().getActivitiesList(key);
        mAdapter = new GradesProfessorActivitiesAdapter(getActivity(), mItems);
        final ListView list = (ListView) view.findViewById(R.id.grades_professor_activities_listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // The visibility flag is true from creation and resume until onPause.
        GradesProfessorActivitiesListFragment.isVisible = true;
        // The first load is not forced. Only a swipe refresh passes true.
        this.executeTask(false, courseSelected);
        return view;
    }

    /**
     * Interface to refresh the information in the screen
     */
    @Override
    public void onRefresh() {
        this.executeTask(true, courseSelected);
    }

    /**
     * Creates a new parameters for server request task.
     *
     * @param course the course information
     * @return the parameters for the current screen
     */
    private HashMap<String, Object> getParameters(final CourseVO course) {
        final HashMap<String, Object> params = new HashMap<>();
        // Values come from preferences named after the package. A missing entry gives null.
        final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userId", prefs.getString("userId", null));
        params.put("courseId", course.getCourseId());
        params.put("courseNC", course.getCourseNC());
        // userData is stored as a JSON string and is parsed before sending.
        params.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
        // courseData is taken from the field, not from the parameter. Both callers pass the field,
        // so the two agree.
        params.put("courseData", courseSelected.getCourseData());
        return params;
    }

    /**
     * Creates and executes the request task
     *
     * @param forceRefresh if the refresh option was enabled
     * @param course       the course selected
     */
    void executeTask(final boolean forceRefresh,
                     final CourseVO course) {
        final GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        // The task gets the same static key used to read the model in this screen.
        task.setKey(key);
        task.executeTask("ACTION_GET_ACTIVITIES",
                "gradesGetActivitiesAndGrades",
                this.getParameters(course));
    }

    /**
     * Shows a new screen when an specific item was selected
     *
     * @param parent   the views parent
     * @param view     the current view in the list
     * @param position the position of the item selected
     * @param id       the item id
     */
    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction fTrans = fragmentManager.beginTransaction();
        // The clicked row is looked up in mItems by list position, which includes section rows.
        final ActivitiesVO activity = this.mItems.get(position);

        final GradesProfessorGradesByActivityListFragment fragment = new GradesProfessorGradesByActivityListFragment();
        final HashMap<String, Object> map = new HashMap<>();
        // The next screen's key is the activity id, and the course and activity travel under the
        // same argument names this screen reads.
        map.put("com.melralor.key", activity.getActivityId());
        map.put("course", courseSelected);
        map.put("activity", activity);

        final Bundle arguments = new Bundle();
        // Everything in the map must be Serializable for the Bundle to save it.
        arguments.putSerializable("com.melralor.content", map);
        fragment.setArguments(arguments);

        fTrans.replace(R.id.main_container, fragment);
        // Added to the back stack, so going back returns to this list.
        fTrans.addToBackStack(null);
        fTrans.commit();
        // Runs the replace at once instead of waiting for the next frame.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Actions to do when this fragment is highlighted.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(GradesProfessorActivitiesModel.getInstance().getLastUpdate(key), activity);
        // Shows or hides the empty-list label according to the cached list size for the key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorActivitiesModel.getInstance().getActivitiesList(key).size());
        GradesProfessorActivitiesListFragment.isVisible = true;
    }

    /**
     * Actions to do when this fragment is not highlighted.
     */
    @Override
    public void onPause() {
        super.onPause();
        GradesProfessorActivitiesListFragment.isVisible = false;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null && mEmptyList == getView().findViewById(R.id.grades_activities_empty_list_textview)) {
            GradesProfessorActivitiesListFragment.isVisible = false;
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
