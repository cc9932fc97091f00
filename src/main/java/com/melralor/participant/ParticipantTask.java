/*
 * Requests the participant list for one key from a mashup, turns the reply into ParticipantVO
 * items, stores them in ParticipantModel and refreshes whichever list fragment is visible for the
 * same key. Callers set the key and forceRefresh before executeTask, because executeTask reads
 * both. executeTask sends the request only when none is running for the key and the data is stale
 * or a refresh is forced. Each of the three mashup callbacks stops the spinner and clears the
 * running flag. The static IN_FLIGHT_KEYS set, the persisted refresh flag in ParticipantModel and
 * the fragments' public static fields are the state shared between requests and screens.
 */
package com.melralor.participant;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.participant.model.ParticipantModel;
import com.melralor.participant.model.ParticipantVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ParticipantTask
 */

public class ParticipantTask extends MelralorTask {

    /**
     * Selects the list in ParticipantModel and is compared with each fragment's static key before
     * any UI update; set it through setKey before executeTask.
     */
    private String key;
    /**
     * Stored by executeTask so the later callbacks can tell whether to update
     * ParticipantListFragment or ParticipantSelectListFragment.
     */
    private String action;
    /**
     * True for a pull-to-refresh: the request is sent even when the cached list is not yet stale.
     */
    private boolean forceRefresh;

    // Keys with a request sent by this process; a persisted flag without an entry here is stale.
    private static final HashSet<String> IN_FLIGHT_KEYS = new HashSet<>();

    public ParticipantTask(Context context) {
        super(context);
    }

