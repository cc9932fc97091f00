/*
 * Builds the professor's home dashboard: a header with the stored user name and profile picture,
 * badges for notifications, announcements, courses and unread messages, and eleven image buttons
 * that each open another screen. User data comes from the app's private SharedPreferences file
 * named after the package, plus the JSON stored under "moreData". The fragment registers as an
 * observer of NotificationCore when its view is created and unregisters in onDetach. It repaints
 * the three notification badges when told "com.melralor.notification" and on every resume. Each
 * resume also starts a message list task and shows the unread count that MessageBBModel holds at
 * that moment under the inbox key.
 */
package com.melralor.es.ue.home;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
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
import com.melralor.es.ue.contactUs.ContactUsActivity;
import com.melralor.es.ue.course.CourseActivity;
import com.melralor.es.ue.messagebb.MessageBBActivity;
import com.melralor.es.ue.messagebb.MessageBBTask;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.es.ue.news.EventNewsActivity;
import com.melralor.es.ue.profile.ProfileTask;
import com.melralor.es.ue.profile.model.ProfileModel;
import com.melralor.es.ue.schedule.ScheduleConstants;
import com.melralor.es.ue.schedule.ScheduleGridActivity;
import com.melralor.es.ue.social.SocialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard professor style 1
 */

public class DashboardProfessorFragment extends FragmentMelralor implements Observer {

