/*
 * Lets the user write a reply to a discussion. It shows the discussion's author and title,
 * pre-fills a reply title, and when the send menu item is chosen, posts the title and message
 * through a ForumTask that is given a progress dialog. The launch extras must supply course,
 * discussion, forum and model key. Completion is read from the static isCreated string on resume:
 * when it holds COURSE, performanceBack flags the thread's model entry for refresh, returns result
 * 200 (with the discussion when LOAD_POST was true) and finishes.
 */
package com.melralor.es.ue.forum;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Discussion;
import com.melralor.es.ue.forum.model.Forum;
import com.melralor.es.ue.forum.model.ForumModel;

import java.util.HashMap;

/*******************************************************************************
 * Class with the forum's reply option
 ******************************************************************************/
public class PostNewActivity extends ActivityMelralor {

    /**
     * Stored in screenName, which the parent activity class declares.
     */
    private final static String SCREEN_NAME = "FORUM POST REPLY";
    /**
     * Model's key associated to this screen
     */
    private String              key;
    /**
     * Associated Course
     */
    private CourseVO            courseSelected;

    /**
     * One builder serves every alert; OK and non-cancelable are set once in onCreate, and
     * showAlert only changes the message.
     */
    private AlertDialog.Builder alert;
    /**
     * True between onResume and onPause; all instances share it.
     */
    public static boolean       isVisible;
    /**
     * Shared by all instances. onResume finishes this screen when it equals COURSE, and
     * performanceBack resets it to empty so that the next reply screen does not close at once.
     */
    public static String        isCreated = "";
    private EditText            mMessage;
    private EditText            mNewTitle;
    private ProgressDialog      mProgressDialog;
    /**
     * Associated Forum
     */
    private Forum               forum;
    /**
     * Associated Discussion
     */
    private Discussion          discussion;
    /**
     * Stays false unless the LOAD_POST extra is present and true.
     */
    private boolean loadPost;

    /***************************************************************************
     * Create UI for this screen
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_post_new);

        this.screenName = SCREEN_NAME;

        setTitle(getString(R.string.forum_post_new_title));
        setSubtitle(null);

        /* Get container */
        Bundle extras = getIntent().getExtras();
        // course, KEY_DISCUSSION, KEY_FORUM and com.melralor.key must all be present. They are
        // dereferenced without checks.
        this.courseSelected = (CourseVO) extras.get("course");
        this.discussion = (Discussion) extras.get("KEY_DISCUSSION");
        this.forum = (Forum) extras.get("KEY_FORUM");
        this.key = extras.get("com.melralor.key").toString();

        if (extras.containsKey("LOAD_POST")) {
            this.loadPost = extras.getBoolean("LOAD_POST");
        }

        TextView author = (TextView) findViewById(R.id.post_reply_author);
        TextView title = (TextView) findViewById(R.id.post_reply_title);
        author.setText(discussion.getCreatorUserName());
        title.setText(discussion.getTitle());

        mMessage = (EditText) findViewById(R.id.post_new_message);
        mNewTitle = (EditText) findViewById(R.id.post_new_title);

        // The check is case-sensitive. "Exams" becomes "RE: Exams", while "RE: Exams" is kept as
        // it is rather than becoming "RE: RE: Exams".
        if (!discussion.getTitle().startsWith("RE:")) {
            mNewTitle.setText("RE: " + discussion.getTitle());
        } else {
            mNewTitle.setText(discussion.getTitle());
        }

        String ok = getString(R.string.ok);
        String sending = getString(R.string.sending);

        /* Setting dialog progress */
        mProgressDialog = new ProgressDialog(this);
        // Indeterminate and non-cancelable, so the user cannot dismiss it while it is showing.
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        /* Creating alert Dialog */
        this.alert = new AlertDialog.Builder(this);
        // A null listener makes OK simply dismiss the dialog; non-cancelable means Back does not
        // close it.
        this.alert.setPositiveButton(ok, null);
        this.alert.setCancelable(false);
    }

    /***************************************************************************
     * onCreateOptionsMenu method
     **************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum, menu);
        // The shared forum menu is reused without its new-discussion item.
        menu.removeItem(R.id.menu_discussion_new);
        return super.onCreateOptionsMenu(menu);
    }

    /***************************************************************************
     * onOptionsItemSelected method
     **************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_discussion_send:
            // Keeps the soft keyboard hidden before the request starts.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            createPost();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /***************************************************************************
     * Executes the task for create new post
     **************************************************************************/
    private void createPost() {
        // The title is trimmed but the message is not, so a title of only spaces fails the check
        // while a message of only spaces passes. For example, title "  " with message "hi" shows
        // the empty-field alert.
        String newTitle = mNewTitle.getText().toString().trim();
        String newMessage = mMessage.getText().toString();

        if (newTitle.length() > 0 && newMessage.length() > 0) {
            HashMap<String, Object> parameters = getParameters();
            parameters.put("content", newMessage);
            parameters.put("title", newTitle);
            // The reply is attached to the discussion's id as its parent message.
            parameters.put("messageId", discussion.getId());
            parameters.put("forumId", forum.getId());

            // This task is given the progress dialog instead of a model key.
            ForumTask task = new ForumTask(this, mProgressDialog);
            task.executeTask("ACTION_REPLY_MESSAGE",
                    "forumReplyMessage", parameters);

        } else {
            showAlert(getString(R.string.ann_error_empty_both));
        }
    }

    /***************************************************************************
     * Show the alert Dialog
     **************************************************************************/
    public void showAlert(String message) {
        // Each show builds a new dialog from the builder with the latest message.
        this.alert.setMessage(message);
        this.alert.show();
    }

    private HashMap<String, Object> getParameters()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        /* Get user values */
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sp.getString("userId", null));
        parameters.put("userNC", sp.getString("userNC", null));
        parameters.put("roleId", sp.getString("profile", null));
        parameters.put("userToken", sp.getString("userToken", null));
        // userData falls back to a fixed default string when absent, while the other entries fall
        // back to null.
        parameters.put("userData", sp.getString("userData", "minidash"));
        parameters.put("courseIdLMS", this.courseSelected.getCourseIdLMS());
        parameters.put("courseData", this.courseSelected.getCourseData());

        return parameters;
    }

    /***************************************************************************
     * Update the current view and the current model
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;

        // The check runs on every resume, including the first one after onCreate.
        if (PostNewActivity.isCreated.equals("COURSE")) {
            performanceBack();
        }

    }

    public void performanceBack() {
        // Cleared first, so one COURSE value finishes only one reply screen.
        PostNewActivity.isCreated = "";

        // Builds the thread key the same way PostListFragment.loadPost does (key F1 and discussion
        // 42 give F1#42), so the nested list reloads when it is next shown.
        ForumModel.getInstance().setForceRefresh(this.key+"#"+this.discussion.getId(),true);
        Intent intent = new Intent();
        if(this.loadPost)
        {
            intent.putExtra("KEY_DISCUSSION", discussion);
        }
        // 200 matches the request code PostListFragment uses, which its onActivityResult requires.
        setResult(200, intent);
        finish();
    }

    /***************************************************************************
     * Mark this screen as not visible
     **************************************************************************/
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    /***************************************************************************
     * Method to update the current model
     **************************************************************************/

    @Override
    public void removeModel() {

    }

    /***************************************************************************
     * Method to update the model's key
     **************************************************************************/

    @Override
    public void setKeyModule() {

    }
}
