/*
 * Shows credit counts for one key as a grid of sixteen text views: four categories (basic,
 * mandatory, optional, free) times four fields (total, enrolled, pending, approved). onCreateView
 * parses the arguments map, binds the views, fills them from the credits map the
 * HistoricalCoursesModel singleton holds for the key, then starts a non-forced
 * HistoricalCoursesTask that is given this fragment; a swipe starts the task again with force
 * refresh. The host activity, swipe layout, key and visibility flag are static and shared across
 * instances, and onResume puts this instance's key back before reading the last update date.
 */
package com.melralor.es.ue.historicalcourses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.historicalcourses.model.HistoricalCoursesModel;

import java.util.HashMap;

public class CreditsFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag to identify on reporting tools
     */
    private final static String SCREEN_NAME = "HISTORICAL CREDITS";

    /**
     * Static host activity, cleared in onDestroyView only when it is still this fragment's
     * activity.
     */
    public static ActivityMelralor activity;

    /**
     * Outer keys are the field names "TOTAL", "ENROLLED", "PENDING" and "APPROVED"; each inner map
     * holds the four category values under basicCredits, mandatoryCredits, optionalCredits and
     * freeElectionCredits.
     */
    private HashMap<String, HashMap<String, String>> info;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static and shared by all instances, so the fragment created or resumed last decides which
     * key every instance reads.
     */
    public static String key;

    /**
     * This instance's copy of the shared key, captured after argument parsing and written back to
     * the static field in onResume.
     */
    private String ownKey;

    /**
     * True from onCreateView and onResume until onPause sets it false.
     */
    public static boolean isVisible;

    private String programId, titlePlan, titleCode;

    private TextView basicApproved, basicEnrolled, basicPending, basicTotal;

    private TextView mandatoryApproved, mandatoryEnrolled, mandatoryPending, mandatoryTotal;

    private TextView optionalApproved, optionalEnrolled, optionalPending, optionalTotal;

    private TextView freeApproved, freeEnrolled, freePending, freeTotal;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates layout
        final View view = inflater.inflate(R.layout.historicalcourses_credits, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        isVisible = true;
        screenName = SCREEN_NAME;

        activity = (ActivityMelralor) getActivity();

        activity.setTitle(getString(R.string.historicalcourses_list_title));

        Bundle arguments = getArguments();
        if (arguments != null) {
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

        // If the arguments carry no key, ownKey takes the static value left by an earlier
        // instance.
        ownKey = key;

        // Sets the swipe layout
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.historicalcourses_container_credits, this);

        // Sets basic credits
        basicApproved = (TextView) view.findViewById(R.id.historicalcourses_credits_basic_approved);
        basicEnrolled = (TextView) view.findViewById(R.id.historicalcourses_credits_basic_enrolled);
        basicPending = (TextView) view.findViewById(R.id.historicalcourses_credits_basic_pending);
        basicTotal = (TextView) view.findViewById(R.id.historicalcourses_credits_basic_total);

        // Sets mandatory credits
        mandatoryApproved = (TextView) view.findViewById(R.id.historicalcourses_credits_mandatory_approved);
        mandatoryEnrolled = (TextView) view.findViewById(R.id.historicalcourses_credits_mandatory_enrolled);
        mandatoryPending = (TextView) view.findViewById(R.id.historicalcourses_credits_mandatory_pending);
        mandatoryTotal = (TextView) view.findViewById(R.id.historicalcourses_credits_mandatory_total);

        // Sets optional credits
        optionalApproved = (TextView) view.findViewById(R.id.historicalcourses_credits_optional_approved);
        optionalEnrolled = (TextView) view.findViewById(R.id.historicalcourses_credits_optional_enrolled);
        optionalPending = (TextView) view.findViewById(R.id.historicalcourses_credits_optional_pending);
        optionalTotal = (TextView) view.findViewById(R.id.historicalcourses_credits_optional_total);

        // Sets free credits
        freeApproved = (TextView) view.findViewById(R.id.historicalcourses_credits_free_approved);
        freeEnrolled = (TextView) view.findViewById(R.id.historicalcourses_credits_free_enrolled);
        freePending = (TextView) view.findViewById(R.id.historicalcourses_credits_free_pending);
        freeTotal = (TextView) view.findViewById(R.id.historicalcourses_credits_free_total);

        // Load the data on the model
        loadData();

        // Execute the task
        executeTask(false);

        return view;
    }

    /**
     * Function used to get the information and set it on the views
     */
    public void loadData() {
        // Uses the static key rather than ownKey, so a later call reads whichever key any instance
        // set last.
        info = HistoricalCoursesModel.getInstance().getCreditsInfo(key);

        // Credits field: total
        loadCreditInfo("TOTAL", basicTotal, mandatoryTotal, optionalTotal, freeTotal);

        // Credits field: enrolled
        loadCreditInfo("ENROLLED", basicEnrolled, mandatoryEnrolled, optionalEnrolled, freeEnrolled);

        // Credits field: pending
        loadCreditInfo("PENDING", basicPending, mandatoryPending, optionalPending, freePending);

        // Credits field: approved
        loadCreditInfo("APPROVED", basicApproved, mandatoryApproved, optionalApproved, freeApproved);

    }

    /**
     * Function used to set the views with the values obtained from the HashMap: info
     * @param type Credit type: Total, Enrolled, Pending, Approved
     * @param basic Basic credits
     * @param mandatory Mandatory credits
     * @param optional Optional credits
     * @param free Free credits
     */
    private void loadCreditInfo(final String type, TextView basic, TextView mandatory, TextView optional, TextView free) {
        // If info is null or has no entry for type, values is null and values.get throws before
        // any setText runs, so all four views keep their previous text; a missing inner key
        // instead passes null to setText.
        try {
            // Set credit values
            HashMap<String, String> values = info.get(type);
            basic.setText(values.get("basicCredits"));
            mandatory.setText(values.get("mandatoryCredits"));
            optional.setText(values.get("optionalCredits"));
            free.setText(values.get("freeElectionCredits"));
        } catch (NullPointerException nullPointerException) {
            // Field not available
        }
    }

    /**
     * Function used to create the parameters to execute the task to retrieve all information
     * from the historical credits
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Same preference file and defaults as the activity list: "public" for user fields,
        // "NOMOODLE" for the token, and null handed to createJSONObject when userData is absent.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", "public"));
        params.put("userNC", preferences.getString("userNC", "public"));
        params.put("roleId", preferences.getString("profile", "public"));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        params.put("userData", JsonParser.createJSONObject(preferences.getString("userData", null)));
        params.put("programId", programId);
        params.put("planCode", titlePlan);
        params.put("titleCode", titleCode);

        final HistoricalCoursesTask task = new HistoricalCoursesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        // The task receives this instance as well as the static key; the activity list screen
        // passes no fragment.
        task.setFragment(this);
        task.setKey(key);
        task.executeTask("ACTION_GET_HISTORICAL_CREDITS", "historicalRecordsGetCreditsListClient", params);
    }

    /**
     * Implementation of SwipeRefreshLayout.OnRefreshListener
     * Invoked when a swipe gesture has just finished
     */
    @Override
    public void onRefresh() {
        // Forced reload on swipe; the initial load in onCreateView passes false.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Restores ownKey before reading the last update, but loadData is not called here, so the
        // credit views keep what they showed before the pause.
        key = ownKey;
        FragmentMelralor.updateLastUpdate(HistoricalCoursesModel.getInstance().getLastUpdate(key), activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are reset only when they still belong to this fragment's host activity, so
        // values set by a fragment in another activity survive.
        if (activity == getActivity()) {
            activity = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