    /**
     * Copied into screenName in onCreate.
     */
    private static final String SCREEN_NAME = "DASHBOARD";
    /**
     * Loaded in onCreateView, which runs before onResume, so paintMessagesUnread can rely on it
     * being set.
     */
    private SharedPreferences user;
    /**
     * Built once per view and handed to ProfileTask in loadProfile; this class never shows it
     * itself.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept outside resourcesToPaint, so NotificationCore never paints it; only paintMessagesUnread
     * sets its text and visibility.
     */
    private TextView mBadgeMsg;
    /**
     * Maps each badge key to its TextView; the whole map is handed to
     * NotificationCore.highlightingIcon.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    private ArrayList<String> resourcesCourseDetail = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance: true only between onResume and onPause of the
     * last fragment to change it.
     */
    public static boolean visible;
    private RelativeLayout mBackground;
    /**
     * Parsed from the "moreData" preference; read here only for "userImg".
     */
    private JSONObject moreData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.dashboard_professor_view_normal_p_style1, container, false);
        // These two calls change the host activity's window and action bar, not this fragment's
        // view.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Same file name and mode as HomeActivity uses, so both read the same stored profile.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView lblName = (TextView) view.findViewById(R.id.dash_user_name);
        lblName.setText(user.getString("name", ""));

        // A missing "moreData" entry is passed on as an empty string.
        moreData = JsonParser.createJSONObject(user.getString("moreData", ""));

        ImageView img = (ImageView) view.findViewById(R.id.dash_user_image);
        // Loads "userImg" from moreData or the fallback URL, shows the style's professor icon
        // while loading, and runs the bitmap through RoundImageTransform.
        Glide.with(getContext())
                .load(JsonParser.getString(moreData, "userImg", "http://images.example/noimage"))
                .placeholder(StyleMelralor.getImage(getContext(), "user_professor_icon"))
                .transform(new BitmapTransformation[]{new RoundImageTransform(getContext())})
                .into(img);

        // Start highlighting icon that looks for notifications
        NotificationCore.getObservableObject().addObserver(this);
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dash_badge_notif));
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dash_badge_ann));
        resourcesToPaint.put("crs", (TextView) view.findViewById(R.id.dash_badge_course));

        mBadgeMsg= (TextView) view.findViewById(R.id.dash_badge_messages);

        // Paints the badges once right away instead of waiting for the first notification event.
        NotificationCore.highlightingIcon(resourcesToPaint);


        ImageView notifBtn = (ImageView) view.findViewById(R.id.dash_notif_btn);
        ImageView annBtn = (ImageView) view.findViewById(R.id.dash_ann_btn);
        ImageView courseBtn = (ImageView) view.findViewById(R.id.dash_course_btn);
        ImageView profileBtn = (ImageView) view.findViewById(R.id.dash_profile_btn);
        ImageView socialBtn = (ImageView) view.findViewById(R.id.dash_social_btn);
        ImageView messagesBtn = (ImageView) view.findViewById(R.id.dash_messages_btn);
        ImageView settingsBtn = (ImageView) view.findViewById(R.id.dash_settings_btn);
        ImageView scheduleBtn = (ImageView) view.findViewById(R.id.dash_schedule_btn);
        ImageView vidaUBtn = (ImageView) view.findViewById(R.id.dash_vida_u);
        ImageView servicesBtn = (ImageView) view.findViewById(R.id.dash_services_btn);
        ImageView contactUsBtn = (ImageView) view.findViewById(R.id.dash_contact_us_btn);

        // Listeners
        notifBtn.setOnClickListener(loadNotifications);
        annBtn.setOnClickListener(loadAnnouncement);
        courseBtn.setOnClickListener(loadCourse);
        profileBtn.setOnClickListener(loadProfile);
        socialBtn.setOnClickListener(loadSocial);
        messagesBtn.setOnClickListener(loadMessages);
        settingsBtn.setOnClickListener(loadSettings);
        scheduleBtn.setOnClickListener(loadSchedule);
        vidaUBtn.setOnClickListener(loadVidaU);
        servicesBtn.setOnClickListener(loadServices);
        contactUsBtn.setOnClickListener(loadContactUs);

        // The touch listener calls View.setAlpha, which exists only from API 11, so it is attached
        // only above API 10; older devices get clicks with no fade.
        if(Constants.API > 10) {
            notifBtn.setOnTouchListener(onTouch);
            profileBtn.setOnTouchListener(onTouch);
            socialBtn.setOnTouchListener(onTouch);
            messagesBtn.setOnTouchListener(onTouch);
            settingsBtn.setOnTouchListener(onTouch);
            annBtn.setOnTouchListener(onTouch);
            courseBtn.setOnTouchListener(onTouch);
            scheduleBtn.setOnTouchListener(onTouch);
            vidaUBtn.setOnTouchListener(onTouch);
            servicesBtn.setOnTouchListener(onTouch);
            contactUsBtn.setOnTouchListener(onTouch);
        }

        String loadingMessage = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot dismiss it while a task is running.
        mProgressDialog.setCancelable(false);

        return  view;
    }

    /**
     * /msgBBGetListClient
     */
    public void paintMessagesUnread() {
        // Runs with forceRefresh false under the key "com.melralor.dashProfessorinbox". The count
        // below is read from the model under the same key, so both strings must match.
        MessageBBTask task = new MessageBBTask(getActivity());
        task.setForceRefresh(false);
        task.setFragment(this);
        task.setKey("com.melralor.dashProfessorinbox");
        HashMap<String, Object > params = new HashMap<String, Object>();
        // Missing preferences are sent as null, except "numMaxList", which defaults to the string
        // "40", and "userToken", which defaults to "NOMOODLE".
        params.put("userId", user.getString("userId", null));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("numMax", user.getString("numMaxList", "40"));
        params.put("userToken", user.getString("userToken", "NOMOODLE"));
        params.put("folder", "inbox");
        // The action name and the service name are passed as two separate strings.
        task.executeTask("ACTION_GET_MESSAGE_LIST", "msgBBGetListClient", params);

        int unreadMessages = MessageBBModel.getInstance().getTotalUnreadMessages("com.melralor.dashProfessorinbox");

        // A count of zero hides the badge, so it does not keep an old number once all are read.
        if (unreadMessages > 0) {
            mBadgeMsg.setText(Integer.toString(unreadMessages));
            mBadgeMsg.setVisibility(View.VISIBLE);
        } else {
            mBadgeMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the superclass's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Calling highlightingIcon
        if ("com.melralor.notification".equals(data.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // Calling highlightingIcon
        NotificationCore.highlightingIcon(resourcesToPaint);
        // Runs on each resume, for example after returning from the message screen, so the message
        // badge is refreshed too.
        paintMessagesUnread();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addObserver call in onCreateView, so a detached fragment is no longer
        // notified.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    /**
     * Listener Dashboard Buttons
     */
    // Announcement
    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The activity class name is looked up from the module configuration and started by
            // reflection, so this fragment needs no compile-time reference to it.
            String activity = ModulesModel.getInstance().getClass("announcement", "activity");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("com.melralor.type", "TYPE_DASH");
            // Identifies the dashboard the screen was opened from; every listener below passes
            // this same value.
            params.put("com.melralor.key", "com.melralor.dashProfessor");
            ReflectionMelralor.startActivity(getActivity(), activity, params);
        }
    };

    private View.OnClickListener loadContactUs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("com.melralor.key", "com.melralor.dashProfessor");
            // Contact Us gets the type "PRIVATE" where the other content maps use a dashboard
            // type.
            params.put("com.melralor.type", "PRIVATE");
            Intent intent = new Intent(getActivity(), ContactUsActivity.class);
            intent.putExtra("com.melralor.content", params);
            startActivity(intent);

        }
    };

    // Courses
    private View.OnClickListener loadCourse = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("com.melralor.type", "TYPE_DASH");
            params.put("com.melralor.key", "com.melralor.dashProfessor");
            // The whole map goes in as one extra, "com.melralor.content"; a HashMap is
            // Serializable, so the Intent can carry it.
            intent.putExtra("com.melralor.content", params);
            startActivity(intent);
        }
    };

    // Messages
    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MessageBBActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("com.melralor.key", "com.melralor.dashProfessor");
            params.put("com.melralor.type", "TYPE_DASH");
            intent.putExtra("com.melralor.content", params);
            startActivity(intent);
        }
    };

    // Schedule
    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ScheduleGridActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("com.melralor.key", "com.melralor.dashProfessor");
            // Schedule receives the enum constant ScheduleConstants.TYPE.DASH, not the string
            // "TYPE_DASH".
            params.put("com.melralor.type", ScheduleConstants.TYPE.DASH);
            intent.putExtra("com.melralor.content", params);
            startActivity(intent);
        }
    };

    // Profile
    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ProfileTask task = new ProfileTask(getActivity());
            // The task gets the shared non-cancelable progress dialog built in onCreateView.
            task.setmProgressDialog(mProgressDialog);
            task.setKey("com.melralor.dashProfessor");

            // Reads the preferences again at click time into a local that hides the field of the
            // same name.
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userId", user.getString("userId", null));
            params.put("userNC", user.getString("userNC", null));
            params.put("roleId", user.getString("profile", null));
            params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
            params.put("userToken", user.getString("userToken", "NOMOODLE"));

            // A refresh is forced only when no profile is cached under "com.melralor.dashProfessor".
            // Otherwise the task may use the cached one.
            if (ProfileModel.getInstance().getProfile("com.melralor.dashProfessor") == null) {
                task.setForceToRefresh(true);
            } else {
                task.setForceToRefresh(false);
            }

            // Same parameter set as the message task, except that there are no "numMax" or
            // "folder" entries.
            task.executeTask("ACTION_GET_PROFILE", "profileGetPrivateProfileClientV2", params);
        }
    };

    // Notifications
    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String activity = ModulesModel.getInstance().getClass("notification", "activity");
            // Started with no parameters, unlike announcements.
            ReflectionMelralor.startActivity(getActivity(), activity, null);
        }
    };

    // Social
    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            // Social and Vida U receive the key as a direct extra, not inside a
            // "com.melralor.content" map.
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(intent);
        }
    };

    // Settings
    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String activity = ModulesModel.getInstance().getClass("settings", "activity");
            // Passes this fragment along with request code 100 so the settings screen is started
            // for a result.
            ReflectionMelralor.startActivityForResult(getActivity(), DashboardProfessorFragment.this, activity, null, 100);
        }
    };

    // Services UE
    private View.OnClickListener loadServices = new View.OnClickListener() {
      @Override
        public void onClick(View view) {
      // Stays the default when "urls" is missing: an empty string makes new JSONObject throw
      // JSONException, which is caught here.
      String url = "https://university.example/";
      SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

      try {
          JSONObject json = new JSONObject(user.getString("urls", ""));
          // A "urls" object without "servicesUE" also gives the default.
          url = JsonParser.getString(json, "servicesUE", "https://university.example/");
      } catch (JSONException e) {
          e.printStackTrace();
      }

      Intent intent = new Intent(getActivity(), MelralorWebView.class);
      intent.putExtra("melralor.KEY_URL", url);
      intent.putExtra("melralor.KEY_TITLE", getString(R.string.dash_servicesue));
      // The title is localized, but the screen name is a fixed string.
      intent.putExtra("melralor.KEY_SCREEN_NAME", "SERVICES UE");
      intent.putExtra("melralor.KEY_MORE", true);
      startActivity(intent);
        }
    };

    // Vida U
    private View.OnClickListener loadVidaU = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), EventNewsActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(intent);
        }
    };

    /**
     * Changes the alpha of a button touched
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        // The annotation only marks the method as API 11 code; the API check in onCreateView keeps
        // it from being installed on older devices.
        @TargetApi(11) @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Dims the button to half opacity while it is pressed; both lift and cancel
                // restore full opacity.
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires.
            return false;
        }
    };

    /**
     * Loads a Toast
     */
    private void loadToast() {
        // Shows the localized "not available" string for a short time.
        String message = getString(R.string.notavailable);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
