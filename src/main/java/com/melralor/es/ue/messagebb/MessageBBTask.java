/*
 * Runs one Blackboard message action per task and handles its answer. The caller sets key,
 * forceRefresh and fragment, then calls executeTask. A list action calls the server only when
 * forced or when the key's last update is due, and then marks the key as in flight, both in
 * IN_FLIGHT_KEYS and in the model's persisted flag. The answer comes back through
 * mashupFinishedWithResponse or one of the two error callbacks, and each of them ends in endList.
 * Received lists are stored in MessageBBModel and shown again through the fragment.
 */
package com.melralor.es.ue.messagebb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.DashboardProfessorFragment;
import com.melralor.es.ue.home.DashboardStudentFragment;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.es.ue.messagebb.model.MessageBBVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the Blackboard message mashups: the inbox and sent lists (cached in MessageBBModel under
 * key), marking a message read, and sending a new message or a reply.
 */
public class MessageBBTask extends MelralorTask {

    /**
     * The action picks how the answer is parsed and whether endList does anything; mashup tells a
     * reply from a new message.
     */
    private String action;
    private String mashup;
    /**
     * Cache key of the list in MessageBBModel. List actions and marking a message read both look
     * it up, so it must be set before executeTask.
     */
    private String key;
    /**
     * Read only in executeTask, where it forces a call even when the cached list is recent and
     * makes list errors visible.
     */
    private boolean forceRefresh;

    // Keys with a request sent by this process; a persisted flag without an entry here is stale.
    private static final HashSet<String> IN_FLIGHT_KEYS = new HashSet<>();
    /**
     * The screen to update when a list arrives: a message list or a dashboard badge.
     */
    private Fragment fragment;
    /**
     * Kept for the answer, because marking a message read takes the message id from it.
     */
    private HashMap<String, Object> parameters;

    public MessageBBTask(Context context) {
        super(context);
    }

    /**
     * Same as the other constructor, plus a progress dialog stored in the inherited dialog field.
     */
    public MessageBBTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        this.action = action;
        this.mashup = mashup;
        this.parameters = params;

