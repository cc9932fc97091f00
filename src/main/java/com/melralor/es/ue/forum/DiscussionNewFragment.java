/*
 * Form for starting a discussion in one forum of a course. The send menu item hides the keyboard
 * and checks that both title and message are non-blank after trimming; otherwise it shows an
 * alert, and if they pass it hands the parameters to a ForumTask. The task gets the progress
 * dialog and a reference to this fragment. Static isCreated, alert and isVisible let code outside
 * this class see whether the form is showing, reuse the alert builder and signal completion. When
 * isCreated equals "COURSE" on resume, the whole back stack is popped.
 */
package com.melralor.es.ue.forum;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.forum.model.Forum;

import java.util.HashMap;

public class DiscussionNewFragment extends FragmentMelralor{

    private EditText mDissTitle;
    private EditText mDissDetail;

    private ProgressDialog mProgressDialog;
    public static boolean isVisible;
    /**
     * Reset to "" on view creation; onResume compares it with "COURSE" and, on a match, clears it
     * and pops every back stack entry.
     */
    public static String isCreated;
    /**
     * Each show() on the builder creates a new dialog with the message set last, so code outside
     * this class can reuse it.
     */
    public static AlertDialog.Builder alert;
    private Forum forumSelected;
    private CourseVO courseSelected;

    private View view;
    private static final String SCREEN_NAME = "FORUM NEW DISCUSSION";

    public DiscussionNewFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.forum_discussion_new, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        ActivityMelralor activity = (ForumActivity) getActivity();
        activity.setTitle(this.getString(R.string.forum_discussion_new_title));
        activity.setSubtitle(null);

        TextView forumTitle = (TextView) view.findViewById(R.id.diss_forum__title_text_view);
        TextView courseCode = (TextView) view.findViewById(R.id.diss_code_text_view);
        mDissTitle = (EditText) view.findViewById(R.id.discussion_title);
        mDissDetail = (EditText) view.findViewById(R.id.discussion_message);

        Bundle bundle = getArguments();
        // Forum and course are read only when the forum key is present; without it both stay null,
        // and getParameters dereferences them on send.
        if (bundle != null && bundle.containsKey(ForumConstants.KEY_FORUM)){
            forumSelected = (Forum) getArguments().get(ForumConstants.KEY_FORUM);
            courseSelected = (CourseVO) getArguments().get("course");
            forumTitle.setText(forumSelected.getTitle());
            courseCode.setText(courseSelected.getCourseName());
        }

        String okText = getString(R.string.ok);
        String sending = getString(R.string.sending);

        // Handed to ForumTask at send time; it cannot be cancelled, so Back does not close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        // A null listener means OK only closes the dialog.
        alert.setPositiveButton(okText, null);
        alert.setCancelable(false);
        setHasOptionsMenu(true);

        isVisible = true;
        isCreated = "";
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum, menu);
        menu.removeItem(R.id.menu_discussion_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.menu_discussion_send) {
            return super.onOptionsItemSelected(item);
        }
        // Hides the keyboard from this fragment's window before an alert appears or the task
        // starts.
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        createDisscussion();
        return true;
    }

    private void createDisscussion(){
        String title = mDissTitle.getText().toString().trim();
        String detail = mDissDetail.getText().toString().trim();

        // Only a title and detail that are both non-empty after trim reach the task; "  " with
        // "text", "Hi" with blank detail, or both blank all show the same empty-fields message.
        if (title.length() <=0 && detail.length() <= 0){
            showAlert(getString(R.string.forum_discussion_error_empty_both));
        }else {
            if (title.length() >0){
                if (detail.length() >0){
                    HashMap<String, Object> parameters = getParameters();
                    parameters.put("title", title);
                    parameters.put("content", detail);
                    // This constructor takes the progress dialog instead of a cache key, and
                    // setFragment gives the task a reference back to this fragment.
                    ForumTask task = new ForumTask(getActivity(), mProgressDialog);
                    task.setFragment(this);
                    task.executeTask(ForumConstants.ACTION_CREATE_DISCUSSION, ForumConstants.CREATE_DISCUSSION, parameters);
                }else{
                    showAlert(getString(R.string.forum_discussion_error_empty_both));
                }
            }else{
                showAlert(getString(R.string.forum_discussion_error_empty_both));
            }
        }
    }

    public void showAlert(String msg){
        alert.setMessage(msg);
        alert.show();
    }

    /**
     * Same user and course fields as the discussion list request; createDisscussion adds the title
     * and content on top.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> hashMap = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        hashMap.put("userId", sharedPreferences.getString("userId", null));
        hashMap.put("userNC", sharedPreferences.getString("userNC", null));
        hashMap.put("roleId", sharedPreferences.getString("profile", null));
        hashMap.put("userToken", sharedPreferences.getString("userToken", null));
        hashMap.put("userData", sharedPreferences.getString("userData", null));
        hashMap.put("courseIdLMS", courseSelected.getCourseIdLMS());
        hashMap.put("courseData", courseSelected.getCourseData());
        hashMap.put("forumId", forumSelected.getId());
        return hashMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        if (isCreated.equals("COURSE")){
            isCreated = "";
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the
            // ForumListFragment that ForumActivity added without a back stack entry.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
