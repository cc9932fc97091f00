/*
 * Lets a user who holds several roles choose which one to sign in as. While building the view it
 * reads the stored moreData JSON from the package-named SharedPreferences, takes its roles object,
 * and fills up to four icon slots in a fixed order: student, professor, alumni, then staff when
 * the support model allows it. Tapping an icon writes that role's identity into the same
 * preferences, then replaces the whole task with the home or support activity. The roles and
 * moreData fields loaded by buildIcons are read again by every click, so buildIcons must run
 * before any icon can be tapped.
 */
package com.melralor.es.ue.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.support.SupportActivity;
import com.melralor.es.ue.support.SupportModel;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMultiprofileFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "MULTIPROFILE";
    /**
     * Comes from the launch content's loadSupport flag. When true, onViewCreated opens the support
     * screen at once, without waiting for a tap.
     */
    private boolean loadSupport;

    private RelativeLayout container1, container2, container3, container4;
    private ImageView profileImg1, profileImg2, profileImg3, profileImg4;
    private TextView profileTxt1, profileTxt2, profileTxt3, profileTxt4;
    private boolean changeProfile;

    /**
     * Both are filled by buildIcons. moreData is the whole stored JSON and roles is its roles
     * object, keyed by profile name. doLoginMultiprofile adds userImg to moreData and writes it
     * back.
     */
    private JSONObject roles, moreData;

    /**
     * The student, professor and alumni listeners all follow one pattern: store the role, then
     * open the home dashboard.
     */
    private View.OnClickListener onClickStudent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLoginMultiprofile(Role.STUDENT.getRole(), Role.PROFILE_STUDENT.getRole());
            loadDashboard();
        }
    };

    private View.OnClickListener onClickProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLoginMultiprofile(Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
            loadDashboard();
        }
    };

    private View.OnClickListener onClickStaff = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Staff passes its role id and profile key as literals. "staff" is also the key
            // buildIcons checks in roles, so the user getters read that same entry.
            doLoginMultiprofile("5", "staff");
            loadStaffView();
        }
    };

    private View.OnClickListener onClickAlumni = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLoginMultiprofile(Role.ALUMNI.getRole(), Role.PROFILE_ALUMNI.getRole());
            loadDashboard();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_multiprofile_view_normal_p_style1, container, false);
        screenName = SCREEN_NAME;
        ((ActivityMelralor) getActivity()).getSupportActionBar().hide();
        // Hides the window's separator under the toolbar as well as the action bar.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        // FLAGS
        changeProfile = false;

        // The arguments carry a serialized HashMap under "com.melralor.content". Both flags stay
        // false when the bundle, the map or the key is absent.
        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.get("com.melralor.content");
            if (content != null) {
                if (content.containsKey("CHANGE_PROFILE")) {
                    changeProfile = (boolean) content.get("CHANGE_PROFILE");
                }

                if (content.containsKey("loadSupport")) {
                    loadSupport = (boolean) content.get("loadSupport");
                }
            }
        }

        // The views must be looked up before buildIcons runs, because it writes into them.
        profileImg1 = (ImageView) view.findViewById(R.id.multiprofile_btn1);
        profileImg2 = (ImageView) view.findViewById(R.id.multiprofile_btn2);
        profileImg3 = (ImageView) view.findViewById(R.id.multiprofile_btn3);
        profileImg4 = (ImageView) view.findViewById(R.id.multiprofile_btn4);
        profileTxt1 = (TextView) view.findViewById(R.id.multiprofile_txt1);
        profileTxt2 = (TextView) view.findViewById(R.id.multiprofile_txt2);
        profileTxt3 = (TextView) view.findViewById(R.id.multiprofile_txt3);
        profileTxt4 = (TextView) view.findViewById(R.id.multiprofile_txt4);

        container1 = (RelativeLayout) view.findViewById(R.id.multiprofile_container1);
        container2 = (RelativeLayout) view.findViewById(R.id.multiprofile_container2);
        container3 = (RelativeLayout) view.findViewById(R.id.multiprofile_container3);
        container4 = (RelativeLayout) view.findViewById(R.id.multiprofile_container4);

        // The shared touch listener is attached only when Constants.API is above 10.
        if (Constants.API > 10) {
            profileImg1.setOnTouchListener(StyleMelralor.onTouch);
            profileImg2.setOnTouchListener(StyleMelralor.onTouch);
            profileImg3.setOnTouchListener(StyleMelralor.onTouch);
            profileImg4.setOnTouchListener(StyleMelralor.onTouch);
        }

        buildIcons();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Jumps straight to the support activity and finishes the host. Unlike the staff click,
        // this path does not call doLoginMultiprofile first, so no role is stored.
        if (loadSupport) {
            loadStaffView();
        }
    }

    /**
     * Slots are filled from left to right with no gaps, and current counts the slots used so far
     * to decide where the next role goes. For example, with student, alumni and staff present:
     * student takes slot 1 (current 1), alumni takes slot 2 (current reset to 1, then 2), and
     * staff takes slot 3. Each label is the role's roleDescription, falling back to a string
     * resource.
     */
    private void buildIcons() {
        int current = 0;

        // This is the private preferences file named after the package, the same file
        // doLoginMultiprofile writes.
        SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        moreData = JsonParser.createJSONObject(sharedPref.getString("moreData", ""));

        roles = JsonParser.getJSONObject(moreData.toString(), "roles");

        // STUDENT
        if (roles.has("student")) {
            String multiprofile_student = getString(R.string.multiprofile_student);
            JSONObject profileStudent = JsonParser.getJSONObject(roles.toString(), "student");
            String roleDescription = JsonParser.getString(profileStudent, "roleDescription", multiprofile_student);
            profileImg1.setBackgroundResource(R.drawable.multiprofile_student_icon);
            profileTxt1.setText(roleDescription);
            profileImg1.setOnClickListener(onClickStudent);
            container1.setVisibility(View.VISIBLE);
            current++;
        }

        // PROFESSOR
        if (roles.has("professor")) {
            String multiprofile_professor = getString(R.string.multiprofile_professor);
            JSONObject profileProfessor = JsonParser.getJSONObject(roles.toString(), "professor");
            String roleDescription = JsonParser.getString(profileProfessor, "roleDescription", multiprofile_professor);
            // current is 0 or 1 here, so professor lands in slot 1 without a student and in slot 2
            // with one.
            if (current == 0) {
                profileImg1.setBackgroundResource(R.drawable.multiprofile_professor_icon);
                profileTxt1.setText(roleDescription);
                profileImg1.setOnClickListener(onClickProfessor);
                container1.setVisibility(View.VISIBLE);
            } else {
                profileImg2.setBackgroundResource(R.drawable.multiprofile_professor_icon);
                profileTxt2.setText(roleDescription);
                profileImg2.setOnClickListener(onClickProfessor);
                container2.setVisibility(View.VISIBLE);
            }
            current++;
        }

        // ALUMNI
        if (roles.has("alumni")) {
            String multiprofile_alumni = getString(R.string.multiprofile_alumni);
            JSONObject profileAlumni = JsonParser.getJSONObject(roles.toString(), "alumni");
            String roleDescription = JsonParser.getString(profileAlumni, "roleDescription", multiprofile_alumni);

            // Alumni takes slot 3 when both earlier roles were placed, slot 1 when none was, otherwise slot 2.
            if (current == 2) {
                profileImg3.setBackgroundResource(R.drawable.multiprofile_alumni_icon);
                profileTxt3.setText(roleDescription);
                profileImg3.setOnClickListener(onClickAlumni);
                container3.setVisibility(View.VISIBLE);
            } else if (current == 0) {
                profileImg1.setBackgroundResource(R.drawable.multiprofile_alumni_icon);
                profileTxt1.setText(roleDescription);
                profileImg1.setOnClickListener(onClickAlumni);
                container1.setVisibility(View.VISIBLE);
            } else {
                profileImg2.setBackgroundResource(R.drawable.multiprofile_alumni_icon);
                profileTxt2.setText(roleDescription);
                profileImg2.setOnClickListener(onClickAlumni);
                container2.setVisibility(View.VISIBLE);
                // Slot 2 is taken now, so staff goes to slot 3.
                current = 1;
            }
            current++;
        }

        // STAFF SUPPORT
        if (roles.has("staff") && SupportModel.getInstance().isSupport()) {
            String multiprofileStaff = getString(R.string.multiprofile_staff);
            JSONObject profileStaff = JsonParser.getJSONObject(roles.toString(), "staff");
            String roleDescription = JsonParser.getString(profileStaff, "roleDescription", multiprofileStaff);
            if (current == 3) {
                profileImg4.setBackgroundResource(R.drawable.multiprofile_support_icon);
                profileTxt4.setText(roleDescription);
                profileImg4.setOnClickListener(onClickStaff);
                container4.setVisibility(View.VISIBLE);
            } else if (current == 2) {
                profileImg3.setBackgroundResource(R.drawable.multiprofile_support_icon);
                profileTxt3.setText(roleDescription);
                profileImg3.setOnClickListener(onClickStaff);
                container3.setVisibility(View.VISIBLE);
            } else {
                profileImg2.setBackgroundResource(R.drawable.multiprofile_support_icon);
                profileTxt2.setText(roleDescription);
                profileImg2.setOnClickListener(onClickStaff);
                container2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each of these getters re-reads roles[profile] and passes an empty-string default for a
     * missing field. The profile must match a key in roles.
     */
    private String getUserId(String profile) {
        JSONObject profiledata = JsonParser.getJSONObject(roles.toString(), profile);
        return JsonParser.getString(profiledata, "userId", "");
    }

    private String getUserEmail(String profile) {
        JSONObject profiledata = JsonParser.getJSONObject(roles.toString(), profile);
        return JsonParser.getString(profiledata, "userEmail", "");
    }

    private String getUserImage(String profile) {
        JSONObject profiledata = JsonParser.getJSONObject(roles.toString(), profile);
        return JsonParser.getString(profiledata, "userImage", "");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK starts the target as the root of a
     * fresh task, and finish() ends the host. As a result, Back does not return to the profile
     * picker.
     */
    private void loadStaffView() {
        Intent dashboard = new Intent(getActivity(), SupportActivity.class);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        getActivity().finish();
    }


    /**
     * Stores the chosen role in the same file buildIcons reads. roleId and profile are saved as
     * given, userId and email come from that role's entry, and the role's userImage is saved as
     * userImg inside moreData.
     */
    private void doLoginMultiprofile(String roleId, String profile) {
        SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String userId = getUserId(profile);
        String userEmail = getUserEmail(profile);
        String userImage = getUserImage(profile);

        editor.putString("roleId", roleId);
        editor.putString("profile", profile);
        editor.putString("userId", userId);
        editor.putString("email", userEmail);

        // new Date(0).getTime() is 0, so this resets the notification sync date to the epoch.
        editor.putLong("dateSyncNotifications", new Date(Long.valueOf(0)).getTime());

        // If put fails, the stack trace is printed and moreData is not stored, but the other keys
        // are still applied below.
        try {
            moreData.put("userImg", userImage);
            editor.putString("moreData", moreData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the activity started right after sees the new values.
        editor.apply();
    }

    /**
     * Uses the same task-clearing flags as loadStaffView but opens HomeActivity.
     */
    public void loadDashboard() {
        Intent dashboard = new Intent(getActivity(), HomeActivity.class);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        getActivity().finish();
    }

}
