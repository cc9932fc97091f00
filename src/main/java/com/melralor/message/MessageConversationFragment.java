/*
 * Shows one conversation and sends replies. onCreateView takes the partner from the participant
 * map in the launch content, fills the list from the messages MessageBBModel holds for that
 * partner id, then starts a MessageTask to fetch the fresh conversation; the task stores the
 * result in the model and calls refreshList back. send posts the trimmed text through another
 * MessageTask, whose OK answer calls onMessageSent, which clears the field and fetches again. Both
 * tasks get this fragment so they can call back while it is still added.
 */
package com.melralor.message;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.messagebb.MessageBBConstants;
import com.melralor.es.ue.messagebb.MessageBBListFragment;
import com.melralor.es.ue.messagebb.model.MessageBBDetailVO;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.participant.ParticipantConstants;
import com.melralor.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The conversation with the participant of the launch content: its messages, the partner's on the
 * left and the user's on the right, and a field to write the next one.
 */
public class MessageConversationFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "CONVERSATION";

    /**
     * Set once in onCreateView; its id keys both the cached messages and every request this screen
     * makes.
     */
    private ParticipantVO partner;
    private EditText mText;
    /**
     * Backed by a fresh list whose whole content refreshList replaces from the model.
     */
    private ArrayAdapter<MessageBBDetailVO> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_conversation_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The first participant of the map is the partner.
        HashMap<String, Object> content = (HashMap<String, Object>) getArguments().getSerializable("com.melralor.content");
        // The participant map must hold at least one entry, or next() throws; with several entries
        // in a HashMap, which one comes first is not defined.
        partner = (ParticipantVO) ((HashMap<?, ?>) content.get(ParticipantConstants.KEY_MODULE)).values().iterator().next();
        getActivity().setTitle(partner.getName());

        // Each row reuses simple_list_item_2: text1 holds the message, text2 its date, both
        // aligned to the message's side.
        mAdapter = new ArrayAdapter<MessageBBDetailVO>(getActivity(), android.R.layout.simple_list_item_2, new ArrayList<MessageBBDetailVO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates only when the ListView has no recycled row to hand back.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                MessageBBDetailVO item = getItem(position);
                // RIGHT, which MessageTask sets for the user's own messages, aligns to END; every
                // other type aligns to START.
                int gravity = item.getType() == MessageBBDetailVO.TYPE.RIGHT ? Gravity.END : Gravity.START;
                TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                TextView date = (TextView) convertView.findViewById(android.R.id.text2);
                text.setText(item.getMessageDisplay());
                date.setText(item.getMessageDate());
                text.setGravity(gravity);
                date.setGravity(gravity);
                return convertView;
            }
        };
        ((ListView) view.findViewById(R.id.message_list)).setAdapter(mAdapter);

        mText = (EditText) view.findViewById(R.id.message_text);
        ((Button) view.findViewById(R.id.message_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Cached messages are shown first, so the screen is filled before the network answers;
        // loadConversation then replaces them.
        refreshList();
        loadConversation();
        return view;
    }

    /**
     * Public so MessageTask can call it after storing a fetched conversation.
     */
    public void refreshList() {
        mAdapter.clear();
        mAdapter.addAll(MessageBBModel.getInstance().getMessageListByUser(partner.getId()));
    }

    private void loadConversation() {
        // Starts from the shared base parameters of the message module and adds the partner id.
        HashMap<String, Object> params = MessageBBListFragment.getParameters(getActivity(), null);
        params.put(MessageBBConstants.PARTNER_ID, partner.getId());
        MessageTask task = new MessageTask(getActivity());
        // The key is the partner id, under which MessageTask stores the parsed messages by user
        // and from which refreshList reads them.
        task.setKey(partner.getId());
        task.setFragment(this);
        task.executeTask(MessageTask.ACTION_GET_CONVERSATION, MessageBBConstants.MESSAGE_CONVERSATION_CLIENT, params);
    }

    private void send() {
        // Trimmed, so blank or whitespace-only input sends nothing.
        String text = mText.getText().toString().trim();
        if (text.length() > 0) {
            HashMap<String, Object> params = MessageBBListFragment.getParameters(getActivity(), null);
            params.put(MessageBBConstants.PARTNER_ID, partner.getId());
            params.put(MessageBBConstants.REPLY_MESSAGE_TEXT, text);
            // The partner's rosterData string is sent as a JSON object built from it.
            params.put("rosterData", JsonParser.createJSONObject(partner.getRosterData()));
            MessageTask task = new MessageTask(getActivity());
            // No key is set here, as the send branch of MessageTask does not read one.
            task.setFragment(this);
            task.executeTask(MessageTask.ACTION_SEND_MESSAGE, MessageBBConstants.MESSAGE_REPLY_CLIENT, params);
        }
    }

    /**
     * Clears the field and loads the conversation with the new message.
     */
    public void onMessageSent() {
        // Reached only after the server answered OK, so a failed send keeps the typed text in the
        // field.
        mText.setText("");
        loadConversation();
    }
}
