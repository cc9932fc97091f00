/*
 * Loads three kinds of historical-record data (course list, credit totals, activity list) for one
 * key through a mashup call, caches the results in the HistoricalCoursesModel singleton, and
 * pushes them into whichever screen is showing that key. The caller sets the key, the force flag
 * and, for credits, the fragment, then calls executeTask. executeTask decides whether to start a
 * request, and a later callback (response, error or network error) clears the in-flight state.
 * That state is kept in two places: the persisted per-key flag in the model and the static
 * IN_FLIGHT_KEYS set, and both are changed together by setIsRefresh.
 */
package com.melralor.es.ue.historicalcourses;

import android.app.AlertDialog;
import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.historicalcourses.model.Activity;
import com.melralor.es.ue.historicalcourses.model.HistoricalCourse;
import com.melralor.es.ue.historicalcourses.model.HistoricalCoursesModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalCoursesTask extends MelralorTask {

    /**
     * When true, a request is made even if the cached data is not yet due for refresh, and errors
     * are shown to the user.
     */
    private boolean forceRefresh;
    /**
     * Remembered from executeTask so the callbacks and the UI helpers know which screen and which
     * response shape apply.
     */
    private String action;
    /**
     * Cache and in-flight key for this task; it must be set before executeTask, which reads it
     * first.
     */
    private String key;
    /**
     * Only used by the credits response, which casts it to CreditsFragment, so it must be that
     * type when the credits action is run.
     */
    private FragmentMelralor fragment;
    // Keys with a request started by this process. A stored flag without a matching entry here
    // was left by an earlier process and is not treated as in flight.
    private static final Set<String> IN_FLIGHT_KEYS = new HashSet<>();

    public HistoricalCoursesTask(Context context) {
        super(context);
    }

    /**
     * Always returns false. For an unknown action nothing happens apart from recording the action
     * and the error flag. For a known action, one of three paths runs: a request already in flight
     * for the key only turns the spinner on; stale or forced data starts a request; otherwise
     * nothing is done and the cached data stays. Example: a new process finds the stored flag true
     * but an empty IN_FLIGHT_KEYS, so isRefresh is false and the staleness check decides.
     */
    @Override
    public boolean executeTask(String action, String url, HashMap<String, Object> params) {
        // The in-flight flag is stored in the model per key. While a request of this process runs
        // for the key, this method only shows the spinner and never calls the mashup again.
        boolean isRefresh = HistoricalCoursesModel.getInstance().getIsRefresh(key) && IN_FLIGHT_KEYS.contains(key);
        showError = forceRefresh;
        this.action = action;
        switch (action) {
            case "ACTION_GET_HISTORICAL_COURSES_LIST":
            case "ACTION_GET_HISTORICAL_CREDITS":
            case "ACTION_GET_HISTORICAL_ACTIVITY":
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(HistoricalCoursesModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                    // The spinner and in-flight flag are set only if the call actually started.
                    // Otherwise the spinner is turned off, so it never stays on with no callback
                    // to clear it.
                    boolean doConnect = callMashup(url, params);
                    if (doConnect) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        // The superclass call comes first because the response object read below is a field of the
        // superclass.
        super.mashupFinishedWithResponse(object);
        showSwipeRefresh(false);
        JSONObject mashupResponse = new JSONObject();
        JSONArray list = new JSONArray();
        // Starts as "ERR" so that a parse failure in the try block falls through to the default
        // branch and shows the generic error toast.
        String status = "ERR";
        switch (action) {
            case "ACTION_GET_HISTORICAL_COURSES_LIST":
                try {
                    mashupResponse = response.getJSONObject("historicalRecordsResponse");
                    status = mashupResponse.getString("status");
                    list = mashupResponse.getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    case "OK":
                        List<HistoricalCourse> filterList = getFilterList(list);
                        // The adapter is refilled only when the visible list screen shows this
                        // key. Otherwise the result goes only to the model, and the screen reads
                        // it from there later.
                        if (HistoricalCoursesListFragment.key.equals(key) && HistoricalCoursesListFragment.isVisible) {
                            HistoricalCoursesListFragment.mAdapter.clear();
                            for (HistoricalCourse element : filterList) {
                                HistoricalCoursesListFragment.mAdapter.add(element);
                            }
                        }
                        updateVisibilityList(filterList.size());
                        HistoricalCoursesModel.getInstance().setHistoricalCoursesList(key, filterList);
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(mashupResponse, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "NOT_ACCESS":
                        showAlert(JsonParser.getString(mashupResponse, "message", ""));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                // Every status, including error statuses, clears the in-flight flag, so the next
                // executeTask may start a new request.
                setIsRefresh(false);
                updateLastUpdate();
                break;
            case "ACTION_GET_HISTORICAL_CREDITS":
                try {
                    mashupResponse = response.getJSONObject("historicalRecordsResponse");
                    status = mashupResponse.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    case "OK":
                        // The credits "list" is an object with four named groups, not an array.
                        // Each group becomes a map of its own fields, stored under the group name.
                        JSONObject list1 = JsonParser.getJSONObject(mashupResponse.toString(), "list");
                        JSONObject total = JsonParser.getJSONObject(list1.toString(), "TOTAL");
                        JSONObject enrolled = JsonParser.getJSONObject(list1.toString(), "ENROLLED");
                        JSONObject pending = JsonParser.getJSONObject(list1.toString(), "PENDING");
                        JSONObject approved = JsonParser.getJSONObject(list1.toString(), "APPROVED");
                        HashMap<String, HashMap<String, String>> creditsMaps = new HashMap<>();
                        creditsMaps.put("TOTAL", getCreditMap(total));
                        creditsMaps.put("ENROLLED", getCreditMap(enrolled));
                        creditsMaps.put("PENDING", getCreditMap(pending));
                        creditsMaps.put("APPROVED", getCreditMap(approved));
                        HistoricalCoursesModel.getInstance().setCreditsInformation(key, creditsMaps);

                        // loadData is called on the stored fragment, not a static one, so
                        // setFragment must have been called with the CreditsFragment for this key.
                        if (CreditsFragment.isVisible && CreditsFragment.key.equals(key)) {
                            ((CreditsFragment) fragment).loadData();
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(mashupResponse, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "NOT_ACCESS":
                        showAlert(JsonParser.getString(mashupResponse, "message", ""));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                setIsRefresh(false);
                updateLastUpdate();
                break;
            case "ACTION_GET_HISTORICAL_ACTIVITY":
                try {
                    mashupResponse = response.getJSONObject("historicalRecordsResponse");
                    status = mashupResponse.getString("status");
                    list = mashupResponse.getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    case "OK":
                        List<Activity> activityList = getActivityList(list);
                        if (ActivityListFragment.key.equals(key) && ActivityListFragment.isVisible) {
                            ActivityListFragment.mAdapter.clear();
                            for (Activity element : activityList) {
                                ActivityListFragment.mAdapter.add(element);
                            }
                        }
                        updateVisibilityList(activityList.size());
                        HistoricalCoursesModel.getInstance().setActivityList(key, activityList);
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(mashupResponse, "message", getContext().getString(R.string.defaultError)));
                        break;
                    case "NOT_ACCESS":
                        showAlert(JsonParser.getString(mashupResponse, "message", ""));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                setIsRefresh(false);
                updateLastUpdate();
                break;
        }
    }

    /**
     * Copies each field of the object as a string. A field that getString rejects is skipped, so
     * the map may have fewer entries than the object.
     */
    private HashMap<String, String> getCreditMap(JSONObject jsObj) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = jsObj.keys();
        while (keys.hasNext()) {
            String objKey = keys.next();
            try {
                map.put(objKey, jsObj.getString(objKey));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Turns each array element into a HistoricalCourse. Any field missing from an element becomes
     * an empty string, so the returned list has one entry per array element.
     */
    private ArrayList<HistoricalCourse> getFilterList(JSONArray list) {
        ArrayList<HistoricalCourse> historicalCourses = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = null;
            try {
                object = list.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HistoricalCourse historicalCourse = new HistoricalCourse();
            historicalCourse.setSubjectName(JsonParser.getString(object, "subjectName", ""));
            historicalCourse.setPeriodYear(JsonParser.getString(object, "periodYear", ""));
            historicalCourse.setCredits(JsonParser.getString(object, "credits", ""));
            historicalCourse.setType(JsonParser.getString(object, "type", ""));
            historicalCourse.setGrade1(JsonParser.getString(object, "grade1", ""));
            historicalCourse.setGrade2(JsonParser.getString(object, "grade2", ""));
            historicalCourse.setGrade3(JsonParser.getString(object, "grade3", ""));
            historicalCourse.setGrade4(JsonParser.getString(object, "grade4", ""));
            historicalCourse.setOpportunities(JsonParser.getString(object, "opportunities", ""));
            historicalCourse.setSubjectId(JsonParser.getString(object, "subjectId", ""));
            historicalCourse.setSubjectNr(JsonParser.getString(object, "subjectNr", ""));
            historicalCourse.setCycleNumber(JsonParser.getString(object, "cycleNumber", ""));
            historicalCourse.setCode(JsonParser.getString(object, "code", ""));
            historicalCourse.setActivity(JsonParser.getString(object, "activity", ""));
            historicalCourse.setGroup(JsonParser.getString(object, "group", ""));

            historicalCourses.add(historicalCourse);
        }
        return historicalCourses;
    }

    /**
     * Same mapping as getFilterList, but only subject name, period year and credits are read for
     * each activity.
     */
    private ArrayList<Activity> getActivityList(JSONArray list) {
        ArrayList<Activity> historicalActivities = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = null;
            try {
                object = list.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Activity activity = new Activity();
            activity.setSubjectName(JsonParser.getString(object, "subjectName", ""));
            activity.setPeriodYear(JsonParser.getString(object, "periodYear", ""));
            activity.setCredits(JsonParser.getString(object, "credits", ""));

            historicalActivities.add(activity);
        }
        return historicalActivities;
    }

    /**
     * Refreshes the last-update label on the screen for the current action, using the timestamp
     * stored in the model for this key. It does nothing if that screen is hidden or shows another
     * key.
     */
    private void updateLastUpdate() {
        switch (action) {
            case "ACTION_GET_HISTORICAL_COURSES_LIST":
                if (HistoricalCoursesListFragment.key.equals(key) && HistoricalCoursesListFragment.isVisible) {
                    FragmentMelralor.updateLastUpdate(HistoricalCoursesModel.getInstance().getLastUpdate(key), HistoricalCoursesListFragment.activity);
                }
                break;
            case "ACTION_GET_HISTORICAL_CREDITS":
                if (CreditsFragment.key.equals(key) && CreditsFragment.isVisible) {
                    FragmentMelralor.updateLastUpdate(HistoricalCoursesModel.getInstance().getLastUpdate(key), CreditsFragment.activity);
                }
                break;
            case "ACTION_GET_HISTORICAL_ACTIVITY":
                if (ActivityListFragment.key.equals(key) && ActivityListFragment.isVisible) {
                    FragmentMelralor.updateLastUpdate(HistoricalCoursesModel.getInstance().getLastUpdate(key), ActivityListFragment.activity);
                }
                break;
        }
    }

    /**
     * Only the two list actions have an empty-list view. For credits this does nothing.
     */
    private void updateVisibilityList(int size) {
        switch (action) {
            case "ACTION_GET_HISTORICAL_COURSES_LIST":
                if (HistoricalCoursesListFragment.key.equals(key) && HistoricalCoursesListFragment.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(HistoricalCoursesListFragment.mEmptyList, size);
                }
                break;
            case "ACTION_GET_HISTORICAL_ACTIVITY":
                if (ActivityListFragment.key.equals(key) && ActivityListFragment.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(ActivityListFragment.mEmptyList, size);
                }
                break;
        }
    }

    /**
     * Each branch checks both key and visibility before touching the static view, so a response
     * for a key that is no longer displayed leaves the current screen's spinner alone.
     */
    private void showSwipeRefresh(boolean show) {
        switch (action) {
            case "ACTION_GET_HISTORICAL_COURSES_LIST":
                if (HistoricalCoursesListFragment.key.equals(key) && HistoricalCoursesListFragment.isVisible) {
                    HistoricalCoursesListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "ACTION_GET_HISTORICAL_CREDITS":
                if (CreditsFragment.key.equals(key) && CreditsFragment.isVisible) {
                    CreditsFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "ACTION_GET_HISTORICAL_ACTIVITY":
                if (ActivityListFragment.key.equals(key) && ActivityListFragment.isVisible) {
                    ActivityListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
        }
    }

    /**
     * Used for the NOT_ACCESS status. With a null listener, the OK button only dismisses the
     * dialog.
     */
    private void showAlert(String message) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getContext());
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton(getContext().getString(R.string.ok), null);
        mAlertDialog.show();

    }

    /**
     * Keeps the process-local set and the persisted model flag in step. The persisted flag alone
     * cannot prove a request is running, which is why executeTask also checks the set.
     */
    private void setIsRefresh(boolean isRefresh) {
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        HistoricalCoursesModel.getInstance().setIsRefresh(key, isRefresh);
        HistoricalCoursesModel.getInstance().persistData();
    }

    /**
     * Read at the next executeTask, both to bypass the staleness check and to turn on error
     * display.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Needed only before running the credits action, whose response calls back into this fragment.
     */
    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }
}
