/*
 * Builds the alumni home dashboard: it reads the signed-in user's data from the app's private
 * shared preferences, shows the name, avatar, notification badges and a rotating background, and
 * wires each dashboard icon to a click listener. Most listeners launch a feature activity with a
 * content map or extras. The profile, directory and nearby listeners instead start a background
 * task that shares the fragment's progress dialog. The fields `user`, `moreData`,
 * `mProgressDialog` and `mBackground` are all filled in `onCreateView`, so the listeners and
 * `onResume` depend on that method having run first. The fragment subscribes to `NotificationCore`
 * in `onCreateView` to repaint badges and unsubscribes in `onDetach`.
 */
package com.melralor.es.ue.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.melralor.es.ue.campus.CampusActivity;
import com.melralor.es.ue.certificate.CertificateActivity;
import com.melralor.es.ue.colleagues.ColleaguesTask;
import com.melralor.es.ue.contactUs.ContactUsActivity;
import com.melralor.es.ue.course.ProgramHelper;
import com.melralor.es.ue.course.ProgramListActivity;
import com.melralor.es.ue.directory.DirectoryTask;
import com.melralor.es.ue.news.NewsActivity;
import com.melralor.es.ue.professionaldevelopment.ProfessionalDevActivity;
import com.melralor.es.ue.profile.ProfileTask;
import com.melralor.es.ue.profile.model.ProfileModel;
import com.melralor.es.ue.services.ServicesActivity;
import com.melralor.es.ue.services.ServicesConstants;
import com.melralor.es.ue.social.SocialActivity;
import com.melralor.es.ue.staff.StaffActivity;
import com.melralor.es.ue.survey.SurveyActivity;
import com.melralor.es.ue.survey.SurveyConstants;
import com.melralor.message.MessageActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the alumni dashboard; as an `Observer` it repaints its badge views whenever
 * `NotificationCore` broadcasts a notification message.
 */
public class DashboardAlumniFragment extends FragmentMelralor implements Observer {
    /**
     * Copied into the inherited `screenName` in `onCreate`.
     */
    private static final String SCREEN_NAME = "DASHBOARD";
    /**
     * Created at the end of `onCreateView` as a non-cancelable, indeterminate dialog. It is handed
     * to `ProfileTask`, `DirectoryTask` and `ColleaguesTask`, so those listeners must not run
     * before the view is built.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Preferences read once in `onCreateView`. Several listeners re-read the same file into a
     * local variable of the same name instead of using this field.
     */
    private SharedPreferences user;
    private RelativeLayout mBackground;
    /**
     * Parsed once from the "moreData" preference in `onCreateView`. Later changes to that
     * preference are not seen here until the view is recreated.
     */
    private JSONObject moreData;

    /**
     * Maps badge codes ("msg", "srv", "gnr", "evn", "new", "des", "ser") to their badge
     * `TextView`s. The whole map is handed to `NotificationCore.highlightingIcon` on create, on
     * resume and on each notification broadcast.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();

    private ArrayList<String> resourcesCourseDetail =
            new ArrayList<String>();

    /**
     * Opens certificates for the user's programs of the current role. It goes straight to
     * `CertificateActivity` when there is exactly one program and to a program picker when there
     * are several.
     */
    private OnClickListener loadCertificates = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Walks `moreData` from "roles", to the entry named by the "profile" preference, to
            // its "programs" array. Each step converts back to a string before the next lookup.
            // For example, with profile "3", `{"roles":{"3":{"programs":[...]}}}` yields that
            // programs array.
            JSONArray programs = JsonParser.getJSONArray(
                    JsonParser.getJSONObject(JsonParser.getJSONObject(moreData.toString(), "roles").toString(), user.getString("profile", "")).
                            toString(), "programs");
            HashMap<String, Object> content = new HashMap<String, Object>();

