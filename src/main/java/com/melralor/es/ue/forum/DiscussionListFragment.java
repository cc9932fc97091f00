/*
 * Shows the discussions of one forum and routes to the screens reached from them. onCreateView
 * reads the cache key, course and forum from the arguments and fills the list from what ForumModel
 * holds under that key. It then starts a ForumTask with force-refresh off; a swipe, or onResume
 * after forceToRefresh was set, reruns the task with it on. Public static fields expose the
 * adapter, views, key and flags to code outside this class, and onDestroyView clears them only
 * while they still belong to this instance. A row tap, the description or the new-discussion menu
 * item replaces main_container with another fragment and pushes the change onto the back stack.
 */
package com.melralor.es.ue.forum;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Discussion;
import com.melralor.es.ue.forum.model.Forum;
import com.melralor.es.ue.forum.model.ForumModel;

import java.util.HashMap;
import java.util.List;

public class DiscussionListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    private Forum forum;
    /**
     * Static, like the other view references below, so only the most recently created instance is
     * reachable through them; onDestroyView resets them.
     */
    public static ActivityMelralor activity;
    public static boolean isVisible;
    /**
     * When set from elsewhere, the next onResume clears it and reruns the fetch with force-refresh
     * on.
     */
    public static boolean forceToRefresh;
    /**
     * Cache key of this forum's discussion list in ForumModel. It is read from the
     * "com.melralor.key" argument.
     */
    public static String key;

    public static DiscussionAdapter mAdapter;
    /**
     * ArrayAdapter keeps a reference to the list it is given, so this is the same list the adapter
     * shows; onItemClick indexes into it by row position.
     */
    private List<Discussion> mItems;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private CourseVO course;
    /**
     * onDestroyView compares this with the destroyed view's empty view to tell whether the static
     * fields still belong to this instance.
     */
    public static TextView mEmptyList = null;

    private static final String SCREEN_NAME = "FORUM DISCUSSION LIST";

    public DiscussionListFragment(){
    }

    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_discussion_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        Bundle bundle = getArguments();
        // Both course and forum must come in the arguments, since markRead and the header texts
        // below dereference them.
        if (bundle != null){
            key = bundle.getString("com.melralor.key");
            if (bundle.containsKey("course")){
                course = (CourseVO) getArguments().get("course");
            }
            if (bundle.containsKey(ForumConstants.KEY_FORUM)){
                forum = (Forum) getArguments().get(ForumConstants.KEY_FORUM);
            }
        }
        // Passes the "for" type with the forum and course ids, the same type and ids ForumAdapter
        // checks with isNotificationUnread to show its unread marker.
        NotificationCore.markRead("for", forum.getId(), course.getCourseId());
        // The cast ties this fragment to ForumActivity as its host; any other activity would throw
        // ClassCastException here.
        activity = (ForumActivity) getActivity();
        activity.setTitle(this.getString(R.string.forum_discussion_title));
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.discussion_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.discussion_list_empty_view);

        // mItems.size() is read right after, so ForumModel must return a list, not null, for this
        // key.
        mItems = ForumModel.getInstance().getDiscussionList(key);

        mAdapter = new DiscussionAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) view.findViewById(R.id.discussion_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        TextView courseName = (TextView) view.findViewById(R.id.course_name);
        TextView title = (TextView) view.findViewById(R.id.forum_name);
        TextView description = (TextView) view.findViewById(R.id.forum_description);

        courseName.setText(course.getCourseName());
        title.setText(forum.getTitle());
        description.setText(forum.getDescription());
        // Opens PostFullFragment for the forum description, passing the same key, forum and course
        // plus a screen name and title.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("com.melralor.key", DiscussionListFragment.key);
                bundle.putSerializable(ForumConstants.KEY_FORUM, forum);
                bundle.putSerializable("course", course);
                bundle.putString("SCREEN_NAME", "FORUM DESCRIPTION");
                bundle.putString("TITLE", getString(R.string.forum_forum_description_title));
                PostFullFragment fragment = new PostFullFragment();
                fragment.setArguments(bundle);
                transaction.replace(R.id.main_container, fragment);
                // The named entry lets Back return to this list.
                transaction.addToBackStack("DESCRIPTION");
                transaction.commit();
                // Runs the committed transaction at once instead of on the main thread's next
                // pass.
                fragmentManager.executePendingTransactions();
            }
        });

        setHasOptionsMenu(true);
        isVisible = true;
        // Starts the first fetch with force-refresh off; onRefresh calls the same method with
        // true.
        executeTask(false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum, menu);
        // The shared forum menu also has a send item that DiscussionNewFragment acts on; here it
        // is dropped and only menu_discussion_new is handled.
        menu.removeItem(R.id.menu_discussion_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_discussion_new){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ForumConstants.KEY_FORUM, forum);
            bundle.putSerializable("course", course);
            // A String is Serializable, so the receiving fragment can still read this back with
            // getString.
            bundle.putSerializable("com.melralor.key", key);
            DiscussionNewFragment fragment = new DiscussionNewFragment();
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
        // The superclass result is returned even after the new-discussion item is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Collects the request parameters for the discussion list: user values from SharedPreferences,
     * where a missing entry becomes a null value, plus the course's LMS id and data and the forum
     * id.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> hashMap = new HashMap<>();
        // Mode 0 is Context.MODE_PRIVATE; the preferences file is named after the package.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        hashMap.put("userId", sharedPreferences.getString("userId", null));
        hashMap.put("userNC", sharedPreferences.getString("userNC", null));
        hashMap.put("roleId", sharedPreferences.getString("profile", null));
        hashMap.put("userToken", sharedPreferences.getString("userToken", null));
        hashMap.put("userData", sharedPreferences.getString("userData", null));
        hashMap.put("courseIdLMS", course.getCourseIdLMS());
        hashMap.put("courseData", course.getCourseData());
        hashMap.put("forumId", forum.getId());
        return hashMap;
    }

    /**
     * Each call builds a new ForumTask for key with the given force-refresh flag and the
     * discussion-list action and service name from ForumConstants.
     */
    private void executeTask(boolean shouldRefresh){
        ForumTask forumTask = new ForumTask(getActivity(), key);
        forumTask.setForceRefresh(shouldRefresh);
        forumTask.executeTask(ForumConstants.ACTION_GET_DISCUSSION_LIST, ForumConstants.GET_DISCUSSION_LIST, getParameters());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches mItems because the adapter wraps this same list and the ListView
        // has no header rows.
        Discussion discussion = mItems.get(position);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The post list is cached under the forum key extended with the discussion id
        bundle.putString("com.melralor.key", key+"#"+discussion.getId());
        bundle.putSerializable(ForumConstants.KEY_FORUM, forum);
        bundle.putSerializable(ForumConstants.KEY_DISCUSSION, discussion);
        bundle.putSerializable("course", course);
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("DETAIL");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the task starts, so one setting triggers one forced fetch.
        if (forceToRefresh){
            forceToRefresh = false;
            executeTask(true);
        }
        // The list is read again from ForumModel rather than from mItems, so the empty view
        // follows what the model now holds under key.
        java.util.Date lastUpdate = ForumModel.getInstance().getLastUpdate(key);
        updateLastUpdate(lastUpdate, activity);
        List<Discussion> discussionList = ForumModel.getInstance().getDiscussionList(key);
        setVisibilityEmptyList(mEmptyList, discussionList.size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Another instance of this fragment may have overwritten the static fields since; they are
        // cleared only while mEmptyList still points at this view's empty view, so a newer
        // instance keeps its references.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.discussion_list_empty_view)) {
            isVisible = false;
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}
