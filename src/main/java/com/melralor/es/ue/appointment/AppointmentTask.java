/*
 * Runs the appointment remote calls (mashups) and applies their results to the cached models and
 * to whatever appointment screen is showing. executeTask records the action and, for the four list
 * actions, calls only when the model's refresh state and last-update age allow it; the four write
 * actions always call. mashupFinishedWithResponse reads response.status, parses the detail into
 * model objects, stores them under key in AppointmentModel or AppointmentCalendarModel, and pushes
 * them to a fragment's static adapter only when that fragment is visible with the same key. Each
 * of the three completion callbacks stops the spinner and clears the refresh flag, and both steps
 * switch on the action field, so executeTask must run before any callback. The setters must be
 * called before executeTask for the actions that read those fields.
 */
package com.melralor.es.ue.appointment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.calendar.AppointmentCalendarActivity;
import com.melralor.es.ue.appointment.calendar.AppointmentCalendarView;
import com.melralor.es.ue.appointment.model.Appointment;
import com.melralor.es.ue.appointment.model.AppointmentCalendarModel;
import com.melralor.es.ue.appointment.model.AppointmentCategory;
import com.melralor.es.ue.appointment.model.AppointmentModel;
import com.melralor.es.ue.appointment.model.Timeslot;
import com.melralor.es.ue.appointment.model.TimeslotDay;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one action for one key; the key picks the cache entry in the models and must
 * match the visible fragment's key before any screen is touched.
 */
public class AppointmentTask extends MelralorTask {

    // Keys with a list call started in this process; a stored flag without an entry here is stale.
    private static final Set<String> IN_FLIGHT_KEYS = new HashSet<>();

    /**
     * Set by executeTask and read by every callback, showSwipeRefresh and setIsRefresh; until
     * executeTask runs it is null, and a switch on a null String throws NullPointerException.
     */
    private String action;
    /**
     * May be null when built through the one-argument or dialog constructor; then every fragment
     * key comparison below is false, so results are only cached, never shown.
     */
    private String key;
    /**
     * Read only on a successful ACTION_LOCK_TIMESLOT, where it is cast to TimeslotListFragment, so
     * it must be that type for that action.
     */
    private FragmentMelralor fragment;
    private Appointment appointment;
    /**
     * Passed on to the new-appointment view once a lock succeeds; set it with setTimeslot before
     * locking.
     */
    private Timeslot timeslot;
    /**
     * getAppointment takes the category name from here rather than from the response, so
     * MAKE_APPOINTMENT needs setCategory first.
     */
    private AppointmentCategory category;
    /**
     * Target of day-list results and of the calendar spinner; when null, day lists are still
     * stored in the model but nothing is drawn.
     */
    private AppointmentCalendarView calendarView;
    /**
     * Skips the age check only; a list call already in flight still blocks a new one.
     */
    private boolean forceRefresh;

    public AppointmentTask(Context context) {
        this(context, null, null);
    }

    public AppointmentTask(Context context, String key) {
        this(context, key, null);
    }

    public AppointmentTask(Context context, ProgressDialog dialog) {
        this(context, null, dialog);
    }

