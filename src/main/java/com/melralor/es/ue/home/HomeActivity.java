/*
 * Chooses the first screen at startup. If the launch intent's "com.melralor.content" map sets
 * "com.melralor.loadDashboard" to false, the login fragment is shown. Otherwise the stored profile
 * role picks the student, alumni or professor dashboard, the staff support activity, or the login
 * fragment as a fallback. A result code of 100 clears the models and restarts the app, either as a
 * support session or at the public info screen. Push payloads are stored in AppointmentModel.
 */
package com.melralor.es.ue.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.MelralorPush;
import com.melralor.appcore.utils.Role;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.AppointmentModel;
import com.melralor.es.ue.messagebb.model.MessageBBModel;
import com.melralor.es.ue.publicinfo.PublicInfoActivity;
import com.melralor.es.ue.support.SupportActivity;
import com.melralor.es.ue.support.SupportModel;

import java.util.HashMap;

/**
 * This activity loads the dashboard for the user's profile or the login screen.
 */
public class HomeActivity extends ActivityMelralor implements MelralorPush {

    private SharedPreferences user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Bundle extras = getIntent().getExtras();
        // Defaults to true, so with no extras the stored role decides.
        boolean loadLogin = true;

        // The extras may tell whether the dashboard must be loaded
        if (extras != null) {
            // The content extra must be a HashMap. The "com.melralor.loadDashboard" value must be a
            // non-null Boolean, or the cast below throws.
            HashMap<String, Object> params = (HashMap<String, Object>) extras.get("com.melralor.content");
            if (params != null) {
                if (params.containsKey("com.melralor.loadDashboard")) {
                    // Unboxed directly, so a map without the key leaves the role-based path on.
                    loadLogin = (boolean) params.get("com.melralor.loadDashboard");
                }
            }
        }

        FragmentManager mng = getSupportFragmentManager();
        Fragment dashboardFrag;

        FragmentTransaction tran = mng.beginTransaction();
        if (loadLogin) {
            user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // A missing profile becomes "0"; any value matching no branch below ends at the login
            // fragment.
            String profile = user.getString("profile", "0");
            // Loads the right dashboard
            if (Role.PROFILE_STUDENT.getRole().equals(profile)) {
                dashboardFrag = new DashboardStudentFragment();
                tran.replace(R.id.main_container, dashboardFrag);
            } else if (Role.PROFILE_ALUMNI.getRole().equals(profile)) {
                dashboardFrag = new DashboardAlumniFragment();
                tran.replace(R.id.main_container, dashboardFrag);
            } else if (Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
                dashboardFrag = new DashboardProfessorFragment();
                tran.replace(R.id.main_container, dashboardFrag);
            } else if (profile.equals("staff")) {
                // Starts another activity and finishes this one; the transaction below is still
                // committed, with no fragment added.
                loadStaffView();
            } else {
                dashboardFrag = new LoginMultiprofileFragment();
                // The launch extras, which may be null, become the login fragment's arguments.
                dashboardFrag.setArguments(extras);
                tran.replace(R.id.main_container, dashboardFrag);
            }
        } else {
            dashboardFrag = new LoginMultiprofileFragment();
            dashboardFrag.setArguments(extras);
            tran.replace(R.id.main_container, dashboardFrag);
        }
        tran.commit();

    }

    @Override
    public void setKeyModule() {

    }

    /**
     * Loads fragment for staff
     */
    private void loadStaffView() {
        Intent intent = new Intent(this, SupportActivity.class);
        // the flags clears the activities stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing removes HomeActivity, so back does not return to it.
        finish();
    }

    @Override
    public void removeModel() {
        // clears the data from session
        MessageBBModel.getInstance().removeModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code, not the request code; the professor dashboard also uses 100, but
        // as the request code when it opens settings.
        if (resultCode == 100) {
            removeAllModels();

            Intent newIntent;

            // verify if is support and login dummy
            if (SupportModel.getInstance().isSupport() && SupportModel.getInstance().isDummyLogin()) {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Restores the support session from preferences before the dummy login flag is
                // cleared and saved.
                SupportModel.getInstance().restoreData(prefs);

                SupportModel.getInstance().setIsDummyLogin(false);
                SupportModel.getInstance().persistData();

                // Replaces the "app" module configuration with "app_config.json" and persists it
                // before the restart.
                ModulesModel.getInstance().removeConfigModule("app");
                ModulesModel.getInstance().setConfigModule("app", "app_config.json");
                ModulesModel.getInstance().persistData();

                HashMap<String, Boolean> params = new HashMap<>();
                // onCreate of this class reads only "com.melralor.loadDashboard" from this map, so
                // the new instance still picks its screen from the stored profile.
                params.put("loadSupport", true);

                newIntent = new Intent(this, HomeActivity.class);
                newIntent.putExtra("com.melralor.content", params);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // This activity is finished before the new one is started.
                finish();
                startActivity(newIntent);
            } else {
                newIntent = new Intent(this, PublicInfoActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(newIntent);
            }

        }
    }

    @Override
    public void onPushReceived(Bundle content) {
        HashMap<String, Object> data = getExtraPush(content);
        // Appointments
        AppointmentModel.getInstance().setExtraMap("com.melralor.dashStudent" + "#PUSH", data);
        AppointmentModel.getInstance().persistData();
    }

    /**
     * Method to obtain the elements of the push message
     *
     * @param  extras elements of the push message
     * @return        HashMap with the elements of the push message
     */
    private HashMap<String, Object> getExtraPush(Bundle extras) {
        HashMap<String, Object> values = new HashMap<>();
        if (extras != null) {
            // Bundle.get returns null for an absent key, so the map always has these four keys
            // once extras is non-null; a null bundle gives an empty map.
            values.put("message", extras.get("message"));
            values.put("title", extras.get("title"));
            values.put("cId", extras.get("cId"));
            values.put("nId", extras.get("nId"));
        }

        return values;
    }


}
