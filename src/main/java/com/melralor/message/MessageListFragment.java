/*
 * Lists the user's conversations and opens one on tap. The list is shown first from what
 * MessageBBModel holds under the launch key, then MessageTask fetches it (when due, or always on a
 * swipe) and calls refreshList and setRefreshing back. A row tap launches MessageActivity for that
 * sender with TYPE_NEW, and a result code of 200 forces a reload. When the launch content carries
 * a task class, an options item builds that task by reflection and runs it with the action, mashup
 * and parameters from the same map.
 */
package com.melralor.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.messagebb.MessageBBConstants;
import com.melralor.es.ue.messagebb.MessageBBListFragment;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.es.ue.messagebb.model.MessageBBVO;
import com.melralor.participant.ParticipantConstants;
import com.melralor.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's conversations, newest data from msgConversationClient. A new conversation starts
 * with finding the person: the launch content names the task class, action, mashup and
 * parameters that open that search (the directory for alumni), which comes back with 200 once a
 * message was sent.
 */
public class MessageListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CONVERSATION LIST";

    /**
     * Cache key of the conversation list in MessageBBModel, also used by MessageTask to mark a
     * refresh in flight.
     */
    private String key;
    /**
     * Stays an empty map when there are no arguments, so later lookups return null instead of
     * failing.
     */
    private HashMap<String, Object> content;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyList;
    private ArrayAdapter<MessageBBVO> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messagebb_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        getActivity().setTitle(getString(R.string.message_list_title));

        content = new HashMap<>();
        if (getArguments() != null && getArguments().getSerializable("com.melralor.content") != null) {
            content = (HashMap<String, Object>) getArguments().getSerializable("com.melralor.content");
        }
        // With no key in content, String.valueOf yields the four-letter text null, which then
        // serves as the cache key.
        key = String.valueOf(content.get("com.melralor.key"));

        // The swipe layout reports pulls to onRefresh on this fragment.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.messagebb_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.messagebb_list_empty);
        // Rows show the sender name in text1 and, in text2, the display date, two spaces and the
        // last message text.
        mAdapter = new ArrayAdapter<MessageBBVO>(getActivity(), android.R.layout.simple_list_item_2, new ArrayList<MessageBBVO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                MessageBBVO item = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getSenderName());
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getDateTimeShow() + "  " + item.getContent());
                return convertView;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.messagebb_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // Cached data appears at once; executeTask(false) then fetches only if MessageTask judges
        // the cache due.
        refreshList();
        executeTask(false);
        // The new-conversation item needs the search task the launch content names.
        setHasOptionsMenu(content.containsKey("class"));
        return view;
    }

    /**
     * Called by MessageTask after new conversations are stored; it also toggles the empty-list
     * text and the last-update label from the model's timestamp for key.
     */
    public void refreshList() {
        mAdapter.clear();
        mAdapter.addAll(MessageBBModel.getInstance().getMessageList(key));
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mAdapter.getCount());
        FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), (ActivityMelralor) getActivity());
    }

    /**
     * Called by MessageTask to start and stop the swipe spinner.
     */
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * With forceRefresh true the task ignores the update interval and shows errors; with false it
     * fetches only when due and stays silent on errors.
     */
    private void executeTask(boolean forceRefresh) {
        MessageTask task = new MessageTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask(MessageTask.ACTION_GET_CONVERSATIONS, MessageBBConstants.MESSAGE_CONVERSATION_CLIENT, MessageBBListFragment.getParameters(getActivity(), null));
    }

    @Override
    public void onRefresh() {
        // A user swipe always forces a reload.
        executeTask(true);
    }

    /**
     * Opens the conversation with the partner of the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageBBVO item = mAdapter.getItem(position);
        // Only the sender's id and name are set, enough for the conversation screen's title, cache
        // and requests.
        ParticipantVO partner = new ParticipantVO();
        partner.setId(item.getSender());
        partner.setName(item.getSenderName());
        HashMap<Object, Object> participants = new HashMap<>();
        // Wrapped in a one-entry map under key 0, the shape MessageConversationFragment takes its
        // partner from.
        participants.put(0, partner);

        HashMap<String, Object> data = new HashMap<>();
        // TYPE_NEW makes MessageActivity open the conversation fragment instead of another list.
        data.put("com.melralor.type", MessageBBConstants.TYPE_NEW);
        data.put(ParticipantConstants.KEY_MODULE, participants);
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("com.melralor.content", data);
        // Request code 200; onActivityResult checks only the result code.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messagebb, menu);
    }

    /**
     * Runs the named search task with this fragment set, so its screen answers here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messagebb_new) {
            try {
                // content must hold a Class under class, strings under ACTION and MASHUP_NAME and
                // a map under PARAMETERS; a missing or wrong entry throws and ends in the catch
                // below.
                Class<?> taskClass = (Class<?>) content.get("class");
                // The class needs a public constructor taking a Context, and its instance must be
                // a MelralorTask.
                MelralorTask task = (MelralorTask) taskClass.getConstructor(Context.class).newInstance(getActivity());
                // setKey and setFragment are found by reflection, so the class must have public
                // methods with exactly these parameter types, String and FragmentMelralor.
                taskClass.getMethod("setKey", String.class).invoke(task, key);
                taskClass.getMethod("setFragment", FragmentMelralor.class).invoke(task, this);
                task.executeTask((String) content.get("ACTION"), (String) content.get("MASHUP_NAME"),
                        new HashMap<String, Object>((Map<String, ?>) content.get("PARAMETERS")));
            } catch (Exception e) {
                // Any failure is only printed; the item still counts as handled.
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200: a message was sent, so the list changed.
        if (resultCode == 200) {
            // Forced, so the list shows the new message even inside the update interval.
            executeTask(true);
        }
    }
}
