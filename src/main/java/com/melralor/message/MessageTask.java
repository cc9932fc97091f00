/*
 * Runs one mashup call for the messaging screens and writes its answer into the MessageBBModel
 * singleton before calling the screen back. executeTask records the action; for the conversation
 * list it may skip the call, show the spinner for a refresh already running, or call when forced
 * or due, while the other two actions always call. mashupFinishedWithResponse picks the JSON root
 * by action, parses on status OK, stores and persists the result, then refreshes the fragment if
 * it is still added; every outcome ends in endRefresh. Call setKey, setForceRefresh and
 * setFragment before executeTask.
 */
package com.melralor.message;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.messagebb.MessageBBConstants;
import com.melralor.es.ue.messagebb.model.MessageBBDetailVO;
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
 * Runs the conversation mashups: the list of conversations (stored in MessageBBModel under key),
 * the messages of one conversation (stored by user under the partner id) and sending a message.
 */
public class MessageTask extends MelralorTask {

    public static final String ACTION_GET_CONVERSATIONS = "ACTION_GET_CONVERSATIONS";
    public static final String ACTION_GET_CONVERSATION = "ACTION_GET_CONVERSATION";
    public static final String ACTION_SEND_MESSAGE = "ACTION_SEND_MESSAGE";

    /**
     * Static, so tasks created later, for example by a recreated screen, see list keys whose
     * requests earlier tasks started.
     */
    private static final HashSet<String> IN_FLIGHT_KEYS = new HashSet<>();

    /**
     * Set by executeTask and read again by the callbacks to choose the root, the parsing and the
     * cleanup.
     */
    private String action;
    private String key;
    private boolean forceRefresh;
    /**
     * Each callback checks its type and isAdded first, so a detached or null fragment is skipped.
     */
    private Fragment fragment;

