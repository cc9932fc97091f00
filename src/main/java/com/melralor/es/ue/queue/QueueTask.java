/*
 * Runs the queue service calls for three actions and pushes the results into the shared QueueModel
 * and into whichever queue screen is showing. executeTask decides, per action, whether a call is
 * due, using the last update time, a per-key refresh-in-progress flag kept in QueueModel and the
 * force flag, and then starts it with callMashup. The reply arrives in mashupFinishedWithResponse,
 * which parses the "response" object, updates the model and views, then stops the spinner and
 * clears the flag; the two error callbacks clear them too. setForceRefresh, setFragment, setTicket
 * and setKeyForSeconds must be called before executeTask, since both it and the callbacks read
 * those fields.
 */
package com.melralor.es.ue.queue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.GroupedListCreator;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.queue.model.Queue;
import com.melralor.es.ue.queue.model.QueueModel;
import com.melralor.es.ue.queue.model.ScheduleDay;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsable for doing the mashup calls and then refresh the UI
 */
public class QueueTask extends MelralorTask {

    /**
     * The key of the data handled by this task in the QueueModel
     */
    private String key;

    /**
     * It forces the call even if the refresh interval has not passed yet, and shows errors
     */
    private boolean forceRefresh;

    /**
     * It represents the action for this mashup
     */
    private String action;

    /**
     * The queue for which will be found the ticket number
     */
    private Queue ticket;

    /**
     * The current fragment hat is visible
     */
    private FragmentMelralor fragment;

    /**
     * The key used to look up the refresh intervals in the QueueModel
     */
    private String keyForSeconds;

    public QueueTask(Context context) {
        this(context, null, null);
    }

    public QueueTask(Context context, String key) {
        this(context, key, null);
    }

    public QueueTask(Context context, ProgressDialog progressDialog) {
        this(context, null, progressDialog);
    }

    /**
     * The shorter constructors pass null for whichever of key and dialog they omit; dialog is a
     * field inherited from MelralorTask.
     */
    public QueueTask(Context context, String key, ProgressDialog progressDialog) {
        super(context);
        this.key = key;
        this.dialog = progressDialog;
    }

