/*
 * Student home screen: it shows the stored user name and picture, wires each tile to the module it
 * opens, and keeps the badges current. The notification and course badges are repainted through
 * NotificationCore, both from the Observer callback and on resume. The messages badge is set from
 * the unread count MessageBBModel holds under this screen's key plus "inbox". Most modules opened
 * from here get that same key, so the data they cache and the badge read here share one name.
 * Settings is started for a result rather than plainly.
 */
package com.melralor.es.ue.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.RoundImageTransform;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.AppointmentActivity;
import com.melralor.es.ue.contactUs.ContactUsActivity;
import com.melralor.es.ue.course.CourseActivity;
import com.melralor.es.ue.course.ProgramHelper;
import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.messagebb.MessageBBActivity;
import com.melralor.es.ue.messagebb.MessageBBListFragment;
import com.melralor.es.ue.messagebb.MessageBBTask;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.es.ue.news.EventNewsActivity;
import com.melralor.es.ue.profile.ProfileTask;
import com.melralor.es.ue.profile.model.ProfileModel;
import com.melralor.es.ue.queue.QueueActivity;
import com.melralor.es.ue.social.SocialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dashboard student style 1
 */
public class DashboardStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Screen name passed to the base class, assigned in onCreate before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "DASHBOARD";
    /**
     * The key every module opened from here stores its data under.
     */
    private static final String KEY = "com.melralor.dashStudent";
    /**
     * The app's private preferences, named after the package. They supply name, moreData, profile,
     * urls and numMaxList to this screen.
     */
    private SharedPreferences user;
    /**
     * Built once in onCreateView and handed to ProfileTask on every profile tap, so all profile
     * loads share one dialog.
     */
    private ProgressDialog mProgressDialog;
    private TextView mBadgeMsg;
    /**
     * Badge views keyed by the category codes "gnr" and "crs", which
     * NotificationCore.highlightingIcon paints from its current state.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    /**
     * True between onResume and onPause.
     */
    public static boolean visible;

    /**
     * Registration with NotificationCore happens here and is undone in onDetach.
     * java.util.Observable ignores a repeated addObserver of the same instance, so re-creating the
     * view does not double the callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_student_view_normal_p_style1, container, false);
        // The separator belongs to the activity's decor view, not to this fragment's layout, so it
        // is looked up there. It must exist, or the call on the lookup result fails.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.dash_user_name)).setText(user.getString("name", ""));

        // moreData is a JSON string kept in preferences. When it has no userImg, a fixed default
        // image address is loaded instead, and the placeholder shows while any image loads.
        JSONObject moreData = JsonParser.createJSONObject(user.getString("moreData", ""));
        Glide.with(getContext())
                .load(JsonParser.getString(moreData, "userImg", "http://images.example/noimage"))
                .placeholder(StyleMelralor.getImage(getContext(), "user_img_placeholder"))
                .transform(new RoundImageTransform(getContext()))
                .into((ImageView) view.findViewById(R.id.dash_user_image));

        // After this, update() runs whenever the shared observable notifies; without it the badges
        // would change only on resume.
        NotificationCore.getObservableObject().addObserver(this);
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dash_badge_notif));
        resourcesToPaint.put("crs", (TextView) view.findViewById(R.id.dash_badge_course));
        // Driven by the unread count in paintMessagesUnread, not by NotificationCore.
        mBadgeMsg = (TextView) view.findViewById(R.id.dash_badge_messages);
        // First paint from NotificationCore's current state, so the badges are right before any
        // update arrives.
        NotificationCore.highlightingIcon(resourcesToPaint);

        // Schedule, historical, finance, tickets and certificates all share loadPrograms, which
        // tells them apart by view id.
        setButton(view, R.id.dash_notif_btn, loadNotifications);
        setButton(view, R.id.dash_course_btn, loadCourse);
        setButton(view, R.id.dash_messages_btn, loadMessages);
        setButton(view, R.id.dash_profile_btn, loadProfile);
        setButton(view, R.id.dash_schedule_btn, loadPrograms);
        setButton(view, R.id.dash_historical_btn, loadPrograms);
        setButton(view, R.id.dash_finance_btn, loadPrograms);
        setButton(view, R.id.dash_tickets_btn, loadPrograms);
        setButton(view, R.id.dash_certificates_btn, loadPrograms);
        setButton(view, R.id.dash_appointment_btn, loadAppointments);
        setButton(view, R.id.dash_queue_btn, loadQueue);
        setButton(view, R.id.dash_social_btn, loadSocial);
        setButton(view, R.id.dash_vida_u, loadVidaU);
        setButton(view, R.id.dash_services_btn, loadServices);
        setButton(view, R.id.dash_contact_us_btn, loadContactUs);
        setButton(view, R.id.dash_settings_btn, loadSettings);

        // Only configured here: indeterminate and not cancelable. Showing and hiding it is left to
        // ProfileTask, which receives it in loadProfile.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    /**
     * Each id passed must name an ImageView in the layout, or the cast fails. Touch feedback is
     * attached only when Constants.API is above 10.
     */
    private void setButton(View view, int id, View.OnClickListener listener) {
        ImageView button = (ImageView) view.findViewById(id);
        button.setOnClickListener(listener);
        if (Constants.API > 10) {
            button.setOnTouchListener(StyleMelralor.onTouch);
        }
    }

    /**
     * /msgBBGetListClient. MessageBBTask calls this again when the list arrives.
     */
    public void paintMessagesUnread() {
        MessageBBTask task = new MessageBBTask(getActivity());
        // Not forced, unlike a pull to refresh in the message list, which passes true. The
        // fragment is passed so the task can call back into it.
        task.setForceRefresh(false);
        task.setFragment(this);
        // KEY plus "inbox", mirroring how MessageBBListFragment keys its list as launch key plus
        // folder. That way the badge and the inbox opened from here read the same cached list.
        task.setKey(KEY + "inbox");
        // No course is given, so only the user parameters are sent. numMax falls back to "40" when
        // preferences have none.
        HashMap<String, Object> params = MessageBBListFragment.getParameters(getActivity(), null);
        params.put("numMax", user.getString("numMaxList", "40"));
        params.put("folder", "inbox");
        task.executeTask("ACTION_GET_MESSAGE_LIST", "msgBBGetListClient", params);

        // Read straight after the task starts, so the badge first shows whatever count is already
        // stored. The later call from the task replaces it with the fresh count.
        int unreadMessages = MessageBBModel.getInstance().getTotalUnreadMessages(KEY + "inbox");
        mBadgeMsg.setText(Integer.toString(unreadMessages));
        // A zero count hides the badge instead of showing 0. For example, 3 unread shows "3" and
        // makes the badge visible.
        mBadgeMsg.setVisibility(unreadMessages > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place whenever the base class
        // reads it during its own onCreate.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the notification event repaints; any other payload is ignored. data must be
        // non-null, because toString is called on it.
        if ("com.melralor.notification".equals(data.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so it reflects whichever instance was last resumed or paused, not
        // this one alone.
        visible = true;
        // Repaints on return, because notification state may have changed while another screen was
        // in front.
        NotificationCore.highlightingIcon(resourcesToPaint);
        // After a log out from settings the activity resumes only to finish, with no session.
        if (!getActivity().isFinishing()) {
            paintMessagesUnread();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes this fragment from the long-lived observable, so it is no longer called after it
        // is detached.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    /**
     * The content map most modules read: the dashboard key, plus a type when given.
     */
    private HashMap<String, Object> getContent(String type) {
        // For example, getContent("TYPE_DASH") gives the key KEY plus the type "TYPE_DASH", while
        // getContent(null) gives only the key.
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.key", KEY);
        if (type != null) {
            content.put("com.melralor.type", type);
        }
        return content;
    }

    /**
     * Every target reads its whole launch data from this single "com.melralor.content" extra.
     */
    private void startWithContent(Class<?> activity, HashMap<String, Object> content) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("com.melralor.content", content);
        startActivity(intent);
    }

    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The notification activity class is looked up by module name in ModulesModel and
            // started through ReflectionMelralor, with no content and no dashboard key.
            ReflectionMelralor.startActivity(getActivity(), ModulesModel.getInstance().getClass("notification", "activity"), null);
        }
    };

    private View.OnClickListener loadCourse = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Course and messages both open in TYPE_DASH with the dashboard key, so they work on
            // the user's own data rather than one course.
            startWithContent(CourseActivity.class, getContent("TYPE_DASH"));
        }
    };

    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startWithContent(MessageBBActivity.class, getContent("TYPE_DASH"));
        }
    };

    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new task is created on every tap. A refresh is forced only when no profile is
            // cached under KEY, so the first tap loads from the server.
            ProfileTask task = new ProfileTask(getActivity());
            task.setmProgressDialog(mProgressDialog);
            task.setKey(KEY);
            task.setForceToRefresh(ProfileModel.getInstance().getProfile(KEY) == null);
            task.executeTask("ACTION_GET_PROFILE", "profileGetPrivateProfileClientV2", null);
        }
    };

    /**
     * Schedule, academic record, finance, tickets and certificates are kept per program: the
     * student's programs (moreData.roles.student.programs) are listed first, and the chosen one
     * opens the module.
     */
    private View.OnClickListener loadPrograms = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String type;
            // Any id that is not one of the first four tiles falls to the default, which is the
            // certificates type.
            switch (view.getId()) {
                case R.id.dash_schedule_btn:
                    type = ProgramListActivity.TYPE_SCHEDULE;
                    break;
                case R.id.dash_historical_btn:
                    type = ProgramListActivity.TYPE_HISTORICAL;
                    break;
                case R.id.dash_finance_btn:
                    type = ProgramListActivity.TYPE_FINANCE;
                    break;
                case R.id.dash_tickets_btn:
                    type = ProgramListActivity.TYPE_TICKET;
                    break;
                default:
                    type = ProgramListActivity.TYPE_CERTIFICATE;
                    break;
            }
            // The path is moreData, then roles, then the entry named by the stored profile, then
            // programs. Each level is re-parsed from the previous level's toString. An empty
            // result shows a toast instead of opening an empty picker.
            JSONObject moreData = JsonParser.createJSONObject(user.getString("moreData", ""));
            JSONArray programs = JsonParser.getJSONArray(JsonParser.getJSONObject(JsonParser.getJSONObject(
                    moreData.toString(), "roles").toString(), user.getString("profile", "")).toString(), "programs");
            ArrayList programList = ProgramHelper.getProgramList(programs, null);

            if (programList.isEmpty()) {
                Toast.makeText(getActivity(), R.string.program_empty, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), ProgramListActivity.class);
                intent.putExtra("com.melralor.type", type);
                // ProgramListActivity gets the tile type and the program list as separate extras,
                // plus a content map holding only the key.
                intent.putExtra("PROGRAMS", programList);
                intent.putExtra("com.melralor.content", getContent(null));
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener loadAppointments = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), AppointmentActivity.class);
            // Appointments take their type as a top-level extra, while the content map carries
            // only the key.
            intent.putExtra("com.melralor.type", AppointmentActivity.TYPE_APPOINTMENT);
            intent.putExtra("com.melralor.content", getContent(null));
            startActivity(intent);
        }
    };

    private View.OnClickListener loadQueue = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startWithContent(QueueActivity.class, getContent(null));
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Social and news take the key as a direct extra rather than inside a content map.
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            intent.putExtra("com.melralor.key", KEY);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadVidaU = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), EventNewsActivity.class);
            intent.putExtra("com.melralor.key", KEY);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadServices = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The services address comes from the stored urls JSON, with a fixed default when
            // servicesUE is absent. Title, screen name and the KEY_MORE flag go to the shared web
            // view.
            JSONObject urls = JsonParser.createJSONObject(user.getString("urls", ""));
            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", JsonParser.getString(urls, "servicesUE", "https://university.example/"));
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.dash_servicesue));
            intent.putExtra("melralor.KEY_SCREEN_NAME", "SERVICES UE");
            intent.putExtra("melralor.KEY_MORE", true);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadContactUs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Contact us is opened with type "PRIVATE" together with the dashboard key.
            startWithContent(ContactUsActivity.class, getContent("PRIVATE"));
        }
    };

    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Result code 100 from settings ends the session (HomeActivity.onActivityResult).
            ReflectionMelralor.startActivityForResult(getActivity(), DashboardStudentFragment.this,
                    ModulesModel.getInstance().getClass("settings", "activity"), null, 100);
        }
    };
}
