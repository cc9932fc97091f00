package com.melralor.es.ue.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.assignments.AssignmentActivity;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.file.FileActivity;
import com.melralor.es.ue.forum.ForumActivity;
import com.melralor.es.ue.grades.GradesActivity;
import com.melralor.es.ue.grades.GradesConstants;
import com.melralor.es.ue.messagebb.MessageBBActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment showing the course detail for professors
 *
 */
public class CourseDetailProfessorFragment extends FragmentMelralor implements Observer {

    private static final String SCREEN_NAME = "COURSE DETAIL";
    private TextView mProfessorEmail;
    private CourseVO course;
    /**
     * Badge views keyed by notification resource code. Filled in onCreateView and repainted in
     * update.
     */
    HashMap<String, TextView> resourcesToPaint;

    /**
     * Constructor
     */
    public CourseDetailProfessorFragment() {
        resourcesToPaint = new HashMap<String, TextView>();
    }

    /*
    Creates the view of the course detail
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.course_detail_professor_normal_p_style1, container, false);

        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        super.screenName = SCREEN_NAME;
        // Removed again in onDetach. Observable.addObserver ignores an observer already
        // registered, so re-creating the view does not add duplicates.
        NotificationCore.getObservableObject().addObserver(this);

        // This fragment must be hosted by CourseActivity. Any other host throws ClassCastException
        // here.
        CourseActivity activity = (CourseActivity) getActivity();
        activity.setTitle(getString(R.string.course_detail_title_text_view));
        activity.setSubtitle(null);

        // find the views and set the text fields
        TextView textView_courseName = (TextView) v.findViewById(R.id.coursedetail_coursename);
        // The arguments must hold a CourseVO under "course". Every click handler below reads it.
        TextView textView_courseCode = (TextView) v.findViewById(R.id.coursedetail_coursecode);

        // getting the argument from previous fragment
        // get the selected course data from the listview
        course = (CourseVO) this.getArguments().get("course");

        // set the course and professor information
        textView_courseName.setText(course.getCourseName());
        textView_courseCode.setText(course.getCourseCodeDisplay());
        TextView textView_professorName = (TextView) v.findViewById(R.id.coursedetail_professor_name);
        ImageView imageView_professorImage = (ImageView) v.findViewById(R.id.coursedetail_professor_image);
        mProfessorEmail = (TextView) v.findViewById(R.id.coursedetail_professor_email);

        // get the list of professors in the course
        ArrayList<HashMap<String, String>> listOfProfessor = (ArrayList<HashMap<String, String>>) course.getProfessorList();
        // Only the first professor is shown here. A null or empty list shows "-" placeholders, and
        // sendEmail checks for that value.
        if (listOfProfessor != null && listOfProfessor.size() > 0) {
            // load info of professor to show in the top section
            textView_professorName.setText(listOfProfessor.get(0).get("professorName"));
            mProfessorEmail.setText(listOfProfessor.get(0).get("professorEmail"));
            // Email tapping is wired only when a professor exists.
            mProfessorEmail.setOnClickListener(sendEmail);
            Glide.with(this.getContext()).load(listOfProfessor.get(0).get("imageUrl")).placeholder(StyleMelralor.getImage(getContext(), "course_professor_non_img")).into(imageView_professorImage);

            // when have more than one professor then show " see more professor" button to show the rest of them
            if (listOfProfessor.size() > 1) {
                // setting on-click listener for the "see more professor" button
                v.findViewById(R.id.layout_see_more_professors).setOnClickListener(loadProfessorList);
                // The view-all link is shown only when there is more than one professor.
                v.findViewById(R.id.layout_more_professors).setVisibility(View.VISIBLE);
            }
        } else {
            textView_professorName.setText("-");
            mProfessorEmail.setText("-");
        }

        // get views from button image and add on click listener
        ImageView button_message = (ImageView) v.findViewById(R.id.coursedetail_message_btn);
        ImageView button_announcement = (ImageView) v.findViewById(R.id.coursedetail_announcement_btn);
        ImageView button_event = (ImageView) v.findViewById(R.id.coursedetail_event_btn);
        ImageView button_participant = (ImageView) v.findViewById(R.id.coursedetail_participant_btn);
        ImageView button_task = (ImageView) v.findViewById(R.id.coursedetail_task_btn);
        ImageView button_grade = (ImageView) v.findViewById(R.id.coursedetail_grade_btn);
        ImageView button_files = (ImageView) v.findViewById(R.id.coursedetail_files_btn);
        ImageView button_forums = (ImageView) v.findViewById(R.id.coursedetail_forums_btn);

        button_message.setOnClickListener(loadMessage);
        button_announcement.setOnClickListener(loadAnnouncement);
        button_event.setOnClickListener(loadEvent);
        button_participant.setOnClickListener(loadParticipant);
        button_task.setOnClickListener(loadTask);
        button_grade.setOnClickListener(loadGrades);
        button_files.setOnClickListener(loadFiles);
        button_forums.setOnClickListener(loadForums);

        // touch feedback on the buttons for API levels above 10
        if (Constants.API > 10) {

            // Touch feedback is added only when Constants.API is above 10.
            button_message.setOnTouchListener(StyleMelralor.onTouch);
            button_announcement.setOnTouchListener(StyleMelralor.onTouch);
            button_event.setOnTouchListener(StyleMelralor.onTouch);
            button_participant.setOnTouchListener(StyleMelralor.onTouch);
            button_task.setOnTouchListener(StyleMelralor.onTouch);
            button_grade.setOnTouchListener(StyleMelralor.onTouch);
            button_files.setOnTouchListener(StyleMelralor.onTouch);
            button_forums.setOnTouchListener(StyleMelralor.onTouch);
        }


        // Add the badge of each resource to the resourcesToPaint HashMap

        resourcesToPaint.put("ann", (TextView) v.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt", (TextView) v.findViewById(R.id.courses_badge_evt));
        resourcesToPaint.put("grd", (TextView) v.findViewById(R.id.courses_badge_grd));

        // The task badge is keyed "asg" to match the notification resource code. There is no files
        // badge, so "fil" notifications light nothing on this screen.
        resourcesToPaint.put("asg", (TextView) v.findViewById(R.id.courses_badge_task));

        resourcesToPaint.put("for", (TextView) v.findViewById(R.id.courses_badge_forums));

        // Paints badges once at creation. Later changes arrive through update.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());


        return v;
    }


    //region Notification

    @Override
    public void update(Observable o, Object arg) {
        if ("com.melralor.notification".equals(arg.toString())) {
            // Skips repainting while the fragment is not visible. The badges refresh the next time
            // the view is created.
            if (isVisible()) {
                NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the shared observable, so a detached fragment is no longer notified.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    //endregion Notification

    //region OnClickListener

    /**
     * load activity of course messages
     */
    private OnClickListener loadMessage = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), MessageBBActivity.class);
            HashMap<String,Object> args = new HashMap<>();
            // MessageBB and Grades receive their arguments as one map under "com.melralor.content".
            // Tasks, files and forums get plain extras instead.
            args.put("com.melralor.key",course.getCourseId());
            args.put("com.melralor.type","TYPE_COURSE");
            args.put("course", course);
            intent.putExtra("com.melralor.content",args);
            startActivity(intent);

        }
    };

    /**
     * load implementation from announcement list mobile
     */
    private OnClickListener loadAnnouncement = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The announcement screen class is looked up by module name at run time, not
            // referenced directly.
            String activityClass = ModulesModel.getInstance().getClass("announcement", "activity");
            HashMap<String, Object> args = new HashMap<>();
            args.put("com.melralor.type", "TYPE_COURSE");
            args.put("com.melralor.key", course.getCourseId());
            args.put("course",course);
            ReflectionMelralor.startActivity(getActivity(), activityClass, args);
        }
    };

    /**
     * load implementation from event list mobile
     */
    private OnClickListener loadEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {

            String activityClass = ModulesModel.getInstance().getClass("event", "activity");
            HashMap<String, Object> args = new HashMap<>();
            args.put("com.melralor.type", "TYPE_COURSE");
            args.put("com.melralor.key", course.getCourseId());
            args.put("course",course);
            ReflectionMelralor.startActivity(getActivity(), activityClass, args);

        }
    };

    /**
     * load implementation from participant list mobile
     */
    private OnClickListener loadParticipant = new OnClickListener() {

        @Override
        public void onClick(View v) {

            String activityClass = ModulesModel.getInstance().getClass("participant", "activity");
            HashMap<String, Object> args = new HashMap<>();
            // Participants are opened with "TYPE_LIST", not the "TYPE_COURSE" used by
            // announcements and events.
            args.put("com.melralor.type", "TYPE_LIST");
            args.put("com.melralor.key", course.getCourseId());
            args.put("course",course);
            ReflectionMelralor.startActivity(getActivity(), activityClass, args);

        }
    };

    /**
     * start the activity for task modules
     */

    private OnClickListener loadTask = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), AssignmentActivity.class);
            intent.putExtra("com.melralor.key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);

        }
    };

    // get the option when user click on GRADES
    private OnClickListener loadGrades = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // create the intent to go to the grades activity
            Intent intent = new Intent(getActivity(), GradesActivity.class);

            HashMap<String,Object> args = new HashMap<>();
            args.put("com.melralor.type", GradesConstants.TYPE.PROFESSOR_COURSE);
            args.put("com.melralor.key", course.getCourseId());
            args.put("com.melralor.tabs",true);
            args.put("course",course);
            intent.putExtra("com.melralor.content",args);
            startActivity(intent);
        }
    };

    // get the option when user click on FILES SHARED
    private OnClickListener loadFiles = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // create the intent to go to the files activity
            Intent intent = new Intent(getActivity(), FileActivity.class);
            intent.putExtra("com.melralor.key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);

        }
    };

    //  get the option when user click on " View All " button to show all professors in the course
    private OnClickListener loadProfessorList = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // start the fragment that will display the list of professors
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ProfessorListFragment fragment = new ProfessorListFragment();

            // send the list of professors
            Bundle bundle = new Bundle();
            // Passes the full list, including the professor already shown at the top.
            bundle.putSerializable("PROFESSORS", course.getProfessorList());
            fragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.main_container, fragment);
            // Added to the back stack, so Back returns to this detail screen.
            fragmentTransaction.addToBackStack("PROFESSORS");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    };

    //  get the option when user click in professor email
    private OnClickListener sendEmail = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // "-" is the placeholder set when the course has no professor. Tapping it does
            // nothing.
            if (!mProfessorEmail.getText().toString().equals("-")) {

                // send email to professor
                String[] TO = {mProfessorEmail.getText().toString()};
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                // setType clears the mailto data set just before. The chooser therefore lists
                // every app accepting text/plain sends.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, TO);

                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException ex) {
                    // Shown when no app can handle the send.
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    // get the option when user click on FORUMS modules
    private OnClickListener loadForums = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // create the intent to go to the forum activity
            Intent intent = new Intent(getActivity(), ForumActivity.class);
            // The key joins a fixed prefix and the course id with '#'. For example, course id
            // "123" gives "com.melralor.dashStudent#123".
            intent.putExtra("com.melralor.key", "com.melralor.dashStudent" + '#' + course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };

    //endregion OnClickListener

    /**
     * Toaster to show the message of "NOT Available"
     */
    private void loadToast() {
        String message = getString(R.string.notavailable);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
