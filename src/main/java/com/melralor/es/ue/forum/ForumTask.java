/*
 * Sends the forum server calls and applies their replies. executeTask decides whether a request
 * goes out. The mashup callbacks parse the forumsResponse object and store lists in ForumModel;
 * when the matching screen is visible with the same key, they also refill its adapter through that
 * screen's static fields. For list loads, the per-key refresh flag in ForumModel and
 * IN_FLIGHT_KEYS together stop a second request for a key that is already loading. Each reply,
 * server error or network error hides the spinner and clears that flag.
 */
package com.melralor.es.ue.forum;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.forum.model.Discussion;
import com.melralor.es.ue.forum.model.Forum;
import com.melralor.es.ue.forum.model.ForumModel;
import com.melralor.es.ue.forum.model.Post;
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

public class ForumTask extends MelralorTask {

    /**
     * Cache key in ForumModel; it is also matched against the static key of the visible list
     * screen.
     */
    private String key;
    /**
     * Saved by executeTask so the callbacks and showSwipeRefresh know which reply format and which
     * screen apply.
     */
    private String action;
    /**
     * When true, the list is fetched whatever its last update time, and errors are shown.
     */
    private boolean forceRefresh;
    private FragmentMelralor fragment;
    // Keys with a request started by this process. A stored flag without a matching entry here
    // was left by an earlier process and is not treated as in flight.
    private static final Set<String> IN_FLIGHT_KEYS = new HashSet<>();

    public ForumTask(Context context, String key) {
        this(context, key, null);
    }

    public ForumTask(Context context, ProgressDialog dialog) {
        this(context, null, dialog);
    }