    /**
     * Every other constructor funnels into this one; the dialog goes into the inherited dialog
     * field.
     */
    public AppointmentTask(Context context, String key, ProgressDialog dialog) {
        super(context);
        this.key = key;
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> parameters) {
        this.action = action;
        this.showError = true;
        this.forceToResponse = true;

        // List actions are gated by cache state; write actions go straight to the server.
        switch (action) {
            case "ACTION_GET_APPOINTMENT_LIST":
            case "ACTION_GET_CATEGORY_LIST": {
                Date date = AppointmentModel.getInstance().getLastUpdate(key);
                // The stored flag is persisted by setIsRefresh, so it can outlive the process.
                // Trusting it only when this process also has the key in flight stops a killed
                // call from blocking refreshes forever. Example: the app dies mid-call with the
                // flag stored as true; after restart IN_FLIGHT_KEYS is empty, so this is false and
                // the age check below decides.
                if (AppointmentModel.getInstance().isRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(date) || forceRefresh) {
                    // Spinner and in-flight marking happen only when callMashup reports the call
                    // started; otherwise the spinner is turned off so it cannot hang.
                    if (callMashup(mashupName, parameters)) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                        // Added after setIsRefresh(true), which touches the set only when
                        // clearing.
                        IN_FLIGHT_KEYS.add(key);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            }
            case "ACTION_GET_TIMESLOT_LIST":
            case "ACTION_GET_DAY_LIST": {
                Date date = AppointmentCalendarModel.getInstance().getLastUpdate(key);
                // For the calendar lists the stored flag alone blocks a new call, which is why
                // every completion callback clears it.
                if (AppointmentCalendarModel.getInstance().isRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(date, "secondsToRefreshList") || forceRefresh) {
                    if (callMashup(mashupName, parameters)) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            }
            case "MAKE_APPOINTMENT":
            case "ACTION_LOCK_TIMESLOT":
            case "ACTION_CANCEL_APPOINTMENT_DASH":
            case "ACTION_CANCEL_APPOINTMENT": {
                // Whether the call started is ignored; the outcome arrives through the callbacks.
                callMashup(mashupName, parameters);
                break;
            }

            default: {
                showSwipeRefresh(false);
            }
        }
        // Always false, whatever the action or whether a call was made.
        return false;
    }

    /**
     * The parameter key is the name of the refresh setting, while this.key is the cache key it is
     * looked up under. Example: with a limit of 300000 ms and a last update 301000 ms ago, 301000
     * > 300000 gives true and a refresh. last must not be null, as getTime is called on it.
     */
    protected boolean isTimeToRefresh(Date last, String key) {
        Date now = new Date();
        long between = now.getTime() - last.getTime();
        long mills = AppointmentCalendarModel.getInstance().getMillisecondsToRefresh(this.key, key);
        return between > mills;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // this.response, read by every case below, is the inherited field, read only after the
        // base class has handled the callback.
        super.mashupFinishedWithResponse(response);
        // Starts as an empty object so that, when parsing fails, the NOK branch can still look up
        // "message" and fall back to defaultError.
        JSONObject jsonResp = new JSONObject();
        String status;

        // Every case has the same shape: OK parses and applies detail, NOK toasts the server
        // message or defaultError, and any other status toasts defaultError.
        switch (action) {
            case "ACTION_GET_APPOINTMENT_LIST": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    JSONObject jsonobj = JsonParser.getJSONObject(jsonResp.toString(), "detail");
                    JSONArray jsonArray = JsonParser.getJSONArray(jsonobj.toString(), "list");
                    List<Appointment> categoryList = getAppointmentList(jsonArray);
                    // The third argument carries no extra parameters for this list, unlike the
                    // calendar lists.
                    AppointmentModel.getInstance().setAppointmentList(key, categoryList, null);
                    // Only the fragment showing this same key is updated; otherwise the fresh list
                    // waits in the model for the next display.
                    if (AppointmentListFragment.isVisible && AppointmentListFragment.key.equals(key)) {
                        AppointmentListFragment.mAdapter.setItems(categoryList);
                        AppointmentListFragment.handleVisibilityItems(categoryList.size());
                        FragmentMelralor.updateLastUpdate(AppointmentModel.getInstance().getLastUpdate(key), AppointmentListFragment.activity);
                    }
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "ACTION_GET_CATEGORY_LIST": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    JSONObject jsonobj = JsonParser.getJSONObject(jsonResp.toString(), "detail");
                    JSONArray jsonArray = JsonParser.getJSONArray(jsonobj.toString(), "list");
                    List<AppointmentCategory> categoryList = getCategoryList(jsonArray);
                    // The model keeps the flat list; grouping is done only for the adapter below.
                    AppointmentModel.getInstance().setCategoryList(this.key, categoryList, null);
                    if (AppointmentCategoryListFragment.isVisible && AppointmentCategoryListFragment.key.equals(key)) {
                        // The adapter gets a grouped copy built with
                        // AppointmentConstants.METHOD_TO_GROUP, while the empty-state check still
                        // counts the flat categories.
                        List groupedList = GroupedListCreator.getGroupedList(categoryList, AppointmentConstants.METHOD_TO_GROUP);
                        AppointmentCategoryListFragment.mAdapter.setItems(groupedList);
                        FragmentMelralor.updateLastUpdate(AppointmentModel.getInstance().getLastUpdate(key), AppointmentCategoryListFragment.activity);
                        FragmentMelralor.setVisibilityEmptyList(AppointmentCategoryListFragment.mEmptyList, categoryList.size());
                    }
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "ACTION_GET_TIMESLOT_LIST": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    JSONObject jsonobj = JsonParser.getJSONObject(jsonResp.toString(), "detail");
                    JSONArray jsonArray = JsonParser.getJSONArray(jsonobj.toString(), "list");
                    List<Timeslot> timeslotList = getTimeslotList(jsonArray);
                    HashMap<String, Object> params = new HashMap<>();
                    // Defaults to 300 when detail has no secondsToRefresh and is stored under the
                    // name isTimeToRefresh(date, "secondsToRefreshList") reads back.
                    params.put("secondsToRefreshList", JsonParser.getInt(jsonobj, "secondsToRefresh", 300));
                    AppointmentCalendarModel.getInstance().setTimeslotList(key, timeslotList, params);
                    if (TimeslotListFragment.isVisible && TimeslotListFragment.key.equals(key)) {
                        TimeslotListFragment.mAdapter.setItems(timeslotList);
                        FragmentMelralor.setVisibilityEmptyList(TimeslotListFragment.mEmptyList, timeslotList.size());
                    }
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "ACTION_GET_DAY_LIST": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    JSONObject jsonobj = JsonParser.getJSONObject(jsonResp.toString(), "detail");
                    JSONArray jsonArray = JsonParser.getJSONArray(jsonobj.toString(), "list");
                    List<TimeslotDay> dayList = getDayList(jsonArray);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("secondsToRefreshList", JsonParser.getInt(jsonobj, "secondsToRefresh", 300));
                    AppointmentCalendarModel.getInstance().setTimeslotDayList(key, dayList, params);
                    // Besides the null check, the calendar must be showing this key, so a calendar
                    // that has moved to another key is left alone.
                    if (calendarView != null && calendarView.getKey().equals(key)) {
                        this.calendarView.loadDaysInCalendar(dayList);
                        // Read back from the model after storing, so the label reflects what was
                        // just saved.
                        this.calendarView.updateLastRefresh(AppointmentCalendarModel.getInstance().getLastUpdate(this.key));
                    }
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "ACTION_LOCK_TIMESLOT": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    JSONObject jsonobj = JsonParser.getJSONObject(jsonResp.toString(), "detail");
                    // An absent lockId arrives as an empty string, not null.
                    String lockId = JsonParser.getString(jsonobj, "lockId", "");
                    JSONArray jsonArray = JsonParser.getJSONArray(jsonobj.toString(), "elements");
                    // Visibility is checked on the static fragment state, yet the call goes to the
                    // fragment set through setFragment.
                    if (TimeslotListFragment.isVisible && TimeslotListFragment.key.equals(key)) {
                        ((TimeslotListFragment) fragment).loadNewAppointmentView(timeslot, lockId, jsonArray);
                    }
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "MAKE_APPOINTMENT": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    // Parsed from the response's own appointment object rather than from detail;
                    // the category name comes from the category field.
                    Appointment appointment = getAppointment(JsonParser.getJSONObject(jsonResp.toString(), "appointment"));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_APPOINTMENT", appointment);
                    Intent xintent = new Intent();
                    xintent.putExtras(bundle);
                    ((ActivityMelralor) getContext()).setResult(AppointmentCalendarActivity.CREATE_APPOINTMENT_COD, xintent);
                    ((ActivityMelralor) getContext()).finish();
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "ACTION_CANCEL_APPOINTMENT": {
                try {
                    jsonResp = this.response.getJSONObject("response");
                    status = jsonResp.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "NOK";
                }
                if ("OK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                    // Marks the key in the model for a forced refresh so the next list load can
                    // pick up the cancellation.
                    AppointmentModel.getInstance().setForceRefresh(key, true);
                    // 1 = pop inclusive
                    ((ActivityMelralor) getContext()).getSupportFragmentManager().popBackStack("APPOINTMENT", 1);
                } else if ("NOK".equals(status)) {
                    String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                    showToast(msg);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            }

            case "ACTION_CANCEL_APPOINTMENT_DASH": {
               try {
                   jsonResp = this.response.getJSONObject("response");
                   status = jsonResp.getString("status");
               } catch (JSONException e) {
                   e.printStackTrace();
                   status = "NOK";
               }
               if ("OK".equals(status)) {
                   String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                   showToast(msg);
                   // Same result handling as ACTION_CANCEL_APPOINTMENT: toast, mark for forced
                   // refresh, then pop back to the APPOINTMENT entry inclusively.
                   AppointmentModel.getInstance().setForceRefresh(key, true);
                   ((ActivityMelralor) getContext()).getSupportFragmentManager().popBackStack("APPOINTMENT", 1);
               } else if ("NOK".equals(status)) {
                   String msg = JsonParser.getString(jsonResp, "message", getContext().getString(R.string.defaultError));
                   showToast(msg);
               } else {
                   showToast(getContext().getString(R.string.defaultError));
               }
               break;
            }
        }

        // Runs after every action, write actions included; for those, setIsRefresh takes its
        // default branch, drops the key from IN_FLIGHT_KEYS and persists AppointmentModel.
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        // Same cleanup as a normal response so that a stored refresh flag cannot block the next
        // executeTask.
        super.mashupFinishedWithError(response);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        // A network failure clears the spinner and refresh flag just as an error does.
        super.mashupNetworkError(response);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Builds one category per array element; an element that is not a JSON object is logged and
     * skipped, and missing fields become empty strings. An empty array gives an empty list.
     */
    private List<AppointmentCategory> getCategoryList(JSONArray jsonArray) {
        List<AppointmentCategory> categoryList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            AppointmentCategory category = new AppointmentCategory();

            try {
                JSONObject json = jsonArray.getJSONObject(i);

                category.setId(JsonParser.getString(json, "id", ""));
                category.setName(JsonParser.getString(json, "name", ""));
                category.setStatus(JsonParser.getString(json, "status", ""));
                category.setCode(JsonParser.getString(json, "code", ""));
                category.setSiteId(JsonParser.getString(json, "siteId", ""));
                category.setSiteName(JsonParser.getString(json, "siteName", ""));
                category.setSiteDescription(JsonParser.getString(json, "siteDescription", ""));
                category.setSiteStatus(JsonParser.getString(json, "siteStatus", ""));
                // Every parsed category gets the same level, TOTAL_GROUPED - 1.
                category.setLevel(AppointmentConstants.TOTAL_GROUPED - 1);

                categoryList.add(category);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return categoryList;
    }

    /**
     * Same skip-and-default rules as getCategoryList; the list order follows the array.
     */
    private List<Appointment> getAppointmentList(JSONArray jsonArray) {
        List<Appointment> categoryList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Appointment appointment = new Appointment();
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                appointment.setSiteId(JsonParser.getString(json, "siteId", ""));
                appointment.setCategoryId(JsonParser.getString(json, "categoryId", ""));
                appointment.setCategoryName(JsonParser.getString(json, "categoryName", ""));
                appointment.setCode(JsonParser.getString(json, "code", ""));
                appointment.setCodeInBarcode(JsonParser.getString(json, "codeInBarCode", ""));
                appointment.setStartDate(JsonParser.getString(json, "startDate", ""));
                appointment.setEndDate(JsonParser.getString(json, "endDate", ""));
                appointment.setNotifQueueId(JsonParser.getString(json, "notifQueueId", ""));
                categoryList.add(appointment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryList;
    }

    /**
     * No element loop here: missing fields default to empty strings, and category must have been
     * set with setCategory before MAKE_APPOINTMENT.
     */
    private Appointment getAppointment(JSONObject json) {
        Appointment appointment = new Appointment();
        appointment.setSiteId(JsonParser.getString(json, "siteId", ""));
        appointment.setCategoryId(JsonParser.getString(json, "categoryId", ""));
        appointment.setCode(JsonParser.getString(json, "code", ""));
        appointment.setCodeInBarcode(JsonParser.getString(json, "codeInBarCode", ""));
        appointment.setStartDate(JsonParser.getString(json, "startDate", ""));
        appointment.setEndDate(JsonParser.getString(json, "endDate", ""));
        appointment.setCategoryName(category.getName());
        return appointment;
    }

    /**
     * Only the date of each day is read; elements that are not objects are skipped.
     */
    private List<TimeslotDay> getDayList(JSONArray jsonArray) {
        List<TimeslotDay> dayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TimeslotDay day = new TimeslotDay();
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                day.setDate(JsonParser.getString(json, "date", ""));
                dayList.add(day);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dayList;
    }

    /**
     * Keeps id, start and end per slot; elements that are not objects are skipped.
     */
    private List<Timeslot> getTimeslotList(JSONArray jsonArray) {
        List<Timeslot> timeslotList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Timeslot timeslot = new Timeslot();
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                timeslot.setId(JsonParser.getString(json, "id", ""));
                timeslot.setStartDate(JsonParser.getString(json, "startDate", ""));
                timeslot.setEndDate(JsonParser.getString(json, "endDate", ""));
                timeslotList.add(timeslot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timeslotList;
    }

    /**
     * Only the four list actions have a spinner; for any other action this does nothing.
     */
    private void showSwipeRefresh(boolean active) {
        switch (action) {
            case "ACTION_GET_APPOINTMENT_LIST": {
                if (AppointmentListFragment.isVisible && AppointmentListFragment.key.equals(key)) {
                    AppointmentListFragment.mSwipeRefreshLayout.setRefreshing(active);
                }
                break;
            }

            case "ACTION_GET_CATEGORY_LIST": {
                if (AppointmentCategoryListFragment.isVisible && AppointmentCategoryListFragment.key.equals(key)) {
                    AppointmentCategoryListFragment.mSwipeRefreshLayout.setRefreshing(active);
                }
                break;
            }

            case "ACTION_GET_TIMESLOT_LIST": {
                if (TimeslotListFragment.isVisible && TimeslotListFragment.key.equals(key)) {
                    TimeslotListFragment.mSwipeRefreshLayout.setRefreshing(active);
                }
                break;
            }

            case "ACTION_GET_DAY_LIST": {
                // The calendar spinner is toggled whenever a view is set, without the key check
                // the fragments get.
                if (calendarView != null) {
                    if (active) {
                        this.calendarView.showSwipeRefresh();
                    } else {
                        this.calendarView.hideSwipeRefresh();
                    }
                }
                break;
            }
        }
    }

    /**
     * Calendar actions set the flag in AppointmentCalendarModel without persisting; every other
     * action writes AppointmentModel and persists it. Example: a finished category list with val
     * false removes the key from IN_FLIGHT_KEYS, stores false, then persists.
     */
    private void setIsRefresh(boolean val) {
        switch (action) {
            case "ACTION_GET_TIMESLOT_LIST":
            case "ACTION_GET_DAY_LIST": {
                AppointmentCalendarModel.getInstance().setIsRefresh(this.key, val);
                break;
            }
            default: {
                // The key is only removed here; executeTask adds it once callMashup reports the
                // call started.
                if (!val) {
                    IN_FLIGHT_KEYS.remove(this.key);
                }
                AppointmentModel.getInstance().setIsRefresh(this.key, val);
                AppointmentModel.getInstance().persistData();
            }
        }
    }

    /**
     * Must be set before executeTask, which is the only place that reads it.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needed before ACTION_LOCK_TIMESLOT.
     */
    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }

    public void setTicket(Appointment appointment) {
        this.appointment = appointment;
    }

    /**
     * Needed before ACTION_GET_DAY_LIST for results or spinner to show.
     */
    public void setCalendarView(AppointmentCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    /**
     * Needed before ACTION_LOCK_TIMESLOT.
     */
    public void setTimeslot(Timeslot timeslot) {
        this.timeslot = timeslot;
    }

    /**
     * Needed before MAKE_APPOINTMENT, whose result takes its name from this category.
     */
    public void setCategory(AppointmentCategory category) {
        this.category = category;
    }
}