            if (programs.length() == 0) {
                Toast.makeText(getActivity(), R.string.program_empty, Toast.LENGTH_SHORT).show();
            } else {

                // The program list built by `ProgramHelper` can be smaller than the raw array, so
                // its size is checked separately from `programs.length()` below.
                ArrayList programsList = ProgramHelper.getProgramList(programs, null);

                if (programsList.size() > 1) {
                    Intent intent = new Intent(getActivity(), ProgramListActivity.class);

                    // For the picker, only the key travels in the content map. The "certificate"
                    // type is a direct intent extra instead.
                    content.put("com.melralor.key", "com.melralor.alumni");
                    intent.putExtra("com.melralor.type", "certificate");
                    intent.putExtra("PROGRAMS", programsList);
                    intent.putExtra("com.melralor.content", content);
                    startActivity(intent);

                } else if (programsList.size() == 1) {
                    Intent intent = new Intent(getActivity(), CertificateActivity.class);
                    content.put("com.melralor.key", "com.melralor.alumni");
                    content.put("com.melralor.type", "TYPE_DASH");
                    content.put("programId", ((HashMap) programsList.get(0)).get("programId"));
                    content.put("titlePlan", ((HashMap) programsList.get(0)).get("titlePlan"));
                    content.put("titleCode", ((HashMap) programsList.get(0)).get("titleCode"));
                    content.put("program", ((HashMap) programsList.get(0)).get("program"));
                    intent.putExtra("com.melralor.content", content);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.program_empty, Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Opens `NewsActivity` filtered to events, with titles taken from the event string resources.
     */
    private OnClickListener loadAgenda = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.alumni-EVENTS");
            intent.putExtra("com.melralor.type", "EVENTS");
            intent.putExtra("screenListName", getString(R.string.eventnews_list_title));
            intent.putExtra("screenDetailName", getString(R.string.eventnews_detail_title_text_view));
            intent.putExtra("filterKey", "EVENTS");
            startActivity(intent);
        }
    };

    /**
     * Opens messaging. The content map carries the directory filter request (mashup name, action
     * and `DirectoryTask` class) and its parameters, so `MessageActivity` can fetch directory
     * filters itself.
     */
    private OnClickListener loadMessages = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Map<String, String> arguments = new HashMap<String, String>();

            // Missing preferences become empty strings here, unlike the profile listener, which
            // passes nulls.
            arguments.put("userData", user.getString("userData", ""));
            arguments.put("userNC", user.getString("userNC", ""));
            arguments.put("roleId", user.getString("profile", ""));

