/*
 * Shows one discussion's header (title, description, author avatar and an optional attachment
 * icon) above the list of its posts. From there the user can reply, open a post's own thread, view
 * the full description or open the attachment. Posts come from the ForumModel singleton under the
 * model key argument. onCreateView first shows the cached list and then starts a ForumTask to
 * reload it. Swipe-to-refresh and a reply result start further reloads with forced refresh. The
 * list widgets, adapter, host activity and isVisible flag are static, so every instance shares
 * them, and onDestroyView clears them only while they still belong to the view being destroyed.
 */
package com.melralor.es.ue.forum;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Discussion;
import com.melralor.es.ue.forum.model.Forum;
import com.melralor.es.ue.forum.model.ForumModel;
import com.melralor.es.ue.forum.model.Post;

import java.util.HashMap;
import java.util.List;

/*******************************************************************************
 * Class with the discussion's posts and the new comment option if this is available
 ******************************************************************************/
public class PostListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
                                                        OnPostItemClickListener{

    /**
     * Screen Name
     */
    private final static String       SCREEN_NAME = "FORUM POST LIST";
    /**
     * Model's key associated to the PostListFragment
     */
    public static String key;

    /**
     * List associated to the posts
     */
    public static ListView            mList;

    /**
     * Adapter associated to this view
     */
    public static PostAdapter         mAdapter;

    /**
     * SwipeRefreshLayout associated to this view
     */
    public static SwipeRefreshLayout  mSwipeRefreshLayout;

    /**
     * Empty View associated to this view
     */
    public static TextView            mEmptyList;

    /**
     * Host activity of the most recently created list view. onResume uses it to show the
     * last-update time, and it is null after that view is destroyed.
     */
    public static ActivityMelralor      activity;

    /**
     * Set true on create, resume and activity result, and false on pause and on the destroy of the
     * view that owns the static fields; all instances share it.
     */
    public static boolean isVisible;


    /**
     * Items associated to this list
     */
    private List<Post>                mItems;

    /**
     * Extra values the model holds for this key, read together with the post list.
     */
    private HashMap<String, Object> extra;

    /**
     * Associated Forum
     */
    private Forum                     forumVO;

    /**
     * Associated Discussion
     */
    private Discussion discussionVO;

    /**
     * Taken from the arguments; its LMS id and course data go into every request, and it is
     * forwarded to each child screen.
     */
    private CourseVO course;

    /***************************************************************************
     * Create UI for this screen
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_post_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        this.screenName = SCREEN_NAME;

        // The bundle must carry course, forum and discussion, because the header code and
        // getParameters dereference them without checks.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // key is static, so each new instance overwrites the shared value; after loadPost it
            // holds the nested key until a popped-back fragment re-reads its own argument.
            this.key = bundle.getString("com.melralor.key");
            this.course = (CourseVO) getArguments().get("course");
            this.forumVO = (Forum) getArguments().get("KEY_FORUM");
            this.discussionVO = (Discussion) getArguments().get("KEY_DISCUSSION");
        }

        // The cast requires the host activity to be a ForumActivity.
        activity = (ForumActivity) getActivity();
        activity.setTitle(getString(R.string.forum_post_title));

        // The style helper wires swipe-to-refresh on post_container to this fragment's onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.post_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.post_list_empty_view);

        TextView title = (TextView) view.findViewById(R.id.post_discussion_title);
        TextView description = (TextView) view.findViewById(R.id.post_discussion_description);
        TextView user_name = (TextView) view.findViewById(R.id.post_user_name);
        ImageView user_image = (ImageView) view.findViewById(R.id.post_user_image);
        // Glide loads the creator's avatar off the main thread and shows a placeholder image,
        // looked up by name, until it arrives.
        Glide.with(this).load(this.discussionVO.getUserImage()).placeholder(
                StyleMelralor.getImage(getActivity(), "user_img_placeholder")).into(user_image);
        ImageView image = (ImageView) view.findViewById(R.id.post_file_image);
        ImageView reply = (ImageView) view.findViewById(R.id.post_reply_image);
        LinearLayout moreDescriptions = (LinearLayout)view.findViewById(R.id.forum_more_description);

        // An empty filename means there is no attachment, so the icon is hidden; otherwise a tap
        // passes the filename to downloadFile, which treats it as a URI.
        if (this.discussionVO.getFilename().isEmpty()) {
            image.setVisibility(View.GONE);
        }
        else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(discussionVO.getFilename());
                }
            });
        }

        title.setText(this.discussionVO.getTitle());
        description.setText(this.discussionVO.getDescription());
        user_name.setText(this.discussionVO.getCreatorUserName());

        // A reply to the discussion itself passes false, so PostNewActivity returns no discussion
        // and onActivityResult only reloads this list.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPost(discussionVO,false);
            }
        });

        // Opens PostFullFragment with the discussion but no forum, so it shows the discussion's
        // title and description under the description screen title.
        moreDescriptions.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("com.melralor.key", key);
                bundle.putSerializable("KEY_DISCUSSION",discussionVO);
                bundle.putSerializable("course", course);
                bundle.putString("SCREEN_NAME", "FORUM POST DESCRIPTION");
                bundle.putString("TITLE", getString(R.string.forum_post_description_title));
                android.support.v4.app.Fragment mFragment = new PostFullFragment();
                mFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, mFragment);
                fragmentTransaction.addToBackStack("DESCRIPTION");
                fragmentTransaction.commit();
                // Runs the replace at once instead of on a later main-loop pass.
                fragmentManager.executePendingTransactions();
            }
        });

        /* List loading */
        mItems = ForumModel.getInstance().getPostList(key);
        extra = ForumModel.getInstance().getExtraMap(key);
        // The adapter shows the cached posts, with this fragment as the listener for loadPost,
        // replyPost and downloadFile.
        mAdapter = new PostAdapter(getActivity(), mItems, this);
        // Reflects the cached count before any reload, so an empty cache shows the empty view at
        // first.
        setVisibilityEmptyList(mEmptyList, mItems.size());
        mList = (ListView) view.findViewById(R.id.post_list_view);
        mList.setAdapter(mAdapter);
        // Selecting the position equal to the row count asks the list to show its end, so the last
        // post is in view.
        mList.setSelection(mList.getCount());

        // The load started below passes the model's own force-refresh flag for this key, so a flag
        // set earlier by onActivityResult or PostNewActivity applies to this first load.
        isVisible = true;

        /* Load the post list */
        executeTask(ForumModel.getInstance().forceRefresh(key));

        return view;
    }

    /***************************************************************************
     * Execute command to forceRefresh Data
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#
     * onRefresh()
     */
    @Override
    public void onRefresh() {
        // A user swipe always forces a reload.
        executeTask(true);
    }

    /***************************************************************************
     * Build the request parameters
     **************************************************************************/
    private HashMap<String, Object> getParameters()
    {
        // User values come from the app's private preferences file named after the package. Absent
        // entries go into the map as null, and roleId is read from the profile entry.
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sp.getString("userId", null));
        parameters.put("userNC", sp.getString("userNC", null));
        parameters.put("roleId", sp.getString("profile", null));
        parameters.put("userToken", sp.getString("userToken", null));
        parameters.put("userData", sp.getString("userData", null));
        // Course, forum and discussion ids choose which post list the request fetches.
        parameters.put("courseIdLMS", this.course.getCourseIdLMS());
        parameters.put("courseData", this.course.getCourseData());
        parameters.put("forumId", this.forumVO.getId());
        parameters.put("discussionId", this.discussionVO.getId());

        return parameters;
    }

    /***************************************************************************
     * Execute the command to load the post list
     **************************************************************************/
    private void executeTask(boolean forceRefresh) {
        // Each load builds a new ForumTask for this key; the action and service names select the
        // post-list request.
        ForumTask task = new ForumTask(getActivity(), key);
        task.setForceRefresh(forceRefresh);
        task.executeTask("ACTION_GET_POST_LIST", "forumGetPostList", getParameters());
    }


    /***************************************************************************
     * Update the last update and the empty view
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the model on each resume, so the last-update time and the empty view match the
        // current list rather than the one seen at creation.
        updateLastUpdate(ForumModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, ForumModel.getInstance().getPostList(key).size());

        isVisible = true;
    }

    /***************************************************************************
     * Mark this screen as not visible
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Static fields are cleared only if the empty view they hold is the one inside this
        // fragment's view. When a newer PostListFragment has already replaced them, destroying the
        // older view leaves them in place.
        if (getView() != null && mEmptyList == getView().findViewById(R.id.post_list_empty_view)) {
            isVisible = false;
            activity = null;
            mList = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }


    @Override
    public void loadPost(Discussion item) {
        // Opens a nested post list for item under the key made of this key, '#' and the item id
        // (key F1 and id 42 give F1#42). The forum and course carry over, and the back-stack entry
        // is named POST# plus the id.
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("com.melralor.key",this.key + "#" + item.getId());
        bundle.putSerializable("KEY_FORUM", this.forumVO);
        bundle.putSerializable("KEY_DISCUSSION", item);
        bundle.putSerializable("course", this.course);

        android.support.v4.app.Fragment mFragment = new PostListFragment();
        mFragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, mFragment);
        fragmentTransaction.addToBackStack("POST#"+item.getId());
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void replyPost(Discussion item, boolean loadPost) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DISCUSSION",this.discussionVO);
        bundle.putSerializable("course", this.course);
        // The second put of KEY_DISCUSSION replaces the first, so the discussion sent to
        // PostNewActivity is item.
        bundle.putSerializable("KEY_DISCUSSION", item);
        bundle.putSerializable("KEY_FORUM", this.forumVO);
        bundle.putString("com.melralor.key", this.key);
        // Tells PostNewActivity whether to return item, so that this screen then opens it with
        // loadPost.
        bundle.putBoolean("LOAD_POST", loadPost);
        Intent mIntent = new Intent(getActivity(), PostNewActivity.class);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 200);
    }

    @Override
    public void downloadFile(String filename) {
        // The filename is parsed as a URI and handed to whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(filename));
        startActivity(browserIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible = true;
        // PostNewActivity finishes with result code 200, the same as the request code replyPost
        // uses, so only that result passes. A cancelled activity returns RESULT_CANCELED (0),
        // which does not match 200.
        if (requestCode == resultCode) {
            // If a discussion came back, this list's key is flagged for refresh and the
            // discussion's own thread is opened. Otherwise this list reloads in place.
            if (data.getExtras() != null && data.getExtras().containsKey("KEY_DISCUSSION")) {
                Discussion item = (Discussion) data.getExtras().get("KEY_DISCUSSION");

                if (item != null) {
                    ForumModel.getInstance().setForceRefresh(key, true);

                    loadPost(item);
                }

            } else {
                executeTask(true);
            }
        }
    }
}