    public ForumTask(Context context, String key, ProgressDialog dialog) {
        super(context);
        this.key = key;
        // dialog is an inherited field and may be null.
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String action, String method, HashMap<String, Object> params) {
        this.action = action;
        // Errors are shown only for forced refreshes here; the create and reply cases turn them on
        // below.
        showError = forceRefresh;
        forceToResponse = true;

        switch (action) {
            case "ACTION_GET_FORUM_LIST":
            case "ACTION_GET_DISCUSSION_LIST":
            case "ACTION_GET_POST_LIST":
                Date lastUpdate = ForumModel.getInstance().getLastUpdate(key);
                // A request for this key is already running in this process, so no second call is
                // made and the spinner is only shown again. This branch comes first, so it wins
                // even over forceRefresh.
                if (ForumModel.getInstance().isRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(method, params)) {
                        showSwipeRefresh(true);
                        // Marks the key in memory and in ForumModel until one of the callbacks
                        // clears it.
                        setIsRefresh(true);
                    } else {
                        // callMashup returned false, so the spinner is hidden here and the key is
                        // not marked.
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "ACTION_CREATE_DISCUSSION":
            case "ACTION_REPLY_MESSAGE":
                showError = true;
                // Only these actions report success through the return value; list actions return
                // false even when a request was sent.
                if (callMashup(method, params)) return true;
                break;
            default:
                showSwipeRefresh(false);
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // The local response shadows the inherited this.response read below. Because it starts
        // empty and status starts as "ERR", a reply without forumsResponse or status falls to the
        // defaultError toast. For example, a reply whose forumsResponse lacks status keeps "ERR"
        // and shows defaultError.
        JSONObject response = new JSONObject();
        String status = "ERR";
        String message;

        switch (action) {
            case "ACTION_GET_FORUM_LIST":
                try {
                    response = this.response.getJSONObject("forumsResponse");
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    List<Forum> items = getForumList(JsonParser
                            .getJSONArray(response.toString(), "list"));

                    // Stored in the model whether or not a screen shows this key, so a later
                    // onCreateView or onResume reads it.
                    ForumModel.getInstance().setForumList(key, items);

                    // Only the visible list for this exact key is refilled; a reply for any other
                    // key only updates the cache.
                    if (ForumListFragment.key.equals(key) && ForumListFragment.isVisible) {
                        ForumListFragment.mAdapter.clear();
                        for (Forum forum : items) {
                            ForumListFragment.mAdapter.add(forum);
                        }
                        FragmentMelralor.setVisibilityEmptyList(ForumListFragment.mEmptyList, items.size());
                        FragmentMelralor.updateLastUpdate(ForumModel.getInstance().getLastUpdate(key),
                                ForumListFragment.activity);
                    }
                } else if ("NOK".equals(status)) {
                    // Shows the server's message when it has one, defaultError otherwise.
                    message = JsonParser.getString(response, "message",
                            getContext().getString(R.string.defaultError));
                    showToast(message);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "ACTION_GET_DISCUSSION_LIST":
                try {
                    response = this.response.getJSONObject("forumsResponse");
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    List<Discussion> items = getDiscussionList(JsonParser
                            .getJSONArray(response.toString(), "list"));

                    // Same flow as the forum list, aimed at the discussion screen and its key.
                    ForumModel.getInstance().setDiscussionList(key, items);

                    if (DiscussionListFragment.key.equals(key) && DiscussionListFragment.isVisible) {
                        DiscussionListFragment.mAdapter.clear();
                        for (Discussion discussion : items) {
                            DiscussionListFragment.mAdapter.add(discussion);
                        }
                        FragmentMelralor.setVisibilityEmptyList(DiscussionListFragment.mEmptyList, items.size());
                        FragmentMelralor.updateLastUpdate(ForumModel.getInstance().getLastUpdate(key),
                                DiscussionListFragment.activity);
                    }
                } else if ("NOK".equals(status)) {
                    message = JsonParser.getString(response, "message",
                            getContext().getString(R.string.defaultError));
                    showToast(message);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "ACTION_GET_POST_LIST":
                try {
                    response = this.response.getJSONObject("forumsResponse");
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {
                    List<Post> posts = getPostList(JsonParser
                            .getJSONArray(response.toString(), "list"));
                    // The "detail" object is cached with the posts; each of its ten fields is
                    // copied as a string, with "" as the fallback.
                    JSONObject post = JsonParser.getJSONObject(response.toString(), "detail");
                    HashMap<String, String> detail = new HashMap<>();
                    detail.put("date", JsonParser.getString(post, "date", ""));
                    detail.put("file", JsonParser.getString(post, "file", ""));
                    detail.put("unread", JsonParser.getString(post, "unread", ""));
                    detail.put("creatorName", JsonParser.getString(post, "creatorName", ""));
                    detail.put("creatorId", JsonParser.getString(post, "creatorId", ""));
                    detail.put("description", JsonParser.getString(post, "description", ""));
                    detail.put("id", JsonParser.getString(post, "id", ""));
                    detail.put("type", JsonParser.getString(post, "type", ""));
                    detail.put("title", JsonParser.getString(post, "title", ""));
                    detail.put("parentId", JsonParser.getString(post, "parentId", ""));

                    ForumModel.getInstance().setPostList(key, posts, detail);

                    // Only the post screen showing this key is refilled.
                    if (PostListFragment.key.equals(key) && PostListFragment.isVisible) {
                        PostListFragment.mAdapter.clear();
                        for (Post p : posts) {
                            PostListFragment.mAdapter.add(p);
                        }
                        PostListFragment.mList.setSelection(posts.size());
                        FragmentMelralor.setVisibilityEmptyList(PostListFragment.mEmptyList, posts.size());
                        FragmentMelralor.updateLastUpdate(ForumModel.getInstance().getLastUpdate(key),
                                PostListFragment.activity);
                    }
                } else if ("NOK".equals(status)) {
                    message = JsonParser.getString(response, "message",
                            getContext().getString(R.string.defaultError));
                    showToast(message);
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case "ACTION_CREATE_DISCUSSION":
                try {
                    response = this.response.getJSONObject("forumsResponse");
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    case "OK":
                        DiscussionListFragment.forceToRefresh = true;
                        // On success with the form still visible, the back stack is popped at once
                        // to leave it; otherwise the result is left in
                        // DiscussionNewFragment.isCreated. The pop goes through the fragment given
                        // to setFragment.
                        if (DiscussionNewFragment.isVisible) {
                            fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } else
                            DiscussionNewFragment.isCreated = "COURSE";
                        break;
                    case "NOK":
                        message = JsonParser.getString(response, "message",
                                getContext().getString(R.string.defaultError));
                        showToast(message);
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
            case "ACTION_REPLY_MESSAGE":
                try {
                    response = this.response.getJSONObject("forumsResponse");
                    status = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (status) {
                    case "OK":
                        if (PostNewActivity.isVisible) {
                            ((PostNewActivity) getContext()).performanceBack();
                        } else
                            PostNewActivity.isCreated = "COURSE";
                        break;
                    case "NOK":
                        message = JsonParser.getString(response, "message",
                                getContext().getString(R.string.defaultError));
                        showToast(message);
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
        }

        // Runs after every action's reply, so neither the spinner nor the refresh flag stays set
        // once a reply has arrived.
        showSwipeRefresh(false);
        setIsRefresh(false);
        // Saves the lists stored above; setIsRefresh has already persisted the cleared flag.
        ForumModel.getInstance().persistData();
    }

    @Override
    public void mashupFinishedWithError(Object errorCode) throws MelralorException {
        super.mashupFinishedWithError(errorCode);
        showSwipeRefresh(false);
        // Without clearing the flag, executeTask would keep treating this key as loading and would
        // skip every later request for it, even a forced one.
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object errorCode) throws MelralorException {
        super.mashupNetworkError(errorCode);
        showSwipeRefresh(false);
        // Same cleanup as for a server error, for the same reason.
        setIsRefresh(false);
    }

    // *******************************************************************************************
    // AUXILIAR METHODS
    // *******************************************************************************************

    private List<Forum> getForumList(JSONArray jsonArray) {
        // Builds one Forum per array index. Text fields fall back to "" and counts to 0 through
        // JsonParser's third argument. An element that cannot be read as an object leaves itemJSON
        // null, and that null is still passed to JsonParser.
        List<Forum> forums = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Forum item = new Forum();
            JSONObject itemJSON = null;
            try {
                itemJSON = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            item.setId(JsonParser
                    .getString(itemJSON, "id", ""));
            item.setDate(JsonParser.getString(itemJSON, "date", ""));
            item.setCreatorUserName(JsonParser.getString(itemJSON, "creatorName", ""));
            item.setDescription(JsonParser.getString(itemJSON, "description", ""));
            item.setTitle(JsonParser.getString(itemJSON, "title", ""));
            item.setUnreadDiscussions(JsonParser.getInt(itemJSON, "unreadDiscussions", 0));
            item.setTotalDiscussions(JsonParser.getInt(itemJSON, "totalDiscussions", 0));
            item.setTotalParticipants(JsonParser.getInt(itemJSON, "totalParticipants", 0));

            forums.add(item);
        }

        return forums;
    }

    private List<Discussion> getDiscussionList(JSONArray jsonArray) {
        // Same mapping for discussions, adding responses, filename and a default userImage address
        // for when that field is absent.
        List<Discussion> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Discussion discussion = new Discussion();
            JSONObject discussionJSON = null;
            try {
                discussionJSON = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            discussion.setId(JsonParser
                    .getString(discussionJSON, "id", ""));
            discussion.setDate(JsonParser.getString(discussionJSON, "date", ""));
            discussion.setCreatorUserName(JsonParser.getString(discussionJSON, "creatorName", ""));
            discussion.setDescription(JsonParser.getString(discussionJSON, "description", ""));
            discussion.setTitle(JsonParser.getString(discussionJSON, "title", ""));
            discussion.setResponses(JsonParser.getInt(discussionJSON, "responses", 0));
            discussion.setFilename(JsonParser.getString(discussionJSON, "filename", ""));
            discussion.setUserImage(JsonParser.getString(discussionJSON, "userImage",
                    "http://www.appmaker.example/noimage"));

            items.add(discussion);
        }

        return items;
    }

    private List<Post> getPostList(JSONArray jsonArray) {
        // Maps each entry to a Post, including parentId, type and the unread and responses counts,
        // with the same fallbacks as the other parsers.
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Post item = new Post();
            JSONObject discussionJSON = null;
            try {
                discussionJSON = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            item.setId(JsonParser
                    .getString(discussionJSON, "id", ""));
            item.setDate(JsonParser.getString(discussionJSON, "date", ""));
            item.setTitle(JsonParser.getString(discussionJSON, "title", ""));
            item.setDescription(JsonParser.getString(discussionJSON, "description", ""));
            item.setParentId(JsonParser.getString(discussionJSON, "parentId", ""));
            item.setType(JsonParser.getString(discussionJSON, "type", ""));
            item.setFilename(JsonParser.getString(discussionJSON, "filename", ""));
            item.setCreatorUserName(JsonParser.getString(discussionJSON, "creatorName", ""));
            item.setUnread(JsonParser.getInt(discussionJSON, "unread", 0));
            item.setResponses(JsonParser.getInt(discussionJSON, "responses", 0));
            item.setUserImage(JsonParser.getString(discussionJSON, "userImage",
                    "http://www.appmaker.example/noimage"));

            posts.add(item);
        }

        return posts;
    }

    private void showSwipeRefresh(boolean show) {
        // Touches a spinner only when the screen for the current action is visible and shows this
        // task's key; the create, reply and unknown actions have no case here, so nothing changes
        // for them.
        switch (action) {
            case "ACTION_GET_FORUM_LIST":
                if (ForumListFragment.isVisible && ForumListFragment.key.equals(key)) {
                    ForumListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "ACTION_GET_DISCUSSION_LIST":
                if (DiscussionListFragment.isVisible && DiscussionListFragment.key.equals(key)) {
                    DiscussionListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
            case "ACTION_GET_POST_LIST":
                if (PostListFragment.isVisible && PostListFragment.key.equals(key)) {
                    PostListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
                break;
        }
    }

    private void setIsRefresh(boolean refresh) {
        // Keeps IN_FLIGHT_KEYS and the persisted ForumModel flag in step, because executeTask
        // needs both before it treats a key as loading.
        if (refresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        ForumModel.getInstance().setIsRefresh(key, refresh);
        ForumModel.getInstance().persistData();
    }

    /**
     * Must be set before executeTask, which reads it to decide both whether a fresh list is
     * fetched and whether errors are shown.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Used by the ACTION_CREATE_DISCUSSION success branch, which pops this fragment's activity
     * back stack while the form is visible.
     */
    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }
}
