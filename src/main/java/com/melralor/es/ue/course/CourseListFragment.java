/*
 * Lists the user's courses. It takes a key, a type and an optional target class from the
 * arguments, then builds the list from CourseModel's stored courses for that key. It starts a
 * CourseTask for "courseGetListClient" with user data from shared preferences, and a swipe forces
 * a refresh. A tap either pushes a student or professor detail fragment (for "TYPE_DASH") or
 * starts the configured class with the course added to a content map. When that class returns a
 * result code equal to its request code, the host activity finishes with 200 as well. The views
 * and flags live in static fields, so code without an instance can reach them.
 */
package com.melralor.es.ue.course;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseModel;
import com.melralor.es.ue.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "COURSE LIST";
    /**
     * These static fields hold the views of whichever instance last ran onCreateView, until its
     * view is destroyed, so they can be reached without an instance.
     */
    public static CourseActivity activity;
    public static TextView mEmptyList;

    /**
     * Set true in onCreateView and onResume, and false in onPause, so it tracks whether a list
     * instance is in the foreground.
     */
    public static boolean isVisible;
    public static boolean isRefresh;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static CourseAdapter mAdapter;
    private List<CourseVO> mItems;

    private String key;
    private String type;

    /**
     * Both are set only for "TYPE_NO_DASH". For any type other than "TYPE_DASH" with no class
     * given, classToLoad stays null and a tap on a course does nothing.
     */
    private Class<?> classToLoad;
    private HashMap<String, Object> contentToLoad = new HashMap<>();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (CourseActivity) getActivity();

        Bundle if_arguments = getArguments();
        if (if_arguments != null) {
            // The arguments bundle, if present, must hold a "com.melralor.content" map. "key" stays
            // null when the map lacks it and is still passed on to CourseModel and CourseTask.
            HashMap<String, Object> hashMap = (HashMap<String, Object>) if_arguments.getSerializable("com.melralor.content");
            if (hashMap.containsKey("com.melralor.key")) {
                key = (String) hashMap.get("com.melralor.key");
            }

            if (hashMap.containsKey("com.melralor.type")) {
                // toString lets the type be any object, such as an enum value, and still compare
                // against the string literals.
                type = hashMap.get("com.melralor.type").toString();

                if ("TYPE_NO_DASH".equals(type)) {
                    // La vista abrira sin dashboard
                    classToLoad = (Class<?>) hashMap.get("class");
                    // When a class is given, the nested map replaces the default empty map. It
                    // must be present, because onItemClick writes into contentToLoad.
                    contentToLoad = (HashMap<String, Object>) hashMap.get("com.melralor.content");
                }
            }
        }

        activity.setTitle(getString(R.string.course_list_title_text_view));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.course_container, this);

        mEmptyList = (TextView) rootView.findViewById(R.id.course_list_empty);
        // The list comes synchronously from the model's stored data for this key. mItems is the
        // same list the adapter shows, so tap positions index it directly.
        mItems = CourseModel.getInstance().getCourseList(key);
        mAdapter = new CourseAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mList = (ListView) rootView.findViewById(R.id.course_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        isVisible = true;

        // Each view creation starts a fetch that is not forced. Only onRefresh passes true.
        executeTask(false);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        CourseVO course = mItems.get(position);

        if ("TYPE_DASH".equals(type)) {
            // El curso se abrira en el course_detail
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();

            Bundle if_arguments = new Bundle();
            if_arguments.putSerializable("course", course);

            // Any value other than the student role, including a missing one (null), opens the
            // professor detail. For example, Role.STUDENT.getRole().equals(null) is false, so the
            // professor fragment is chosen.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String roleId = sharedPreferences.getString("roleId", null);

            Fragment courseDetailFragment;

            if (Role.STUDENT.getRole().equals(roleId)) {
                courseDetailFragment = new CourseDetailStudentFragment();
            } else {
                courseDetailFragment = new CourseDetailProfessorFragment();
            }

            courseDetailFragment.setArguments(if_arguments);
            trx.replace(R.id.main_container, courseDetailFragment);
            // The back-stack name "DETAIL" makes Back return to this list.
            trx.addToBackStack("DETAIL");
            trx.commit();
            fm.executePendingTransactions();

        } else {
            // El curso se abrira directamente en la clase
            if (classToLoad != null) {
                Intent i = new Intent(getActivity(), classToLoad);
                // contentToLoad is reused across taps, so each tap overwrites "course" and, when
                // requested, "com.melralor.key".
                contentToLoad.put("course", course);

                // Con esta llave el id del curso se agrega en este paso
                if (contentToLoad.containsKey("com.melralor.noKey")) {
                    contentToLoad.put("com.melralor.key", course.getCourseId());
                }
                i.putExtra("com.melralor.content", contentToLoad);
                // Request code 200 is what onActivityResult compares against the returned result
                // code.
                startActivityForResult(i, 200);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This fires only when the started screen returns result code 200, the same value as the
        // request code. The activity then passes 200 on to its own caller and finishes. For
        // example, result 200 matches 200 and finishes, while a cancel (result 0) leaves the list
        // open.
        if (requestCode == resultCode) {
            Intent resultIntent = new Intent();
            getActivity().setResult(200, resultIntent);
            getActivity().finish();
        }
    }

    private void executeTask(boolean isRefresh) {
        CourseTask task = new CourseTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(isRefresh);
        // The filter is always "ACTUAL".
        task.setFilter("ACTUAL");
        task.executeTask(null, "courseGetListClient", getParameters());
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        // The "roleId" parameter is read from the "profile" preference, while onItemClick reads
        // the "roleId" preference.
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        // When no token is stored, the request carries "NOMOODLE" instead of null.
        parameters.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        parameters.put("userData", JsonParser.createJSONObject(sharedPreferences.getString("userData", null)));

        return parameters;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both values are read from CourseModel for the key rather than from mItems, so the header
        // and empty state reflect whatever the model holds now.
        FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, CourseModel.getInstance().getSizeList(key));

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Drop the static references only while they still point to this instance's views.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.course_list_empty)) {
            activity = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
            mAdapter = null;
        }
        super.onDestroyView();
    }
}
