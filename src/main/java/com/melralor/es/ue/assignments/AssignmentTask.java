/*
 * Loads one course's assignments into AssignmentModel under key. setKey and setForceRefresh must
 * be called before executeTask. executeTask either shows the spinner for a call already running in
 * this process, starts a call when the cache is stale or a refresh is forced, or does nothing.
 * Each response callback ends in endRefresh. On success it rebuilds the list and refreshes
 * AssignmentActivity through its static fields. A running call is tracked twice: in the static
 * IN_FLIGHT_KEYS set and in the model's persisted last-refresh flag.
 */
package com.melralor.es.ue.assignments;

import android.content.Context;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.assignments.model.AssignmentModel;
import com.melralor.es.ue.assignments.model.AssignmentVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the assignments of one course into AssignmentModel under key, the course id.
 */
public class AssignmentTask extends MelralorTask {

    /**
     * Action and mashup names passed in by AssignmentActivity.
     */
    public static final String ACTION_GET_ASSIGNMENT_LIST = "ACTION_GET_ASSIGNMENT_LIST";
    public static final String ASSIGNMENT_LIST_CLIENT = "assignmentGetListClient";

    // Keys with a call started in this process; empty again after the process is ended.
    private static final Set<String> IN_FLIGHT_KEYS = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Must be set before executeTask. It keys the model entries, and isShown calls key.equals on
     * it.
     */
    private String key;
    private boolean forceRefresh;

    public AssignmentTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        // Errors are shown only for a forced refresh
        showError = forceRefresh;
        AssignmentModel model = AssignmentModel.getInstance();
        // Staleness is judged by the base class from the model's last update time for this key.
        boolean stale = isTimeToRefresh(model.getLastUpdate(key));
        // A call for this key is already running, so only the spinner is shown.
        if (model.getLastRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
            showSwipeRefresh(true);
        } else if (stale || forceRefresh) {
            // When the call cannot start, no flag is set and the spinner is turned off.
            if (callMashup(mashup, params)) {
                showSwipeRefresh(true);
                // Both markers are set before any response can arrive, so endRefresh always finds
                // them to clear.
                IN_FLIGHT_KEYS.add(key);
                setIsRefresh(true);
            } else {
                showSwipeRefresh(false);
            }
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // The body is read from response, the base task's field, after super has handled the
        // result.
        JSONObject data = JsonParser.getJSONObject(String.valueOf(response), "assignmentResponse");
        // A missing status defaults to "ERR", which falls into the generic error branch.
        String status = JsonParser.getString(data, "status", "ERR");

        if ("OK".equals(status)) {
            JSONArray list = JsonParser.getJSONArray(data.toString(), "list");
            List<AssignmentVO> assignments = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                AssignmentVO assignment = new AssignmentVO();
                // Missing fields become empty strings. The course id always comes from key, not
                // from the server.
                assignment.setAssignmentId(JsonParser.getString(item, "assignmentId", ""));
                assignment.setAssignmentName(JsonParser.getString(item, "assignmentName", ""));
                assignment.setAssignmentDescription(JsonParser.getString(item, "assignmentDescription", ""));
                assignment.setAssignmentType(JsonParser.getString(item, "assignmentType", ""));
                assignment.setAssignmentCourseId(key);
                assignment.setStartDateDisplay(JsonParser.getString(item, "startDateDisplay", ""));
                assignment.setStartTimeDisplay(JsonParser.getString(item, "startTimeDisplay", ""));
                assignment.setEndDateDisplay(JsonParser.getString(item, "endDateDisplay", ""));
                assignment.setEndTimeDisplay(JsonParser.getString(item, "endTimeDisplay", ""));
                assignment.setStartDateSchedule(JsonParser.getString(item, "startDateSchedule", ""));
                assignment.setStartTimeSchedule(JsonParser.getString(item, "startTimeSchedule", ""));
                assignment.setEndDateSchedule(JsonParser.getString(item, "endDateSchedule", ""));
                assignment.setEndTimeSchedule(JsonParser.getString(item, "endTimeSchedule", ""));
                assignment.setAddToCalendarDateFormat(JsonParser.getString(item, "addToCalendarDateFormat", ""));
                assignment.setAddToCalendarTimeFormat(JsonParser.getString(item, "addToCalendarTimeFormat", ""));
                assignments.add(assignment);
            }
            // The stored list for key is replaced. A screen that is not shown picks it up the next
            // time refreshList runs.
            AssignmentModel.getInstance().setTaskList(key, assignments);
            if (isShown()) {
                AssignmentActivity.activity.refreshList();
            }
        } else if ("NOK".equals(status)) {
            // A "NOK" status shows the server's message, or the default error when none is sent.
            showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
        } else {
            showToast(getContext().getString(R.string.defaultError));
        }
        // Runs for "OK", "NOK" and any other status, so the in-flight markers never outlive the
        // response.
        endRefresh();
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        endRefresh();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        endRefresh();
    }

    /**
     * Clears and saves the in-flight flag after every outcome and stops the spinner.
     */
    private void endRefresh() {
        showSwipeRefresh(false);
        IN_FLIGHT_KEYS.remove(key);
        setIsRefresh(false);
    }

    /**
     * True while the screen created last shows this course and is in front.
     */
    private boolean isShown() {
        return AssignmentActivity.isVisible && key.equals(AssignmentActivity.key);
    }

    private void showSwipeRefresh(boolean refreshing) {
        // Only isShown guards the static activity reference.
        if (isShown()) {
            AssignmentActivity.activity.setRefreshing(refreshing);
        }
    }

    private void setIsRefresh(boolean isRefresh) {
        // Persisted right away, so the flag is on disk before the response is handled.
        AssignmentModel.getInstance().setLastRefresh(key, isRefresh);
        AssignmentModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
