/*
 * Shows a course's detail screen for a student. It reads a CourseVO from the fragment arguments
 * and fills in the course name, the course code and the first professor. It wires eight section
 * buttons, and each one opens another screen with the course id and the course object. It also
 * collects five badge TextViews into resourcesToPaint and passes them to NotificationCore. That
 * happens once when the view is built, and again whenever the shared notification observable
 * reports a "com.melralor.notification" event while the fragment is visible. The fragment
 * registers as an observer in onCreateView and removes itself in onDetach, so the observable holds
 * this fragment for that whole span.
 */
package com.melralor.es.ue.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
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

public class CourseDetailStudentFragment extends FragmentMelralor implements Observer {
    private static final String SCREEN_NAME = "COURSE DETAIL";
    private TextView mProfessorEmail;

    private CourseVO course;
    /**
     * Maps short section codes to badge views. Because the map is a field and the keys are fixed,
     * a rebuilt view overwrites the same five entries instead of adding more, so update always
     * paints the most recently inflated badges.
     */
    HashMap<String, TextView> resourcesToPaint = new HashMap<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_detail_student_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // Registration happens on every onCreateView, while removal happens only in onDetach. A
        // java.util.Observable ignores an observer that is already registered, so building the
        // view twice does not register the fragment twice.
        NotificationCore.getObservableObject().addObserver(this);

        // The host must be a CourseActivity; any other activity makes this cast throw
        // ClassCastException.
        CourseActivity activity = (CourseActivity) getActivity();

        activity.setTitle(getString(R.string.course_detail_title_text_view));
        activity.setSubtitle(null);

        TextView mCourseName = (TextView) rootView.findViewById(R.id.coursedetail_coursename);
        TextView mcourseCode = (TextView) rootView.findViewById(R.id.coursedetail_coursecode);

        // Datos del curso
        course = (CourseVO) getArguments().get("course");

        // course must be non-null from here on. Every click listener and update also read this
        // field, so a missing "course" argument fails at the first use.
        mCourseName.setText(course.getCourseName());
        mcourseCode.setText(course.getCourseCodeDisplay());

        // datos del profesor
        TextView mProfessorName = (TextView) rootView.findViewById(R.id.coursedetail_professor_name);
        ImageView mProfessorImage = (ImageView) rootView.findViewById(R.id.coursedetail_professor_image);
        mProfessorEmail = (TextView) rootView.findViewById(R.id.coursedetail_professor_email);

        // Each professor is a map read through the "professorName", "professorEmail" and
        // "imageUrl" keys, and only the first entry is shown on this screen. A null or empty list
        // falls to the else branch, which shows "-" for both name and email.
        ArrayList<HashMap<String, String>> listOfProfessor = course.getProfessorList();
        if (listOfProfessor != null && listOfProfessor.size() > 0) {

            mProfessorName.setText(listOfProfessor.get(0).get("professorName"));

            // email del profesor
            mProfessorEmail.setText(listOfProfessor.get(0).get("professorEmail"));
            // The email listener is attached only when a professor exists. sendEmail still checks
            // for "-" before building the intent.
            mProfessorEmail.setOnClickListener(sendEmail);

            // Glide loads the image asynchronously and shows the placeholder in the meantime. A
            // missing "imageUrl" passes null to load.
            Glide.with(getContext())
                    .load(listOfProfessor.get(0).get("imageUrl"))
                    .placeholder(StyleMelralor.getImage(getContext(), "course_professor_non_img"))
                    .into(mProfessorImage);

            // With two or more professors, the see-more row is shown and opens the full list. With
            // exactly one professor, both layouts keep whatever visibility the XML gives them.
            if (listOfProfessor.size() > 1) {

                // Tiene mas de un profesor
                View seeMoreProfessor = rootView.findViewById(R.id.layout_see_more_professors);
                seeMoreProfessor.setOnClickListener(loadProfessorList);

                View mLayoutMoreProfessor = rootView.findViewById(R.id.layout_more_professors);
                mLayoutMoreProfessor.setVisibility(View.VISIBLE);
            }
        } else {
            mProfessorName.setText("-");
            mProfessorEmail.setText("-");
        }

