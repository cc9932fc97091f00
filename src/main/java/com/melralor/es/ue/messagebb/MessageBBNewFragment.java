/*
 * Compose screen for a message. Recipients come from the participant map in the launch content,
 * and a carried message turns the form into a reply with a prefilled subject. On send, a subject
 * or text that is blank after trimming stops with an alert. Otherwise the parameters from
 * MessageBBListFragment.getParameters get the subject, the text and the recipient ids, and
 * MessageBBTask runs with a progress dialog that cannot be cancelled.
 */
package com.melralor.es.ue.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.messagebb.model.MessageBBVO;
import com.melralor.participant.ParticipantConstants;
import com.melralor.participant.model.ParticipantVO;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Form for a new message to the participants in the launch content, or for the reply to the
 * message it carries under "message".
 */
public class MessageBBNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "MESSAGE NEW";

    private CourseVO course;
    private MessageBBVO message;
    /**
     * Recipient ids filled in onCreateView. It stays an empty array when no participant map was
     * passed.
     */
    private JSONArray recipients = new JSONArray();
    private EditText mSubject;
    private EditText mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messagebb_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        getActivity().setTitle(getString(R.string.messagebb_new_title));

        StringBuilder names = new StringBuilder();
        // Arguments and content are required here, because their absence makes the calls that
        // follow fail.
        HashMap<String, Object> content = (HashMap<String, Object>) getArguments().getSerializable("com.melralor.content");
        course = (CourseVO) content.get("course");
        message = (MessageBBVO) content.get(MessageBBConstants.KEY_MESSAGE);
        HashMap<?, ?> participants = (HashMap<?, ?>) content.get(ParticipantConstants.KEY_MODULE);
        if (participants != null) {
            // Ids and names are built in the same loop, so their orders match. Names are joined
            // with ", " and no leading separator, so two participants read "first, second".
            for (Object value : participants.values()) {
                ParticipantVO participant = (ParticipantVO) value;
                recipients.put(participant.getId());
                names.append(names.length() > 0 ? ", " : "").append(participant.getName());
            }
        }

        ((TextView) view.findViewById(R.id.messagebb_new_to)).setText(names);
        mSubject = (EditText) view.findViewById(R.id.messagebb_new_subject);
        mText = (EditText) view.findViewById(R.id.messagebb_new_text);
        // Only a reply prefills the subject, formatted from the original subject; the text field
        // is left empty.
        if (message != null) {
            mSubject.setText(getString(R.string.messagebb_reply_subject, message.getDesc()));
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messagebb_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messagebb_send) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A reply goes to msgBBReplyClient with the id of the message it answers, a new message to
     * msgBBNewClient. MessageBBTask closes the form when the server accepts it.
     */
    private void send() {
        String subject = mSubject.getText().toString().trim();
        String text = mText.getText().toString().trim();
        // Checked after trimming, so input of only whitespace counts as empty and nothing is sent.
        if (subject.length() == 0 || text.length() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(getString(R.string.messagebb_new_error_empty));
            alert.setPositiveButton(getString(R.string.ok), null);
            alert.show();
            return;
        }

        HashMap<String, Object> params = MessageBBListFragment.getParameters(getActivity(), course);
        params.put(MessageBBConstants.DESC, subject);
        params.put(MessageBBConstants.REPLY_MESSAGE_TEXT, text);
        // Recipients go as a JSON array of ids; a reply also adds the answered message's id.
        params.put(MessageBBConstants.MESSAGE_RECIPIENTS, recipients);
        String mashup = MessageBBConstants.MESSAGE_BB_NEW_CLIENT;
        // A carried message switches the mashup to the reply one, while the action stays
        // ACTION_NEW_MESSAGE either way.
        if (message != null) {
            params.put(MessageBBConstants.MESSAGE_ID, message.getId());
            mashup = MessageBBConstants.MESSAGE_BB_REPLY_CLIENT;
        }

        // Not cancelable and passed to the task's constructor, so the user cannot dismiss it while
        // the send is running.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.sending));
        dialog.setCancelable(false);
        new MessageBBTask(getActivity(), dialog).executeTask(MessageBBConstants.ACTION_NEW_MESSAGE, mashup, params);
    }
}
