/*
 * Shows the historical activities for one key as a swipe-refreshable list. onCreateView reads key,
 * programId, titleCode and titlePlan from the arguments map, builds the adapter over the list the
 * HistoricalCoursesModel singleton holds for that key, and starts a non-forced
 * HistoricalCoursesTask; a swipe starts the same task with force refresh. The host activity,
 * adapter, empty-list view, swipe layout, key and visibility flag are public static, so every
 * instance shares them.
 */
package com.melralor.es.ue.historicalcourses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.historicalcourses.model.Activity;
import com.melralor.es.ue.historicalcourses.model.HistoricalCoursesModel;

import java.util.HashMap;
import java.util.List;

public class ActivityListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag to identify on reporting tools
     */
    private final static String SCREEN_NAME = "HISTORICAL ACTIVITIES";

    public static ActivityMelralor activity;

    public static ActivityAdapter mAdapter;

    public static TextView mEmptyList;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shared by all instances; onResume restores it from mKey because another instance may have
     * overwritten it in the meantime.
     */
    public static String key;

    public static boolean isVisible;

    private String programId, titlePlan, titleCode, mKey;

    private List<Activity> mItems;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates layout
        final View view = inflater.inflate(R.layout.historicalcourses_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.historicalcourses_list_title));

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Parameters arrive as a map under "com.melralor.content". A missing entry leaves its
            // field unchanged, so key can keep the value from an earlier fragment.
            HashMap<String, Object> params = (HashMap<String, Object>) arguments.get("com.melralor.content");
            if (params != null) {
                if (params.containsKey("com.melralor.key")) {
                    key = params.get("com.melralor.key").toString();
                }

                if (params.containsKey("programId")) {
                    programId = params.get("programId").toString();
                }

                if (params.containsKey("titleCode")) {
                    titleCode = params.get("titleCode").toString();
                }

                if (params.containsKey("titlePlan")) {
                    titlePlan = params.get("titlePlan").toString();
                }
            }
        }

        // Copied after argument parsing, so when the arguments carry no key the copy holds
        // whatever key the static field already had.
        mKey = key;

        // Sets the swipe layout
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.historicalcourses_container, this);

        // Reference the message
        mEmptyList = (TextView) view.findViewById(R.id.historicalcourses_list_empty_view);
        mEmptyList.setText(R.string.historicalcourses_activity_empty_list);

        // The model is asked here once to build the adapter; onResume asks it again for the same
        // key to get the list size.
        mItems = HistoricalCoursesModel.getInstance().getActivityList(key);

        // Create the adapter to converts the array into views
        mAdapter = new ActivityAdapter(getActivity(), mItems);

        // Attach the adapter to a ListView
        final ListView listView = (ListView) view.findViewById(R.id.historicalcourses_list_view);
        listView.setAdapter(mAdapter);

        // Sets as visible
        isVisible = true;

        // Execute the call to fill the list with information
        executeTask(false);

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Function used to create the parameters to execute the task to retrieve all information
     * from the historical courses
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Preferences come from a private file named after the package; absent entries fall back
        // to "public" or "NOMOODLE", and a missing userData passes null to createJSONObject.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", "public"));
        params.put("userNC", preferences.getString("userNC", "public"));
        params.put("roleId", preferences.getString("profile", "public"));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        params.put("userData", JsonParser.createJSONObject(preferences.getString("userData", null)));
        params.put("programId", programId);
        params.put("planCode", titlePlan);
        params.put("titleCode", titleCode);

        // Unlike the credits screen, no fragment is handed to the task; it receives only the force
        // flag, the static key, the two name strings and the parameter map.
        final HistoricalCoursesTask task = new HistoricalCoursesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask("ACTION_GET_HISTORICAL_ACTIVITY", "historicalRecordsGetActivitiesClient", params);
    }

    /**
     * Implementation of SwipeRefreshLayout.OnRefreshListener
     * Invoked when a swipe gesture has just finished
     */
    @Override
    public void onRefresh() {
        // A swipe repeats the load with forceRefresh true, the only difference from the call made
        // in onCreateView.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        key = mKey;
        // The empty view is looked up again and the static field reassigned, because onDestroyView
        // of another instance in the same activity may have set it to null.
        mEmptyList = (TextView) getView().findViewById(R.id.historicalcourses_list_empty_view);
        // The last-update date and the list size are both read for the restored key; the size goes
        // to setVisibilityEmptyList together with the empty view.
        FragmentMelralor.updateLastUpdate(HistoricalCoursesModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, HistoricalCoursesModel.getInstance().getActivityList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are cleared only when they still refer to this fragment's host activity; if
        // a fragment in another activity has since replaced them, they are left untouched.
        if (activity == getActivity()) {
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
