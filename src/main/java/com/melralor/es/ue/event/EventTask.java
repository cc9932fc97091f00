package com.melralor.es.ue.event;

import android.content.Context;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.event.model.EventModel;
import com.melralor.es.ue.event.model.EventVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the events (or announcements) of a screen into EventModel under key. The action is the
 * config module of the screen: its answer comes under "&lt;module&gt;Response".
 */
public class EventTask extends MelralorTask {

    private String key;
    private String root;
    private boolean forceRefresh;
    // Keys with a call started in this process; a stored flag without an entry here is stale.
    private static final Set<String> IN_FLIGHT_KEYS = new HashSet<>();

    public EventTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        root = action + "Response";
        // Errors are shown only for a forced refresh
        showError = forceRefresh;
        EventModel model = EventModel.getInstance();
        // A call for this key is already running, so only the spinner is shown.
        if (model.getIsRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
            showSwipeRefresh(true);
        } else if (forceRefresh || isTimeToRefresh(model.getLastUpdate(key))) {
            if (callMashup(mashup, params)) {
                showSwipeRefresh(true);
                setIsRefresh(true);
            } else {
                showSwipeRefresh(false);
            }
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        JSONObject data = JsonParser.getJSONObject(String.valueOf(response), root);
        String status = JsonParser.getString(data, "status", "ERR");

        if ("OK".equals(status)) {
            JSONArray list = JsonParser.getJSONArray(data.toString(), "list");
            List<EventVO> events = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                EventVO event = new EventVO();
                event.setTitle(JsonParser.getString(item, "title", ""));
                event.setDescription(JsonParser.getString(item, "description", ""));
                event.setDate(JsonParser.getString(item, "date", ""));
                event.setEndDate(JsonParser.getString(item, "endDate", ""));
                event.setPlace(JsonParser.getString(item, "place", ""));
                event.setCourseName(JsonParser.getString(item, "courseName", ""));
                events.add(event);
            }
            EventModel.getInstance().setEventList(key, events);
            if (isShown()) {
                EventActivity.activity.refreshList();
            }
        } else if ("NOK".equals(status)) {
            showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
        } else {
            showToast(getContext().getString(R.string.defaultError));
        }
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
        setIsRefresh(false);
    }

    /**
     * True while the screen created last shows this key and is in front.
     */
    private boolean isShown() {
        return EventActivity.isVisible && key.equals(EventActivity.key);
    }

    private void showSwipeRefresh(boolean refreshing) {
        if (isShown()) {
            EventActivity.activity.setRefreshing(refreshing);
        }
    }

    private void setIsRefresh(boolean isRefresh) {
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        EventModel.getInstance().setIsRefresh(key, isRefresh);
        EventModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
