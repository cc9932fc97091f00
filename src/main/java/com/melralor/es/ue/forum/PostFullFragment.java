/*
 * Shows the full title and description of either a forum or a discussion, with its course name, in
 * a read-only screen whose description text scrolls. All state comes from the fragment arguments,
 * which PostListFragment fills when the user taps the more-description area. The screen name and
 * toolbar title are also read from those arguments. When both a forum and a discussion are passed,
 * the forum's text is shown.
 */
package com.melralor.es.ue.forum;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Discussion;
import com.melralor.es.ue.forum.model.Forum;

/*******************************************************************************
 * Class with the forum's description option
 ******************************************************************************/
public class PostFullFragment extends FragmentMelralor {

    /**
     * Model's key associated to this screen
     */
    private String               key;

    /**
     * Associated Course
     */
    private CourseVO             course;

    /**
     * Associated Forum
     */
    private Forum                forum;

    /**
     * Associated Discussion
     */
    private Discussion           discussion;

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
        View view = inflater.inflate(R.layout.forum_post_full, container, false);
        // The deprecated single-argument getColor call is what the deprecation suppression on this
        // method covers.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Stays empty when no arguments arrive, so the toolbar title is then cleared.
        String title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.key = bundle.getString("com.melralor.key");
            // Course, forum and discussion are each optional in the bundle; a missing one leaves
            // its field null.
            if (bundle.containsKey("course")) {
                this.course = (CourseVO) getArguments().get("course");
            }
            if (bundle.containsKey("KEY_FORUM")) {
                this.forum = (Forum) getArguments().get("KEY_FORUM");
            }
            if (bundle.containsKey("KEY_DISCUSSION")) {
                this.discussion = (Discussion) getArguments().get("KEY_DISCUSSION");
            }
            // SCREEN_NAME and TITLE are read without a presence check, so any caller must supply
            // both, as PostListFragment does.
            this.screenName = getArguments().get("SCREEN_NAME").toString();
            title = getArguments().get("TITLE").toString();
        }

        // The cast requires the host activity to be a ForumActivity.
        ForumActivity activity = (ForumActivity) getActivity();
        activity.setTitle(title);
        activity.setSubtitle(null);

        TextView name = (TextView) view.findViewById(R.id.course_name);
        TextView title_item = (TextView) view.findViewById(R.id.forum_name);
        TextView description_item = (TextView) view.findViewById(R.id.forum_description);
        // Lets a long description scroll inside its own TextView instead of growing the layout.
        description_item.setMovementMethod(new ScrollingMovementMethod());

        // The course argument is required here, since it is dereferenced without a check.
        name.setText(this.course.getCourseName());

        // PostListFragment passes only a discussion, so that call takes the else branch; with
        // neither present, both TextViews keep their layout text.
        if (this.forum != null) {
            title_item.setText(this.forum.getTitle());
            description_item.setText(this.forum.getDescription());
        }
        else if (this.discussion != null) {
            title_item.setText(this.discussion.getTitle());
            description_item.setText(this.discussion.getDescription());
        }

        return view;
    }
}