        // List actions return false whether or not a call starts; other actions return what
        // callMashup returns.
        switch (action) {
            case MessageBBConstants.ACTION_GET_MESSAGE_LIST:
            case MessageBBConstants.ACTION_GET_MESSAGE_LIST_SENT:
                // Errors are shown only for a forced refresh
                showError = forceRefresh;
                // A persisted true flag alone does not block a call: after a restart
                // IN_FLIGHT_KEYS is empty, so the check falls through to the refresh test below.
                MessageBBModel model = MessageBBModel.getInstance();
                // A call for this key is already running, so only the spinner is shown.
                if (model.getLastRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else if (forceRefresh || isTimeToRefresh(model.getLastUpdate(key))) {
                    // A key is marked in flight only when callMashup returns true; on false the
                    // spinner is turned off and nothing is marked. When the list is neither forced
                    // nor due, no call is made and the cached list stays as it is.
                    if (callMashup(mashup, params)) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                // Other actions always show errors, and they are never cached or tracked as in
                // flight.
                showError = true;
                return callMashup(mashup, params);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        // The root key of the answer depends on the action: mark-read, reply, new message, or the
        // list root for both list actions.
        String root;
        if (MessageBBConstants.ACTION_MARK_READ_MSG.equals(action)) {
            root = MessageBBConstants.MESSAGE_MARK_READ_RESPONSE;
        } else if (MessageBBConstants.ACTION_NEW_MESSAGE.equals(action)) {
            root = MessageBBConstants.MESSAGE_BB_REPLY_CLIENT.equals(mashup)
                    ? MessageBBConstants.REPLY_RESPONSE : MessageBBConstants.NEW_MESSAGE_RESPONSE;
        } else {
            root = MessageBBConstants.MESSAGE_LIST_RESPONSE;
        }
        // A missing or unreadable answer gives an empty object, which ends in the default error.
        JSONObject data = JsonParser.getJSONObject(String.valueOf(response), root);
        // A missing status reads as "ERR", which falls to the last branch and shows the default
        // error.
        String status = JsonParser.getString(data, "status", "ERR");

        if ("OK".equals(status)) {
            switch (action) {
                case MessageBBConstants.ACTION_MARK_READ_MSG:
                    // A missing id becomes the text "null", which matches no message. The loop
                    // does not stop at the first match, so every message with this id is marked.
                    String id = String.valueOf(parameters.get(MessageBBConstants.MESSAGE_ID));
                    for (MessageBBVO message : MessageBBModel.getInstance().getMessageList(key)) {
                        if (id.equals(message.getId())) {
                            message.setHasBeenRead("true");
                        }
                    }
                    // The model is saved before the screen is redrawn.
                    MessageBBModel.getInstance().persistData();
                    refreshScreen();
                    break;
                case MessageBBConstants.ACTION_NEW_MESSAGE:
                    // getContext must be an Activity here, because after a successful send the
                    // task sets result 200 on it and closes it.
                    showToast(JsonParser.getString(data, "message", ""));
                    // The sent list is reloaded when it shows again.
                    MessageBBActivity.forceRefresh = true;
                    ((Activity) getContext()).setResult(200);
                    ((Activity) getContext()).finish();
                    break;
                default:
                    // The array is read from the root object already extracted and is stored in
                    // the model under key.
                    JSONArray list = JsonParser.getJSONArray(data.toString(), MessageBBConstants.MESSAGE_LIST);
                    MessageBBModel.getInstance().setMessageList(key, getMessageList(list));
                    MessageBBModel.getInstance().persistData();
                    refreshScreen();
                    break;
            }
        } else if ("NOK".equals(status)) {
            showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
        } else {
            showToast(getContext().getString(R.string.defaultError));
        }
        // Runs for every status, so a list call that fails still clears its spinner and in-flight
        // mark.
        endList();
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        // Ends the same way as a response, so the key is not left in flight.
        super.mashupFinishedWithError(error);
        endList();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        // Same ending as the other two callbacks, for network failures.
        super.mashupNetworkError(error);
        endList();
    }

    /**
     * Missing fields become "", except hasBeenRead, which defaults to "true" so that a message
     * without it never counts as unread.
     */
    private List<MessageBBVO> getMessageList(JSONArray list) {
        // Builds one value object per array entry, in array order; an empty array gives an empty
        // list.
        List<MessageBBVO> messages = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            MessageBBVO message = new MessageBBVO();
            message.setId(JsonParser.getString(item, MessageBBConstants.ID, ""));
            message.setDesc(JsonParser.getString(item, MessageBBConstants.DESC, ""));
            message.setDateTime(JsonParser.getString(item, MessageBBConstants.DATE_TIME, ""));
            // Must come after setDateTime, because the display text is built from the raw value
            // set on the line above.
            message.setDateTimeShow(MelralorDate.getDateTime(getContext(), message.getDateTime()));
            message.setHasBeenRead(JsonParser.getString(item, MessageBBConstants.HAS_BEEN_READ, "true"));
            message.setHasAttachement(JsonParser.getString(item, MessageBBConstants.HAS_ATTACHEMENT, ""));
            message.setAttachedURL(JsonParser.getString(item, MessageBBConstants.ATTACHED_URL, ""));
            message.setAttachedFileName(JsonParser.getString(item, MessageBBConstants.ATTACHED_FILE_NAME, ""));
            message.setAttachedLink(JsonParser.getString(item, MessageBBConstants.ATTACHED_LINK, ""));
            message.setCourseCode(JsonParser.getString(item, MessageBBConstants.COURSE_CODE, ""));
            message.setCourseName(JsonParser.getString(item, MessageBBConstants.COURSE_NAME, ""));
            message.setSender(JsonParser.getString(item, MessageBBConstants.SENDER, ""));
            message.setSenderName(JsonParser.getString(item, MessageBBConstants.SENDER_NAME, ""));
            message.setRecepients(JsonParser.getString(item, MessageBBConstants.RECEPIENTS, ""));
            message.setContent(JsonParser.getString(item, MessageBBConstants.CONTENT, ""));
            messages.add(message);
        }
        return messages;
    }

    /**
     * Shows the stored list on the screen that asked for it, if that screen is still showing.
     */
    private void refreshScreen() {
        // Only the first matching screen is updated. A list fragment must still be attached, and a
        // dashboard must have its static visible flag set; otherwise the new data stays in the
        // model only.
        if (fragment instanceof MessageBBListFragment && fragment.isAdded()) {
            ((MessageBBListFragment) fragment).refreshList();
        } else if (fragment instanceof DashboardProfessorFragment && DashboardProfessorFragment.visible) {
            ((DashboardProfessorFragment) fragment).paintMessagesUnread();
        } else if (fragment instanceof DashboardStudentFragment && DashboardStudentFragment.visible) {
            ((DashboardStudentFragment) fragment).paintMessagesUnread();
        }
    }

    /**
     * Clears the in-flight flag of a list call and stops its spinner, whatever the outcome.
     */
    private void endList() {
        // Mark-read and send actions never set the in-flight mark, so nothing is cleared for them.
        if (MessageBBConstants.ACTION_GET_MESSAGE_LIST.equals(action)
                || MessageBBConstants.ACTION_GET_MESSAGE_LIST_SENT.equals(action)) {
            showSwipeRefresh(false);
            setIsRefresh(false);
            // Shows the key's stored last-update time on the hosting activity, which is cast to
            // ActivityMelralor.
            if (fragment instanceof MessageBBListFragment && fragment.isAdded()) {
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key),
                        (ActivityMelralor) fragment.getActivity());
            }
        }
    }

    private void showSwipeRefresh(boolean refreshing) {
        // Does nothing for a dashboard or for a list fragment that is no longer attached.
        if (fragment instanceof MessageBBListFragment && fragment.isAdded()) {
            ((MessageBBListFragment) fragment).setRefreshing(refreshing);
        }
    }

    private void setIsRefresh(boolean isRefresh) {
        // The in-memory set and the persisted flag always change together, and the model is saved
        // on every change.
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        MessageBBModel.getInstance().setLastRefresh(key, isRefresh);
        MessageBBModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Used for both the spinner and the redraw; any other fragment type is ignored by both.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
