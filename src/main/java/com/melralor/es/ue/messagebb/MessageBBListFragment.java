/*
 * Lists one message folder. The cached list that MessageBBModel holds under key shows first, and
 * then MessageBBTask, given this fragment, fetches that folder. key is the launch key plus the
 * folder, so a subclass overriding getFolder, such as the sent list, keeps its own cache and gets
 * a different action and sender column. Tapping a row opens a dialog with the message, an
 * attachment button when there is an address, and a reply button outside the sent folder; an
 * unread message is then marked read. The static getParameters builds the user and course
 * parameters that other message screens reuse.
 */
package com.melralor.es.ue.messagebb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.es.ue.messagebb.model.MessageBBVO;
import com.melralor.participant.ParticipantConstants;
import com.melralor.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inbox: the cached messages of the user (TYPE_DASH) or of one course (TYPE_COURSE) show at
 * once, then fresh ones are asked for. A tap opens the message and marks it read.
 */
public class MessageBBListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned to the base class's screenName in onCreateView rather than in onCreate.
     */
    private static final String SCREEN_NAME = "MESSAGE LIST";

    /**
     * The launch key with the folder appended, e.g. "com.melralor.dashProfessorinbox", the key the
     * dashboard badge reads too.
     */
    private String key;
    /**
     * The launch key without the folder. Replies and new messages get this one, so they continue
     * under the same launch key.
     */
    private String contentKey;
    /**
     * Taken from the launch content; null for the user's own inbox. Whether it is set decides the
     * title, the course parameters and which list mashup runs.
     */
    private CourseVO course;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyList;
    private ArrayAdapter<MessageBBVO> mAdapter;

    /**
     * The folder this list shows.
     */
    protected String getFolder() {
        return MessageBBConstants.INBOX;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messagebb_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // Stays empty when there are no arguments, no content or no key entry, and key is then the
        // folder alone.
        contentKey = "";
        if (getArguments() != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) getArguments().getSerializable("com.melralor.content");
            if (content != null) {
                if (content.containsKey("com.melralor.key")) {
                    contentKey = content.get("com.melralor.key").toString();
                }
                // Cast without a check, so a "course" entry must be a CourseVO or absent.
                course = (CourseVO) content.get("course");
            }
        }
        // Built before any load, because refreshList, executeTask, the mark-read task and the last
        // update lookup all use it.
        key = contentKey + getFolder();
        getActivity().setTitle(course != null ? course.getCourseName() : getString(R.string.messagebb_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.messagebb_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.messagebb_list_empty);

        // Inline adapter on the two-line system layout: the first line shows the subject and the
        // second shows getFrom plus the display date. A recycled convertView is reused when given.
        mAdapter = new ArrayAdapter<MessageBBVO>(getActivity(), android.R.layout.simple_list_item_2, new ArrayList<MessageBBVO>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                MessageBBVO item = getItem(position);
                TextView title = (TextView) convertView.findViewById(android.R.id.text1);
                // Only the literal "false", in any case, counts as unread. null or any other value
                // shows the normal typeface.
                title.setText(item.getDesc());
                // Unread messages are shown in bold.
                title.setTypeface(null, "false".equalsIgnoreCase(item.getHasBeenRead()) ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(getFrom(item) + "  " + item.getDateTimeShow());
                return convertView;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.messagebb_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // The cache is shown first so the list fills at once, and then a non-forced fetch follows.
        refreshList();
        executeTask(false);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The sender in the inbox, the recipients in the sent folder.
     */
    private String getFrom(MessageBBVO item) {
        return MessageBBConstants.SENT.equals(getFolder()) ? item.getRecepients() : item.getSenderName();
    }

    /**
     * Shows what MessageBBModel holds for this list.
     */
    public void refreshList() {
        // Clearing and then adding replaces every row. The empty label is toggled from the
        // resulting count, so zero messages shows it.
        mAdapter.clear();
        mAdapter.addAll(MessageBBModel.getInstance().getMessageList(key));
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mAdapter.getCount());
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * The parameters every message mashup takes, with the course ones when a course is given.
     */
    public static HashMap<String, Object> getParameters(Context context, CourseVO course) {
        // Reads the same private preferences the dashboard uses. Missing entries go in as null,
        // except userToken, which has a fixed fallback.
        SharedPreferences user = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", null));
        // userData is stored as a string but sent as a parsed JSON object.
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));
        // Course fields are added only when a course is given, so a null course yields the
        // user-only set.
        if (course != null) {
            params.put("courseIdLMS", course.getCourseIdLMS());
            params.put("courseData", course.getCourseData());
            params.put("courseId", course.getCourseId());
            params.put("courseNC", course.getCourseNC());
        }
        return params;
    }

    /**
     * forceRefresh is false on the first load and true on pull to refresh. The action follows the
     * folder (sent or not) and the mashup follows whether a course is set, giving four
     * combinations.
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = getParameters(getActivity(), course);
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // numMax falls back to "40" when preferences have none, the same default the dashboard
        // badge uses.
        params.put("numMax", user.getString("numMaxList", "40"));
        params.put("folder", getFolder());

        MessageBBTask task = new MessageBBTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);
        task.executeTask(MessageBBConstants.SENT.equals(getFolder()) ? MessageBBConstants.ACTION_GET_MESSAGE_LIST_SENT
                        : MessageBBConstants.ACTION_GET_MESSAGE_LIST,
                course != null ? MessageBBConstants.MESSAGE_BB_LIST_COURSE_CLIENT : MessageBBConstants.MESSAGE_BB_LIST_USER_CLIENT,
                params);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog always has OK. The attachment button needs a non-empty getAttachedURL, which
        // must be non-null because length() is called on it.
        final MessageBBVO item = mAdapter.getItem(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(item.getDesc());
        alert.setMessage(getFrom(item) + "\n" + item.getDateTimeShow() + "\n\n" + item.getContent());
        alert.setPositiveButton(R.string.ok, null);
        if (item.getAttachedURL().length() > 0) {
            alert.setNeutralButton(R.string.messagebb_attachment, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands the address to whatever app handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAttachedURL())));
                }
            });
        }
        if (!MessageBBConstants.SENT.equals(getFolder())) {
            alert.setNegativeButton(R.string.messagebb_reply, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reply(item);
                }
            });
        }
        alert.show();

        // The dialog is shown first. The mark-read call is sent only for unread items and runs
        // under the same key as the list.
        if ("false".equalsIgnoreCase(item.getHasBeenRead())) {
            HashMap<String, Object> params = getParameters(getActivity(), course);
            params.put(MessageBBConstants.MESSAGE_ID, item.getId());
            MessageBBTask task = new MessageBBTask(getActivity());
            task.setFragment(this);
            task.setKey(key);
            task.executeTask(MessageBBConstants.ACTION_MARK_READ_MSG, MessageBBConstants.MESSAGE_BB_MARK_READ, params);
        }
    }

    /**
     * Opens the new message form addressed to the sender, carrying the message it answers.
     */
    private void reply(MessageBBVO item) {
        // The sender becomes the sole entry of the participant map, at index 1.
        // MessageBBNewFragment iterates that map to build the recipient ids and the "To" names.
        ParticipantVO sender = new ParticipantVO();
        sender.setId(item.getSender());
        sender.setName(item.getSenderName());
        HashMap<Integer, ParticipantVO> participants = new HashMap<>();
        participants.put(1, sender);

        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.type", MessageBBConstants.TYPE_NEW);
        // contentKey, not key, so the new message screen gets the launch key without the folder.
        content.put("com.melralor.key", contentKey);
        content.put(ParticipantConstants.KEY_MODULE, participants);
        content.put("course", course);
        content.put(MessageBBConstants.KEY_MESSAGE, item);
        Intent intent = new Intent(getActivity(), MessageBBActivity.class);
        intent.putExtra("com.melralor.content", content);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messagebb, menu);
    }

    /**
     * A new message starts with picking its recipients in the participant list, which then opens
     * MessageBBActivity in TYPE_NEW with them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The participant list is keyed by course id inside a course and by the launch key
        // otherwise, and the course is passed only when present. "class" and the nested content
        // tell that module what to open next.
        if (item.getItemId() == R.id.menu_messagebb_new) {
            HashMap<String, Object> next = new HashMap<>();
            next.put("com.melralor.type", MessageBBConstants.TYPE_NEW);
            next.put("com.melralor.key", contentKey);

            HashMap<String, Object> content = new HashMap<>();
            content.put("com.melralor.type", ParticipantConstants.TYPE_SELECT_LIST);
            content.put("com.melralor.key", course != null ? course.getCourseId() : contentKey);
            if (course != null) {
                content.put("course", course);
            }
            content.put("class", MessageBBActivity.class);
            content.put("com.melralor.content", next);
            ReflectionMelralor.startActivity(getActivity(), ModulesModel.getInstance().getClass("participant", "activity"), content);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A message read or sent elsewhere may have changed the stored list.
        refreshList();
        // The last update shown in the activity is read under the same key. The cast requires the
        // host activity to be an ActivityMelralor.
        FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), (ActivityMelralor) getActivity());
    }
}
