/*
 * Shows the forum list for one course key. onCreateView reads the key and course from the
 * arguments, fills an adapter from the ForumModel cache and starts a ForumTask to fetch fresh
 * data. The adapter, empty-list view, swipe layout, activity, key and visibility flag are static
 * so that ForumTask can update this screen when its reply arrives; onPause clears isVisible and
 * onDestroyView nulls the views. Tapping a row opens DiscussionListFragment under a child key, and
 * a pull-to-refresh forces a new request.
 */
package com.melralor.es.ue.forum;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Forum;
import com.melralor.es.ue.forum.model.ForumModel;

import java.util.HashMap;
import java.util.List;

public class ForumListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "FORUM LIST";

    private List<Forum> mItems;
    /**
     * Static so ForumTask can clear and refill the list shown on screen; it is null after
     * onDestroyView.
     */
    public static ForumAdapter mAdapter;

    /**
     * True from onCreateView or onResume until onPause or onDestroyView; ForumTask checks it
     * together with key before it touches any of the static views.
     */
    public static boolean isVisible;

    private CourseVO course;

    public static ActivityMelralor activity;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Cache key for this list, read from the "com.melralor.key" argument. ForumTask compares it
     * with its own key, so a reply for another key never overwrites this screen.
     */
    public static String key;

    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        Bundle extras = getArguments();
        if (extras != null) {
            key = extras.getString("com.melralor.key");
            if (extras.containsKey("course")) {
                // getParameters reads courseIdLMS and courseData from this course for every
                // request.
                course = (CourseVO) getArguments().get("course");
            }
        }

        // The cast requires the host activity to be a ForumActivity.
        activity = (ForumActivity) getActivity();
        activity.setTitle(getString(R.string.forum_forum_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.forum_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.forum_list_empty_view);
        // Cached items are shown at once; the task started below replaces them when its reply
        // arrives.
        mItems = ForumModel.getInstance().getForumList(key);

        mAdapter = new ForumAdapter(getActivity(), mItems, course);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) view.findViewById(R.id.forum_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;

        // Not forced, so ForumTask only calls the server when isTimeToRefresh accepts the last
        // update time. If a request for this key is already running in this process, it just shows
        // the spinner again.
        executeTask(false);

        return view;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        // User fields come from the app's private preferences, named after the package; a missing
        // entry is put into the map as null.
        SharedPreferences settings = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", settings.getString("userId", null));
        params.put("userNC", settings.getString("userNC", null));
        params.put("userData", settings.getString("userData", null));
        params.put("roleId", settings.getString("profile", null));
        params.put("courseIdLMS", course.getCourseIdLMS());
        params.put("courseData", course.getCourseData());

        return params;
    }

    private void executeTask(boolean forceRefresh) {
        ForumTask task = new ForumTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.executeTask("ACTION_GET_FORUM_LIST", "forumGetForumList", getParameters());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Forum item = mItems.get(i);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle params = new Bundle();
        params.putSerializable("KEY_FORUM", item);
        // The child key nests the forum under this list, so each forum's discussions are cached
        // separately; for example, key "c1" and forum id "7" give "c1#7".
        params.putSerializable("com.melralor.key", key + "#" + item.getId());
        params.putSerializable("course", course);

        DiscussionListFragment fragment = new DiscussionListFragment();
        fragment.setArguments(params);

        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("DETAIL");
        transaction.commit();
        // Applies the replace at once instead of on a later main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the timestamp and the list size from the model, which a task may have updated
        // while this screen was paused.
        updateLastUpdate(ForumModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, ForumModel.getInstance().getForumList(key).size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisible = false;
        activity = null;
        mEmptyList = null;
        mSwipeRefreshLayout = null;
        // Released so the static fields hold no views of a destroyed screen; ForumTask skips its
        // screen updates once isVisible is false.
        mAdapter = null;
    }

}