        // section buttons
        ImageView mMessageButton = (ImageView) rootView.findViewById(R.id.coursedetail_message_btn);
        ImageView mAnnouncementButton = (ImageView) rootView.findViewById(R.id.coursedetail_announcement_btn);
        ImageView mEventButton = (ImageView) rootView.findViewById(R.id.coursedetail_event_btn);
        ImageView mParticipantButton = (ImageView) rootView.findViewById(R.id.coursedetail_participant_btn);
        ImageView mTaskButton = (ImageView) rootView.findViewById(R.id.coursedetail_task_btn);
        ImageView mGradesButton = (ImageView) rootView.findViewById(R.id.coursedetail_grade_btn);
        ImageView mFilesButton = (ImageView) rootView.findViewById(R.id.coursedetail_files_btn);
        ImageView mForumButton = (ImageView) rootView.findViewById(R.id.coursedetail_forums_btn);

        // load button listeners
        mMessageButton.setOnClickListener(loadMessage);
        mAnnouncementButton.setOnClickListener(loadAnnouncement);
        mEventButton.setOnClickListener(loadEvent);
        mParticipantButton.setOnClickListener(loadParticipant);
        mTaskButton.setOnClickListener(loadTask);
        mGradesButton.setOnClickListener(loadGrades);
        mFilesButton.setOnClickListener(loadFiles);
        mForumButton.setOnClickListener(loadForums);

        // Click listeners are set in every case, but the shared touch feedback is attached only
        // when Constants.API is above 10.
        if (Constants.API > 10) {
            mMessageButton.setOnTouchListener(StyleMelralor.onTouch);
            mAnnouncementButton.setOnTouchListener(StyleMelralor.onTouch);
            mEventButton.setOnTouchListener(StyleMelralor.onTouch);
            mParticipantButton.setOnTouchListener(StyleMelralor.onTouch);
            mTaskButton.setOnTouchListener(StyleMelralor.onTouch);
            mGradesButton.setOnTouchListener(StyleMelralor.onTouch);
            mFilesButton.setOnTouchListener(StyleMelralor.onTouch);
            mForumButton.setOnTouchListener(StyleMelralor.onTouch);
        }

        // Only announcements, events, grades, tasks and forums get a badge; the message,
        // participant and files buttons have none. The keys are the codes NotificationCore
        // receives together with the course id.
        resourcesToPaint.put("ann", (TextView) rootView.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt", (TextView) rootView.findViewById(R.id.courses_badge_evt));
        resourcesToPaint.put("grd", (TextView) rootView.findViewById(R.id.courses_badge_grd));
        resourcesToPaint.put("asg", (TextView) rootView.findViewById(R.id.courses_badge_task));
        resourcesToPaint.put("for", (TextView) rootView.findViewById(R.id.courses_badge_forums));

        // Paints the badges once for the current state. Later changes arrive through update.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());

        return rootView;
    }