            Intent intent = new Intent(getActivity(), MessageActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();

            content.put("com.melralor.type", "TYPE_ALUMNI");
            content.put("com.melralor.key", "com.melralor.alumni");
            content.put("PARAMETERS", arguments);
            content.put("MASHUP_NAME", "directoryGetFilterClient");
            content.put("ACTION", "GET_DIRECTORY_FILTERS");
            content.put("class", DirectoryTask.class);

            intent.putExtra("com.melralor.content", content);
            startActivity(intent);
        }
    };

    private OnClickListener loadSurvey = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SurveyActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.type", SurveyConstants.TYPE.SURVEY_GENERAL);
            content.put("com.melralor.key", "com.melralor.alumni");
            intent.putExtra("com.melralor.content", content);
            startActivity(intent);
        }
    };

    /**
     * Same launch as the agenda listener, but keyed and filtered to "NEWS" and using the news
     * title strings.
     */
    private OnClickListener loadNews = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.alumni-NEWS");
            intent.putExtra("com.melralor.type", "NEWS");
            intent.putExtra("screenListName", getString(R.string.news_title));
            intent.putExtra("screenDetailName", getString(R.string.news_title_detail));
            intent.putExtra("filterKey", "NEWS");
            startActivity(intent);
        }
    };

    /**
     * Fetches the private profile through `ProfileTask`, which shows the shared progress dialog
     * while it runs.
     */
    private OnClickListener loadProfile = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileTask profileTask;
            profileTask = new ProfileTask(getActivity());
            profileTask.setmProgressDialog(mProgressDialog);
            profileTask.setKey("com.melralor.alumni");

            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> arguments = new HashMap<String, Object>();

            arguments.put("userId", user.getString("userId", null));
            arguments.put("userNC", user.getString("userNC", null));
            arguments.put("roleId", user.getString("profile", null));
            // "userData" is stored as a JSON string and passed on as a parsed `JSONObject`. If it
            // is absent, the null default goes to `createJSONObject`.
            arguments.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
            // Without a stored token the literal "NOMOODLE" is sent.
            arguments.put("userToken", user.getString("userToken", "NOMOODLE"));

            // A fresh load is forced only when no profile is cached under "com.melralor.alumni".
            // Otherwise the task may use the cached one.
            if (ProfileModel.getInstance().getProfile("com.melralor.alumni") == null) {
                profileTask.setForceToRefresh(true);
            } else {
                profileTask.setForceToRefresh(false);
            }
            profileTask.executeTask("ACTION_GET_PROFILE", "profileGetPrivateProfileClientV2", arguments);
        }
    };

    /**
     * The notification screen's class name is looked up from the modules registry under
     * "notification"/"activity" and started by reflection with no extras.
     */
    private OnClickListener loadNotifications = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String className = ModulesModel.getInstance().getClass("notification", "activity");
            ReflectionMelralor.startActivity(getActivity(), className, null );
        }
    };

    private OnClickListener loadSocial = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SocialActivity.class);

            intent.putExtra("com.melralor.key", "com.melralor.alumni");
            startActivity(intent);
        }
    };

    /**
     * Like notifications, the settings activity is resolved by name. It is launched for a result
     * with request code 100, passing this fragment as the caller.
     */
    private OnClickListener loadSettings = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String className = ModulesModel.getInstance().getClass("settings", "activity");
            ReflectionMelralor.startActivityForResult(getActivity(), DashboardAlumniFragment.this, className, null, 100 );
        }
    };

    private OnClickListener loadCampus = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The content map is a `HashMap`, which is `Serializable`, so `putExtra` stores it as
            // a serializable extra.
            HashMap<String, String> content = new HashMap<String, String>();

            Intent i = new Intent(getActivity(), CampusActivity.class);
            content.put("com.melralor.key", "com.melralor.alumni");
            i.putExtra("com.melralor.content", content);
            startActivity(i);
        }
    };

    private OnClickListener loadServices = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ServicesActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.alumni");
            intent.putExtra("com.melralor.type", ServicesConstants.TYPE_SERVICES);
            startActivity(intent);
        }
    };

    /**
     * Opens the alumni website in the in-app web view.
     */
    private OnClickListener loadWeb = new OnClickListener() {

        @Override
        public void onClick(View v) {

            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // The "urls" preference holds a JSON object. When it lacks "webalumni", a built-in
            // default address is used.
            JSONObject json = JsonParser.createJSONObject(user.getString("urls", ""));
            String url = JsonParser.getString(json, "webalumni", "https://alumni.university.example/");

            Intent i = new Intent(getActivity(), MelralorWebView.class);
            i.putExtra("melralor.KEY_URL", url);
            i.putExtra("melralor.KEY_TITLE", getString(R.string.dash_webalumni));
            i.putExtra("melralor.KEY_SCREEN_NAME", "WEB ALUMNI");
            i.putExtra("melralor.KEY_MORE", true);
            startActivity(i);
        }
    };

    private OnClickListener loadJobseek = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ProfessionalDevActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.alumni");
            startActivity(intent);
        }
    };

    /**
     * Unlike the other listeners, this one starts `StaffActivity` through the host activity rather
     * than the fragment.
     */
    private OnClickListener loadStaff = new OnClickListener() {

        @Override
        public void onClick(View v) {

            HashMap<String, String> content = new HashMap<String, String>();

            content.put("com.melralor.key", "com.melralor.alumni");

            Intent intent = new Intent(getActivity(), StaffActivity.class);
            intent.putExtra("com.melralor.content", content);
            getActivity().startActivity(intent);


        }
    };

    /**
     * Runs `DirectoryTask` to fetch directory filters, with empty-string defaults for any missing
     * user preference.
     */
    private OnClickListener loadDirectory = new OnClickListener() {
        @Override
        public void onClick(View v) {

            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> arguments = new HashMap<String, Object>();

            arguments.put("userData", user.getString("userData", ""));
            arguments.put("userNC", user.getString("userNC", ""));
            arguments.put("roleId", user.getString("profile", ""));
            arguments.put("userId", user.getString("userId", ""));

            DirectoryTask dTask = new DirectoryTask(getActivity(), mProgressDialog);
            dTask.setKey("com.melralor.alumni");
            dTask.executeTask("GET_DIRECTORY_FILTERS", "directoryGetFilterClient", arguments);
        }
    };

    private OnClickListener loadContactUs = new OnClickListener() {

        @Override
        public void onClick(View v) {

            HashMap<String, String> content = new HashMap<String, String>();
            content.put("com.melralor.key", "com.melralor.alumni");
            content.put("com.melralor.type", "PRIVATE");
            Intent i = new Intent(getActivity(), ContactUsActivity.class);
            i.putExtra("com.melralor.content", content);
            startActivity(i);

        }
    };

    /**
     * Shows alumni colleagues nearby only once location access is available. The check covers only
     * fine location, but both coarse and fine are requested. Request code 1 is matched in
     * `onRequestPermissionsResult`.
     */
    private OnClickListener loadNearby = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                callNearbyTask();
            }
        }
    };

    /**
     * Inflates the dashboard and fills the shared fields used by the listeners and by `onResume`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dashboard_alumni_view_normal_p_style1, container, false);
        // Visibility 8 is `View.GONE`, so the host activity's separator is removed from layout
        // while this dashboard is shown. The next line's cast assumes the host is an
        // `AppCompatActivity`.
        getActivity().getWindow().getDecorView().findViewById(com.melralor.es.ue.R.id.main_separator).setVisibility(8);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Must be read before `moreData` below, which is parsed from one of its entries.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView name = (TextView) rootView.findViewById(R.id.dash_user_name);

        name.setText(user.getString("name", ""));
        moreData = JsonParser.createJSONObject(user.getString("moreData", ""));

        ImageView userImageView = (ImageView) rootView.findViewById(R.id.dash_user_image);
        // Loads the avatar from "userImg" in `moreData`, falling back to a fixed default address.
        // It shows the styled placeholder while loading and crops the image round.
        Glide.with(getContext())
                .load(JsonParser.getString(moreData, "userImg", "http://www.vendor.example/noimage"))
                .placeholder(StyleMelralor.getImage(getContext(), "user_alumni_icon"))
                .transform(new RoundImageTransform(getContext()))
                .into(userImageView);

        // Registered here and removed in `onDetach`, so badge updates arrive only while the
        // fragment is attached.
        NotificationCore.getObservableObject().addObserver(this);

        resourcesToPaint.put("msg", ((TextView) rootView.findViewById(R.id.dash_badge_messages)));
        resourcesToPaint.put("srv", ((TextView) rootView.findViewById(R.id.dash_badge_survey)));
        resourcesToPaint.put("gnr", ((TextView) rootView.findViewById(R.id.dash_badge_notif)));
        resourcesToPaint.put("evn", ((TextView) rootView.findViewById(R.id.dash_badge_event)));
        resourcesToPaint.put("new", ((TextView) rootView.findViewById(R.id.dash_badge_news)));
        resourcesToPaint.put("des", ((TextView) rootView.findViewById(R.id.dash_badge_jobseek)));
        resourcesToPaint.put("ser", ((TextView) rootView.findViewById(R.id.dash_badge_services)));

        // Paints the badges once with the current state. Later changes come through `update` and
        // `onResume`.
        NotificationCore.highlightingIcon(resourcesToPaint);

        ImageView dashNotificationsButton = (ImageView) rootView.findViewById(R.id.dash_notif_btn);
        ImageView dashEvents = (ImageView) rootView.findViewById(R.id.dash_agenda_btn);
        ImageView dashProfile = (ImageView) rootView.findViewById(R.id.dash_profile_btn);
        ImageView dashSocialButton = (ImageView) rootView.findViewById(R.id.dash_social_btn);
        ImageView dashNewsButton = (ImageView) rootView.findViewById(R.id.dash_news_btn);
        ImageView dashMessagesButton = (ImageView) rootView.findViewById(R.id.dash_messages_btn);
        ImageView dashSurveyButton = (ImageView) rootView.findViewById(R.id.dash_survey_btn);
        ImageView dashCampus = (ImageView) rootView.findViewById(R.id.dash_campus_btn);
        ImageView dashJobSeek = (ImageView) rootView.findViewById(R.id.dash_jobseek_btn);
        ImageView dashStaff = (ImageView) rootView.findViewById(R.id.dash_staff_btn);
        ImageView dashDirectory = (ImageView) rootView.findViewById(R.id.dash_directory_btn);
        ImageView dashContact = (ImageView) rootView.findViewById(R.id.dash_contactus_btn);
        ImageView dashNearby = (ImageView) rootView.findViewById(R.id.dash_nearby_btn);
        ImageView dashSettings = (ImageView) rootView.findViewById(R.id.dash_settings_btn);
        ImageView dashServices = (ImageView) rootView.findViewById(R.id.dash_services_btn);
        ImageView dashWeb = (ImageView) rootView.findViewById(R.id.dash_webalumni_btn);
        ImageView dashCertificate = (ImageView) rootView.findViewById(R.id.dash_certificates_btn);

        dashNotificationsButton.setOnClickListener(loadNotifications);
        dashEvents.setOnClickListener(loadAgenda);
        dashProfile.setOnClickListener(loadProfile);
        dashSocialButton.setOnClickListener(loadSocial);
        dashNewsButton.setOnClickListener(loadNews);
        dashMessagesButton.setOnClickListener(loadMessages);
        dashSurveyButton.setOnClickListener(loadSurvey);
        dashCampus.setOnClickListener(loadCampus);
        dashJobSeek.setOnClickListener(loadJobseek);
        dashStaff.setOnClickListener(loadStaff);
        dashDirectory.setOnClickListener(loadDirectory);
        dashContact.setOnClickListener(loadContactUs);
        dashNearby.setOnClickListener(loadNearby);
        dashSettings.setOnClickListener(loadSettings);
        dashServices.setOnClickListener(loadServices);
        dashWeb.setOnClickListener(loadWeb);
        dashCertificate.setOnClickListener(loadCertificates);

        // Touch feedback is attached only when `Constants.API` exceeds 10. The web icon gets no
        // touch listener in either case.
        if (Constants.API > 10) {
            dashNotificationsButton.setOnTouchListener(StyleMelralor.onTouch);
            dashEvents.setOnTouchListener(StyleMelralor.onTouch);
            dashProfile.setOnTouchListener(StyleMelralor.onTouch);
            dashSocialButton.setOnTouchListener(StyleMelralor.onTouch);
            dashNewsButton.setOnTouchListener(StyleMelralor.onTouch);
            dashMessagesButton.setOnTouchListener(StyleMelralor.onTouch);
            dashSurveyButton.setOnTouchListener(StyleMelralor.onTouch);
            dashCampus.setOnTouchListener(StyleMelralor.onTouch);
            dashJobSeek.setOnTouchListener(StyleMelralor.onTouch);
            dashStaff.setOnTouchListener(StyleMelralor.onTouch);
            dashDirectory.setOnTouchListener(StyleMelralor.onTouch);
            dashContact.setOnTouchListener(StyleMelralor.onTouch);
            dashNearby.setOnTouchListener(StyleMelralor.onTouch);
            dashSettings.setOnTouchListener(StyleMelralor.onTouch);
            dashServices.setOnTouchListener(StyleMelralor.onTouch);
            dashCertificate.setOnTouchListener(StyleMelralor.onTouch);
        }

        // The dialog is built after the listeners are assigned. This is harmless because no click
        // can happen before the returned view is on screen.
        String loadingText = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingText);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mBackground = (RelativeLayout) rootView.findViewById(R.id.dash_bg);

        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be non-null. Only the "com.melralor.notification" message refreshes the badges;
        // other messages are ignored.
        String msg = data.toString();

        if ("com.melralor.notification".equals(msg)) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    /**
     * Badges are repainted because counts may have changed while another screen was in front. The
     * background is also rechecked for rotation.
     */
    @Override
    public void onResume() {
        super.onResume();

        NotificationCore.highlightingIcon(resourcesToPaint);
        changeBackground();
    }

    /**
     * Balances the `addObserver` in `onCreateView`, so the notification source no longer holds
     * this fragment once it is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCore.getObservableObject().deleteObserver(DashboardAlumniFragment.this);
    }

    /**
     * Picks one of five backgrounds and keeps it until a stored interval has passed. The choice
     * and its time are persisted, so it survives restarts.
     */
    private void changeBackground() {
        int[] backgrounds = new int[]{

                R.drawable.bg8,
                R.drawable.bg9,
                R.drawable.bg10,
                R.drawable.bg11,
                R.drawable.bg12,
        };

        int length = backgrounds.length;
        int backgroundPosition = 0;

        SharedPreferences user = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        // With no stored time the default is the epoch, so on first run the elapsed time is huge
        // and a new background is always picked.
        long lastChange = user.getLong("dateBackground", new Date(0).getTime());
        long elapsedMilliSeconds = new Date().getTime() - lastChange;
        backgroundPosition = user.getInt("backgroundPosition", 0);

        // The "secondsToChangeBackground" value is compared directly with elapsed milliseconds.
        // For example, with a stored threshold of 60000 and 90000 ms since the last change, a new
        // index is drawn; with 30000 ms elapsed, the stored index is reused.
        if (elapsedMilliSeconds > user.getLong("secondsToChangeBackground",
                Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND)) {
            // The argument reduces to `length`, so the index is in 0..4 for the five drawables.
            backgroundPosition = new Random().nextInt(length - 0 + 0);
            SharedPreferences.Editor editor = user.edit();

            editor.putLong("dateBackground", new Date().getTime());
            editor.putInt("backgroundPosition", backgroundPosition);
            // `commit` writes synchronously, so the next `onResume` reads the new time and index.
            editor.commit();
        }

        // The stored index is used without a bounds check, so it must stay below the array length
        // if the array changes.
        mBackground.setBackgroundResource(backgrounds[backgroundPosition]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `screenName` is an inherited field. It is set ahead of `super.onCreate` so it already
        // holds this screen's name when the base class's `onCreate` runs.
        screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 1 is the nearby request. The results follow the requested order, coarse then
            // fine, and the task starts only when both were granted; otherwise nothing happens.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    callNearbyTask();
                }
            }
        }
    }

    /**
     * Sends the user's courses to `ColleaguesTask` to find colleagues worldwide. Called directly
     * when permission already exists, or after it is granted.
     */
    public void callNearbyTask() {
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Courses are re-read from preferences rather than from the `moreData` field.
        JSONObject dataUser = JsonParser.createJSONObject(user.getString("moreData", ""));
        JSONArray courses = JsonParser.getJSONArray(dataUser.toString(), "courses");
        JSONObject list = new JSONObject();
        JSONArray array = null;
        JSONObject courseObj = null;

        try {
            array = new JSONArray();

            // Each course becomes `{"graduationID": generation, "courseID": courseID}`. For
            // example, `[{"generation":"2015","courseID":"A1"}]` gives
            // `{"list":[{"graduationID":"2015","courseID":"A1"}]}`. Missing fields become empty
            // strings.
            for (int index = 0; index < courses.length(); index++) {
                courseObj = new JSONObject();
                JSONObject courseDetail = courses.getJSONObject(index);

                courseObj.put("graduationID", JsonParser.getString(courseDetail, "generation", ""));
                courseObj.put("courseID", JsonParser.getString(courseDetail, "courseID", ""));


                array.put(courseObj);
            }

            // The array is attached only after the loop. If an entry throws, `list` stays an empty
            // object, and the task below still runs with it.
            list.put("list", array);

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", user.getString("userId", ""));
        parameters.put("userNC", user.getString("userNC", ""));
        parameters.put("courses", list);

        // Shares the fragment's progress dialog. The task is given a null action name and the
        // "colleaguesInTheWorldClient" mashup.
        ColleaguesTask cTask = new ColleaguesTask(getActivity(), mProgressDialog);
        cTask.setKey("com.melralor.alumni");
        cTask.executeTask(null, "colleaguesInTheWorldClient", parameters);
    }
}