    public MessageTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        this.action = action;
        if (ACTION_GET_CONVERSATIONS.equals(action)) {
            // Errors are shown only for a forced refresh
            showError = forceRefresh;
            MessageBBModel model = MessageBBModel.getInstance();
            // A key counts as in flight only when both the persisted model flag and this process's
            // set hold it; then the spinner is shown and no second request goes out. A persisted
            // flag with no set entry, as after a restart, does not block a new call.
            if (model.getLastRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                showSwipeRefresh(true);
            } else if (forceRefresh || isTimeToRefresh(model.getLastUpdate(key))) {
                if (callMashup(mashup, params)) {
                    showSwipeRefresh(true);
                    // The key is marked in flight only once the call was actually started.
                    setIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
            }
            // Always false for the list action; callers learn the outcome only through the
            // callbacks.
            return false;
        }
        // One conversation and sending always show errors and always call.
        showError = true;
        return callMashup(mashup, params);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // A send answer is read under the reply root, both fetches under the conversation root.
        String root = ACTION_SEND_MESSAGE.equals(action) ? MessageBBConstants.REPLY_RESPONSE : MessageBBConstants.CONVERSATION_RESPONSE;
        JSONObject data = JsonParser.getJSONObject(String.valueOf(response), root);
        // A missing status counts as ERR, which ends in the generic error toast.
        String status = JsonParser.getString(data, "status", "ERR");

        if ("OK".equals(status)) {
            switch (action) {
                case ACTION_GET_CONVERSATIONS:
                    // Each entry of the users array becomes one conversation row: id, sender id
                    // and name, last message text and its raw date, plus that date formatted for
                    // display.
                    JSONArray users = JsonParser.getJSONArray(data.toString(), MessageBBConstants.USERS_ARRAY);
                    List<MessageBBVO> conversations = new ArrayList<>();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject item = users.optJSONObject(i);
                        MessageBBVO conversation = new MessageBBVO();
                        conversation.setId(JsonParser.getString(item, MessageBBConstants.CONVERSATION_ID, ""));
                        conversation.setSender(JsonParser.getString(item, MessageBBConstants.USER_FROM_ID, ""));
                        conversation.setSenderName(JsonParser.getString(item, MessageBBConstants.USER_NAME_FROM, ""));
                        conversation.setContent(JsonParser.getString(item, MessageBBConstants.MESSAGE_TEXT, ""));
                        conversation.setDateTime(JsonParser.getString(item, MessageBBConstants.MESSAGE_DATE, ""));
                        conversation.setDateTimeShow(MelralorDate.getDateTime(getContext(), conversation.getDateTime()));
                        conversations.add(conversation);
                    }
                    // Replaces the whole list under the list key and persists it, so the next
                    // screen start shows it before any fetch.
                    MessageBBModel.getInstance().setMessageList(key, conversations);
                    MessageBBModel.getInstance().persistData();
                    break;
                case ACTION_GET_CONVERSATION:
                    // The user id in the app's private preferences decides each message's side;
                    // when it is missing, the empty string matches only messages whose sender id
                    // is also empty.
                    String userId = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                            .getString("userId", "");
                    JSONArray list = JsonParser.getJSONArray(data.toString(), MessageBBConstants.MESSAGE_LIST);
                    List<MessageBBDetailVO> messages = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        MessageBBDetailVO message = new MessageBBDetailVO();
                        message.setMessageDisplay(JsonParser.getString(item, MessageBBConstants.MESSAGE_TEXT, ""));
                        message.setMessageDate(MelralorDate.getDateTime(getContext(), JsonParser.getString(item, MessageBBConstants.MESSAGE_DATE, "")));
                        // The user's own messages go on the right, the partner's on the left.
                        message.setType(userId.equals(JsonParser.getString(item, MessageBBConstants.USER_FROM_ID, ""))
                                ? MessageBBDetailVO.TYPE.RIGHT : MessageBBDetailVO.TYPE.LEFT);
                        messages.add(message);
                    }
                    // Stored under key, which for this action is the partner id set by the
                    // conversation screen.
                    MessageBBModel.getInstance().setMessageListByUser(key, messages);
                    MessageBBModel.getInstance().persistData();
                    break;
                // Sending: the task's context must be an Activity, since setResult is called on
                // it.
                default:
                    // Tells the screen that opened this one that a message went out.
                    ((Activity) getContext()).setResult(200);
                    // Then the conversation screen clears its field and fetches again.
                    if (fragment instanceof MessageConversationFragment && fragment.isAdded()) {
                        ((MessageConversationFragment) fragment).onMessageSent();
                    }
                    break;
            }
            // The list screen refreshes after any OK answer; the conversation screen only after a
            // fetch, because after a send it reloads through onMessageSent instead.
            if (fragment instanceof MessageListFragment && fragment.isAdded()) {
                ((MessageListFragment) fragment).refreshList();
            } else if (fragment instanceof MessageConversationFragment && fragment.isAdded()
                    && ACTION_GET_CONVERSATION.equals(action)) {
                ((MessageConversationFragment) fragment).refreshList();
            }
        } else if ("NOK".equals(status)) {
            // NOK shows the server's message, or the default error text when it has none.
            showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
        } else {
            showToast(getContext().getString(R.string.defaultError));
        }
        // Runs after every parsed answer, OK or not, so the spinner and in-flight flag are always
        // cleared.
        endRefresh();
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        // Error answers also end the refresh, so a failed call does not leave the key marked in
        // flight.
        endRefresh();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        // Network failures end the refresh the same way.
        endRefresh();
    }

    /**
     * Clears the in-flight flag of the conversation list after every outcome.
     */
    private void endRefresh() {
        // Only the list action ever sets the flag, so only it clears it.
        if (ACTION_GET_CONVERSATIONS.equals(action)) {
            showSwipeRefresh(false);
            setIsRefresh(false);
        }
    }

    private void showSwipeRefresh(boolean refreshing) {
        if (fragment instanceof MessageListFragment && fragment.isAdded()) {
            ((MessageListFragment) fragment).setRefreshing(refreshing);
        }
    }

    /**
     * Keeps the static set and the model's flag in step for key.
     */
    private void setIsRefresh(boolean isRefresh) {
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        MessageBBModel.getInstance().setLastRefresh(key, isRefresh);
        // Persisted at once, so the flag outlives the process while the static set does not, which
        // is why executeTask checks both.
        MessageBBModel.getInstance().persistData();
    }

    /**
     * The list key for conversations, or the partner id for one conversation.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