    /**
     * Message and grades wrap their data in one HashMap under "com.melralor.content". Task, files
     * and forums put "com.melralor.key" and "course" directly as extras. Each target activity
     * expects its own format.
     */
    private View.OnClickListener loadMessage = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), MessageBBActivity.class);
            HashMap<String, Object> message = new HashMap<>();
            // Unlike task, files and forums, the message screen receives the id, a "TYPE_COURSE"
            // type and the course inside a single map.
            message.put("com.melralor.key", course.getCourseId());
            message.put("com.melralor.type", "TYPE_COURSE");
            message.put("course", course);
            i.putExtra("com.melralor.content", message);
            startActivity(i);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        public void onClick(View v) {
            // The announcement, event and participant screens are not referenced directly. Their
            // class name is looked up in ModulesModel by module name plus "activity", and
            // ReflectionMelralor starts that class with the data map.
            String className = ModulesModel.getInstance().getClass("announcement", "activity");

            HashMap<String, Object> data = new HashMap<>();
            data.put("com.melralor.type", "TYPE_COURSE");
            data.put("com.melralor.key", course.getCourseId());
            data.put("course", course);

            ReflectionMelralor.startActivity(getActivity(), className, data);
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener() {
        public void onClick(View v) {
            String className = ModulesModel.getInstance().getClass("event", "activity");

            HashMap<String, Object> data = new HashMap<>();
            data.put("com.melralor.type", "TYPE_COURSE");
            data.put("com.melralor.key", course.getCourseId());
            data.put("course", course);

            ReflectionMelralor.startActivity(getActivity(), className, data);
        }
    };

    private View.OnClickListener loadParticipant = new View.OnClickListener() {
        public void onClick(View v) {

            String className = ModulesModel.getInstance().getClass("participant", "activity");

            HashMap<String, Object> data = new HashMap<>();
            // Participants are opened with "TYPE_LIST", whereas announcements and events use
            // "TYPE_COURSE".
            data.put("com.melralor.type", "TYPE_LIST");
            data.put("com.melralor.key", course.getCourseId());
            data.put("course", course);

            ReflectionMelralor.startActivity(getActivity(), className, data);
        }
    };

    private View.OnClickListener loadTask = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), AssignmentActivity.class);
            i.putExtra("com.melralor.key", course.getCourseId());
            i.putExtra("course", course);
            startActivity(i);
        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GradesActivity.class);
            HashMap<String, Object> message = new HashMap<>();
            // Grades use a GradesConstants type value instead of a string, and set
            // "com.melralor.tabs" to false next to the usual id and course.
            message.put("com.melralor.type", GradesConstants.TYPE.STUDENT_COURSE);
            message.put("com.melralor.key", course.getCourseId());
            message.put("com.melralor.tabs", false);
            message.put("course", course);
            intent.putExtra("com.melralor.content", message);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadFiles = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), FileActivity.class);
            i.putExtra("com.melralor.key", course.getCourseId());
            i.putExtra("course", course);
            startActivity(i);
        }
    };

    private View.OnClickListener loadProfessorList = new View.OnClickListener() {
        public void onClick(View v) {
            // Swaps the professor list into main_container under the back-stack name "PROFESSORS",
            // so Back returns to this detail screen. executePendingTransactions applies the swap
            // before onClick returns.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();
            ProfessorListFragment professorListFragment = new ProfessorListFragment();
            Bundle if_arguments = new Bundle();
            // The full list, including the first professor already shown here, goes into the
            // bundle. An ArrayList of HashMaps can be stored as a Serializable as is.
            if_arguments.putSerializable("PROFESSORS", course.getProfessorList());
            professorListFragment.setArguments(if_arguments);
            trx.replace(R.id.main_container, professorListFragment);
            trx.addToBackStack("PROFESSORS");
            trx.commit();
            fm.executePendingTransactions();
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        public void onClick(View v) {
            // "-" is the text set when there is no professor, so a tap on it does nothing.
            if (mProfessorEmail.getText().toString().equals("-")) {
                return;
            }

            String[] toEmail = {mProfessorEmail.getText().toString()};
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of recipients; here it holds the single shown address.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toEmail);

            try {
                // The chooser lets the user pick an app. If no activity can handle the intent, the
                // exception is caught and only a short toast is shown.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener loadForums = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ForumActivity.class);
            i.putExtra("com.melralor.key", course.getCourseId());
            i.putExtra("course", course);
            startActivity(i);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Repaints only for the "com.melralor.notification" event, and only while the fragment is
        // visible. When the view is rebuilt, onCreateView repaints the badges anyway.
        if ("com.melralor.notification".equals(data.toString()) && isVisible()) {
            NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After this call the shared observable no longer holds the fragment, so later
        // notifications stop reaching update.
        NotificationCore.getObservableObject().deleteObserver(this);
    }
}