    @Override
    public boolean executeTask(String action, String data, HashMap<String, Object> params) {

        // Kept because the response callbacks and showSwipeRefresh switch on the same action
        // string once the call returns.
        this.action = action;
        // By default errors are reported only for forced calls; the ticket action overrides this
        // to true below.
        showError = forceRefresh;
        forceToResponse = true;

        switch (action) {
            case "ACTION_GET_CATEGORY_LIST":
                Date lastUpdate = QueueModel.getInstance().getLastUpdate(key);
                boolean isRefresh = QueueModel.getInstance().isRefresh(key);
                // When a call for this key is already in flight, only the spinner is shown and no
                // second call is made; the flag is cleared by whichever callback ends the first
                // call.
                if (isRefresh) {
                    showSwipeRefresh(true);
                } else {
                    // Example: if the model returns 300000 for this interval and the last update
                    // was 200 s ago, 200000 > 300000 is false, so without forceRefresh nothing is
                    // requested and the spinner is left as it is.
                    if (isTimeToRefresh(lastUpdate, "secondsToRefreshCategories") || forceRefresh) {
                        // callMashup reports whether the call was started; only then is the
                        // in-progress flag set, so a later executeTask for the same key waits for
                        // this one.
                        if (callMashup(data, params)) {
                            showSwipeRefresh(true);
                            setIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case "ACTION_GET_CATEGORY":
                lastUpdate = QueueModel.getInstance().getLastUpdate(key);
                isRefresh = QueueModel.getInstance().isRefresh(key);
                // Same gating as the list, but no spinner; a call that fails to start explicitly
                // clears the flag.
                if (!isRefresh && (isTimeToRefresh(lastUpdate, "secondsToRefreshTicket") || forceRefresh)) {
                    if (callMashup(data, params)) {
                        setIsRefresh(true);
                    } else {
                        setIsRefresh(false);
                    }
                }
                break;
            // Getting a ticket is never throttled: it always calls and always shows errors.
            case "ACTION_GET_TICKET":
                showError = true;
                callMashup(data, params);
                break;
            default:
                showSwipeRefresh(false);
        }
        // Every branch returns false; callers learn the outcome only through the callbacks.
        return false;
    }

    /**
     * It verifies if the seconds passed from one refresh to other (at this moment), exceed the number of seconds in the property to refresh
     */
    protected boolean isTimeToRefresh(Date lastTime, String secondsType) {
        Date now = new Date();
        // lastTime must be non-null; the comparison is strict, so an elapsed time exactly equal to
        // the interval does not yet trigger a refresh.
        return (now.getTime() - lastTime.getTime()) > QueueModel.getInstance().getMillisecondsToRefresh(keyForSeconds, secondsType);
    }


    /**
     * the key and the information to besent to the next intent
     *
     * @param data
     */
    private void loadQueueList(HashMap<String, Object> data) {

        // Opens the queue list screen with a content map holding this task's key and the refresh
        // settings just parsed from the reply.
        Intent intent = new Intent(getContext(), QueueActivity.class);
        HashMap<String, Object> mContent = new HashMap<>();

        // The same "com.melralor.key" and "com.melralor.content" names are read back by the queue
        // fragments.
        mContent.put("com.melralor.key", key);
        mContent.put("extra", data);
        intent.putExtra("com.melralor.content", mContent);

        getContext().startActivity(intent);
    }


    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        // The inherited response field is read below, after the superclass has handled the reply.
        super.mashupFinishedWithResponse(o);

        // Starting from "ERR" means a reply without a readable status falls through to the generic
        // error toast.
        String status = "ERR";
        JSONObject jsonDetail = new JSONObject();

        switch (action) {
            case "ACTION_GET_CATEGORY_LIST":
                //Obtaining the response data
                try {
                    jsonDetail = response.getJSONObject("response");
                    status = jsonDetail.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("OK".equals(status)) {
                    // updating data
                    jsonDetail = JsonParser.getJSONObject(jsonDetail.toString(), "detail");
                    List<Queue> mList = getCategoryList(JsonParser.getJSONArray(jsonDetail.toString(), "list"));

                    // the refresh seconds to save in QueueModel
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("notifMessage", JsonParser.getString(jsonDetail, "notifMessage", ""));
                    // Missing intervals fall back to 300 for categories and 30 for tickets.
                    data.put("secondsToRefreshCategories", JsonParser.getInt(jsonDetail, "secondsToRefreshCategories", 300));
                    data.put("secondsToRefreshTicket", JsonParser.getInt(jsonDetail, "secondsToRefreshTicket", 30));

                    // The list and its settings are stored under this key, which also refreshes
                    // what getLastUpdate(key) returns for the label below.
                    QueueModel.getInstance().setQueueList(key, mList, data);

                    //the call comes from the home screen
                    if (getContext() instanceof HomeActivity) {
                        loadQueueList(data);
                    } else {
                        if (QueueListFragment.key.equals(key) && QueueListFragment.isVisible) {
                            //Update Fragment
                            QueueListFragment.mAdapter.clear();
                            for (Queue queue : mList) {
                                QueueListFragment.mAdapter.add(queue);
                            }
                            //Refresh information on top
                            if (fragment != null && fragment instanceof QueueListFragment) {
                                ((QueueListFragment) fragment).setHeaderInformation(data);
                            }
                            //Set visibility to empty list
                            FragmentMelralor.setVisibilityEmptyList(QueueListFragment.mEmptyList, mList.size());
                            //data updated
                            FragmentMelralor.updateLastUpdate(QueueModel.getInstance().getLastUpdate(key), QueueListFragment.activity);
                        }
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(jsonDetail, "message", getContext().getString(R.string.defaultError)));
                } else { //Error
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "ACTION_GET_TICKET":
                try {
                    jsonDetail = response.getJSONObject("response");
                    status = jsonDetail.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // ticket must have been set with setTicket; its fields are overwritten in place
                // with the reply's detail.
                if ("OK".equals(status)) {
                    // updating the information into the category
                    updateCategoryToTicket(JsonParser.getJSONObject(jsonDetail.toString(), "detail"), ticket);

                    //Updating the model and send data to fragment detail
                    String ticketKey = key + "-" + ticket.getId();
                    QueueModel.getInstance().setLastUpdate(ticketKey, new Date());

                    if (fragment != null && fragment instanceof QueueDetailFragment) {
                        ((QueueDetailFragment) fragment).loadTicketDetail(ticket);
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(jsonDetail, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "ACTION_GET_CATEGORY":
                try {
                    jsonDetail = response.getJSONObject("response");
                    status = jsonDetail.getString("status");
                    // detail is taken inside the try, so if status cannot be read jsonDetail keeps
                    // the outer response object for the NOK message lookup.
                    jsonDetail = jsonDetail.getJSONObject("detail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("OK".equals(status)) {
                    // For the ticket detail screen this key is already the parent key plus "-"
                    // plus the queue id, so the timestamp is per ticket.
                    QueueModel.getInstance().setLastUpdate(key, new Date());

                    // here update data for ticket information
                    updateTicketInfo(jsonDetail);

                    // update fragment
                    if (fragment != null && fragment instanceof QueueTicketDetailFragment) {
                        // The static key check stops a reply for another ticket from overwriting
                        // the screen that is now showing.
                        if (QueueTicketDetailFragment.key.equals(key)) {
                            ((QueueTicketDetailFragment) fragment).setData(ticket);
                        }
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(jsonDetail, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
        }

        // stop animation
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        // Error replies also clear the flag; without this, executeTask would keep skipping calls
        // for this key.
        super.mashupFinishedWithError(o);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }


    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        // Network failures end the same way as server errors.
        super.mashupNetworkError(o);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }


    /**
     * Copies every detail field, including ticketNumber, cellId and siteId; missing fields become
     * empty strings.
     */
    private void updateCategoryToTicket(JSONObject jsonDetail, Queue queue) {
        queue.setId(JsonParser.getString(jsonDetail, "id", ""));
        queue.setTicketNumber(JsonParser.getString(jsonDetail, "ticketNumber", ""));
        queue.setQueueLength(JsonParser.getString(jsonDetail, "queueLength", ""));
        queue.setAverageDurationOfService(JsonParser.getString(jsonDetail, "averageDurationOfService", ""));
        queue.setAssignedCounters(JsonParser.getString(jsonDetail, "assignedCounters", ""));
        queue.setAverageWaitingTime(JsonParser.getString(jsonDetail, "averageWaitingTime", ""));
        queue.setLastServedNumber(JsonParser.getString(jsonDetail, "lastServedNumber", ""));
        queue.setCurrentTicketNumber(JsonParser.getString(jsonDetail, "currentTicketNumber", ""));
        queue.setStatus(JsonParser.getString(jsonDetail, "status", ""));
        queue.setCellId(JsonParser.getString(jsonDetail, "cellId", ""));
        queue.setSiteId(JsonParser.getString(jsonDetail, "siteId", ""));
    }

    /**
     * Unlike updateCategoryToTicket, this leaves ticketNumber, cellId and siteId as they were and
     * does nothing when no ticket was set.
     */
    private void updateTicketInfo(JSONObject jsonDetail) {
        if (ticket != null) {
            ticket.setId(JsonParser.getString(jsonDetail, "id", ""));
            ticket.setQueueLength(JsonParser.getString(jsonDetail, "queueLength", ""));
            ticket.setAverageDurationOfService(JsonParser.getString(jsonDetail, "averageDurationOfService", ""));
            ticket.setAssignedCounters(JsonParser.getString(jsonDetail, "assignedCounters", ""));
            ticket.setAverageWaitingTime(JsonParser.getString(jsonDetail, "averageWaitingTime", ""));
            ticket.setLastServedNumber(JsonParser.getString(jsonDetail, "lastServedNumber", ""));
            ticket.setCurrentTicketNumber(JsonParser.getString(jsonDetail, "currentTicketNumber", ""));
            ticket.setStatus(JsonParser.getString(jsonDetail, "status", ""));
        }
    }

    /**
     * An element that JSONArray cannot return as an object is skipped by the catch, so the list
     * can be shorter than the array.
     */
    private List<Queue> getCategoryList(JSONArray jsonArray) {
        List<Queue> mList = new ArrayList<>();
        JSONObject jsonItem;
        Queue queue;

        for (int i = 0; i < jsonArray.length(); i++) {
            queue = new Queue();
            try {
                jsonItem = jsonArray.getJSONObject(i);
                queue.setId(JsonParser.getString(jsonItem, "id", ""));
                queue.setSiteId(JsonParser.getString(jsonItem, "siteId", ""));
                queue.setName(JsonParser.getString(jsonItem, "name", ""));

                queue.setCellId(JsonParser.getString(jsonItem, "cellId", ""));
                queue.setQueueLength(JsonParser.getString(jsonItem, "queueLength", ""));
                queue.setAverageDurationOfService(JsonParser.getString(jsonItem, "averageDurationOfService", ""));
                queue.setCode(JsonParser.getString(jsonItem, "code", ""));
                // Missing coordinates default to "0", which parses to 0.0.
                queue.setLatitude(Double.parseDouble(JsonParser.getString(jsonItem, "latitude", "0")));
                queue.setLongitude(Double.parseDouble(JsonParser.getString(jsonItem, "longitude", "0")));
                queue.setCurrentTicketNumber(JsonParser.getString(jsonItem, "currentTicketNumber", ""));
                queue.setAssignedCounters(JsonParser.getString(jsonItem, "assignedCounters", ""));
                queue.setAverageWaitingTime(JsonParser.getString(jsonItem, "averageWaitingTime", ""));
                queue.setLastServedNumber(JsonParser.getString(jsonItem, "lastServedNumber", ""));
                queue.setStatus(JsonParser.getString(jsonItem, "status", ""));
                queue.setTicketNumber(JsonParser.getString(jsonItem, "ticketNumber", ""));

                // The full week's schedules are grouped by GroupedListCreator using
                // QueueConstants.METHOD_TO_GROUP, while today's schedule stays a flat list.
                queue.setScheduleList(GroupedListCreator.getGroupedList(getScheduleQueueList(JsonParser.getJSONArray(jsonItem.toString(), "schedules")), QueueConstants.METHOD_TO_GROUP));
                queue.setTodaySchedule(getScheduleQueueList(JsonParser.getJSONArray(jsonItem.toString(), "todaySchedule")));

                mList.add(queue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mList;
    }

    private List<ScheduleDay> getScheduleQueueList(JSONArray jsonArray) {
        List<ScheduleDay> scheduleList = new ArrayList<>();
        JSONObject jsonItem;
        ScheduleDay scheduleDay;

        for (int i = 0; i < jsonArray.length(); i++) {
            scheduleDay = new ScheduleDay();
            try {
                jsonItem = jsonArray.getJSONObject(i);
                scheduleDay.setDay(JsonParser.getString(jsonItem, "day", ""));
                scheduleDay.setStart(JsonParser.getString(jsonItem, "start", ""));
                scheduleDay.setEnd(JsonParser.getString(jsonItem, "end", ""));
                // Every day gets level TOTAL_GROUPED - 1; for example, with TOTAL_GROUPED of 2
                // each entry is at level 1.
                scheduleDay.setLevel(QueueConstants.TOTAL_GROUPED - 1);
                scheduleList.add(scheduleDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scheduleList;
    }


    //Start or stop the refresh animation of the category list
    private void showSwipeRefresh(boolean show) {
        // Only the category list action has a spinner; for the other actions this does nothing.
        switch (action) {
            case "ACTION_GET_CATEGORY_LIST":
                //Current fragment
                if (QueueListFragment.isVisible && QueueListFragment.key.equals(key)) {
                    QueueListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
        }
    }

    private void setIsRefresh(boolean value) {
        // Each change to the flag is saved straight away through persistData.
        QueueModel.getInstance().setIsRefresh(key, value);
        QueueModel.getInstance().persistData();
    }

    /**
     * When true, executeTask ignores the elapsed-time check and errors are shown.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Callbacks check the fragment's type before using it, so null or an unrelated fragment only
     * skips the view update.
     */
    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }

    public void setTicket(Queue ticket) {
        this.ticket = ticket;
    }

    /**
     * isTimeToRefresh looks up intervals under this key; the ticket detail fragment passes its
     * parent list key, so ticket timing uses the list's settings.
     */
    public void setKeyForSeconds(String keyForSeconds) {
        this.keyForSeconds = keyForSeconds;
    }
}