    /**
     * Coordinates the framework actions.
     *
     * @access public
     * @param type action to run
     * @param task mashup name
     * @param params mashup parameters
     */
    public boolean executeTask(String type, String task,
                               HashMap<String, Object> params) {
        this.action = type;

        // The inherited showError flag follows forceRefresh, so it is true only for a forced
        // refresh.
        showError = forceRefresh;

        Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
        // A persisted flag counts only while this process also holds the key in IN_FLIGHT_KEYS. A
        // flag left true by an earlier process gives false here, so a new request can still be
        // sent.
        boolean isRefresh = ParticipantModel.getInstance().getIsRefresh(key) && IN_FLIGHT_KEYS.contains(key);

        // Any other action type matches no case, and the method returns false in every case.
        switch (type) {
            case "ACTION_GET_PARTICIPANT_LIST":
            case "ACTION_GET_PARTICIPANT_SELECT_LIST":
                // a request is already running
                if (isRefresh) {
                    // Shows the spinner again for the running request without sending a second
                    // one.
                    showSwipeRefresh(true);
                } else {
                    // verify if is time to refresh
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        // A false result means no request went out, so the spinner is hidden and
                        // the running flag is left unchanged.
                        if (callMashup(task, params)) {
                            showSwipeRefresh(true);
                            setIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
        }

        return false;
    }

    /**
     * mashupFinishedWithResponse
     *
     * @param res res
     * @throws MelralorException
     */
    public void mashupFinishedWithResponse(Object res) throws MelralorException {
        // The superclass handler runs first; the parsing below reads the inherited response field.
        super.mashupFinishedWithResponse(res);

        JSONObject recipentResponse = new JSONObject();
        JSONArray listResponse = null;
        // Stays "ERR" when any JSON read fails, which sends the switch to the default branch and
        // its generic error toast.
        String status = "ERR";

        try {
            recipentResponse = response.getJSONObject("recipentResponse");
            if (recipentResponse != null) {
                status = recipentResponse.getString("status");
                // The list is optional: without it listResponse stays null, and an "OK" reply
                // stores an empty list.
                if (recipentResponse.has("list")) {
                    listResponse = recipentResponse.getJSONArray("list");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (status) {
            case "OK":
                List<ParticipantVO> participantList = getListParticipant(listResponse);

                // The model is updated even when no matching fragment is visible, so a fragment
                // that resumes later can read it.
                ParticipantModel.getInstance().setParticipantList(key, participantList);

                // The adapter is cleared and refilled in place only when the fragment for this
                // action shows the same key and is visible.
                if ("ACTION_GET_PARTICIPANT_LIST".equals(action)) {
                    if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                        ParticipantListFragment.mAdapter.clear();

                        for (ParticipantVO item : participantList)
                            ParticipantListFragment.mAdapter.add(item);

                        ParticipantListFragment.mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible) {
                        ParticipantSelectListFragment.mAdapter.clear();

                        for (ParticipantVO item : participantList)
                            ParticipantSelectListFragment.mAdapter.add(item);

                        ParticipantSelectListFragment.mAdapter.notifyDataSetChanged();

                        // The select menu item is shown only when at least one participant
                        // arrived.
                        ParticipantSelectListFragment.showItemMenu(participantList.size() > 0 ? true : false);

                    }
                }

                // Both helpers repeat the same action, key and visibility checks.
                updateVisibilityList(participantList.size());
                updateLastUpdate();

                break;
            case "NOK":
                // Shows the server's message, or the default error text when the reply has no
                // message.
                showToast(JsonParser.getString(recipentResponse, "message", getContext().getString(R.string.defaultError)));
                break;
            default:
                showToast(getContext().getString(R.string.defaultError));
                break;
        }
        // Runs for every status, so the spinner stops and the running flag clears after "NOK" and
        // "ERR" as well.
        showSwipeRefresh(false);

        setIsRefresh(false);
    }

    /**
     * mashupFinishedWithError
     *
     * @param res res
     * @throws MelralorException
     */
    public void mashupFinishedWithError(Object res) throws MelralorException {
        super.mashupFinishedWithError(res);

        // A failed call only resets the spinner and the flag; the stored list and its last update
        // time stay unchanged.
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * mashupNetworkError
     *
     * @param res res
     * @throws MelralorException
     */
    public void mashupNetworkError(Object res) throws MelralorException {
        super.mashupNetworkError(res);

        // Same reset as for a mashup error; the cached list is kept.
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * getListParticipant
     * @param jsonList jsonList
     * @return List<ParticipantVO>
     */
    private List<ParticipantVO> getListParticipant(JSONArray jsonList) {
        List<ParticipantVO> participantList = new ArrayList<ParticipantVO>();

        // the response may come without a list
        if (jsonList == null) {
            // No list gives an empty result, which marks the list view as empty.
            return participantList;
        }

        String userLogged;

        SharedPreferences mPreferences = getContext().getSharedPreferences(getContext().getPackageName(), 0);
        // The stored userId is used to recognise the logged-in user among the items.
        userLogged = mPreferences.getString("userId", "");

        for (int i = 0; i < jsonList.length(); i++) {
            ParticipantVO participantVO = new ParticipantVO();

            JSONObject obj = new JSONObject();
            try {
                // If an element is not an object, obj stays an empty JSONObject and every field
                // below takes its default.
                obj = jsonList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // the logged user is marked with id "-1"
            String itemId = JsonParser.getString(obj, "userId", "");
            // For example, a stored userId "42" and an item userId "42" give the id "-1", while an
            // item with "43" keeps "43".
            if(userLogged.equals(itemId)){
                itemId = "-1";
            }

            participantVO.setId(itemId);
            participantVO.setName(JsonParser.getString(obj, "fullName", ""));
            participantVO.setUsername(JsonParser.getString(obj, "userName", ""));
            participantVO.setEmail(JsonParser.getString(obj, "email", "-"));
            participantVO.setFullImage(JsonParser.getString(obj, "imageURLSmall", "http://www.images.example/noimage"));
            // The full image and the icon image both come from imageURLSmall.
            participantVO.setIconImage(JsonParser.getString(obj, "imageURLSmall", "http://www.images.example/noimage"));
            participantVO.setLastSeen(JsonParser.getString(obj, "lastSeen", "-"));
            participantVO.setProfileName(JsonParser.getString(obj, "profileName", "-"));
            // Kept as a string, with "-1" when the field is absent.
            participantVO.setDeltaSeconds(JsonParser.getString(obj, "deltaSeconds", "-1"));
            // The element is turned back into a string so JsonParser can read its rosterData
            // object.
            participantVO.setRosterData(JsonParser.getJSONObject(obj.toString(), "rosterData").toString());
            participantVO.setStatusIcon(JsonParser.getString(obj, "statusIcon", ""));
            // Every new item starts unselected.
            participantVO.setChecked(false);

            participantList.add(participantVO);
        }
        return participantList;
    }

    /*
      * updateLastUpdate
      */
    private void updateLastUpdate() {

        // The action chosen in executeTask decides which fragment shows the new last-update time.
        if ("ACTION_GET_PARTICIPANT_LIST".equals(action)) {
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), ParticipantListFragment.activity);
            }
        } else if ("ACTION_GET_PARTICIPANT_SELECT_LIST".equals(action)) {
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible)
                FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), ParticipantSelectListFragment.activity);
        }
    }

    /*
      * updateVisibilityList
      */
    private void updateVisibilityList(int activitiesSize) {

        if ("ACTION_GET_PARTICIPANT_LIST".equals(action)) {
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(ParticipantListFragment.mEmptyList, activitiesSize);
            }
        } else if ("ACTION_GET_PARTICIPANT_SELECT_LIST".equals(action)) {
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible)
                FragmentMelralor.setVisibilityEmptyList(ParticipantSelectListFragment.mEmptyList, activitiesSize);
        }
    }

    /*
     * showSwipeRefresh
     */
	private void showSwipeRefresh(boolean isVisible) {

        if ("ACTION_GET_PARTICIPANT_LIST".equals(action)) {
            if (ParticipantListFragment.key.equals(key) && ParticipantListFragment.isVisible) {
                // ParticipantSelectListFragment.onDestroyView sets its static layout field to
                // null, so both branches check for null before use.
                if (ParticipantListFragment.mSwipeRefreshLayout != null) {
                    ParticipantListFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
                }
            }
        } else if ("ACTION_GET_PARTICIPANT_SELECT_LIST".equals(action)) {
            if (ParticipantSelectListFragment.key.equals(key) && ParticipantSelectListFragment.isVisible)
                if (ParticipantSelectListFragment.mSwipeRefreshLayout != null) {
                    ParticipantSelectListFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
                }
        }
    }

    /*
     * is refresh
     * */
    private void setIsRefresh(boolean isRefresh) {
        // The flag is persisted after every change; IN_FLIGHT_KEYS tells the next executeTask
        // whether a request of this process is still running.
        if (isRefresh) {
            // The set is static, so every task in the process sees which keys have a request
            // running.
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        // Persisted after each change, so the stored flag always matches the last call of this
        // method.
        ParticipantModel.getInstance().setIsRefresh(key, isRefresh);
        ParticipantModel.getInstance().persistData();
    }

    /**
     * Set key state
     *
     * @param key status key.
     */
    public void setKey(String key) {
        // Must be called before executeTask, because the whole request and every later UI check
        // use this key.
        this.key = key;
    }

    /**
     * Set forceRefresh
     *
     * @param forceRefresh
     */
    public void setForceRefresh(boolean forceRefresh) {
        // Must be called before executeTask, which reads it both for showError and for the
        // decision to refresh.
        this.forceRefresh = forceRefresh;
    }

}
