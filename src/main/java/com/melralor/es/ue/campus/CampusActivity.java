/*
 * Hosts the campus list screen: on a fresh start it adds a CampusListFragment to the main
 * container and passes it this activity's intent extras as arguments. The activity is exposed
 * through a static context, answers help requests for the alumni role, and clears data by
 * delegating to CampusModel.
 */
package com.melralor.es.ue.campus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.model.CampusModel;

import java.util.HashMap;

public class CampusActivity extends ActivityMelralor implements SettingsHelp {

    private final static String SCREEN_NAME = "CAMPUS";

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        // screenName is set first so it already holds this screen's name while the base class runs
        // its creation step.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        this.context = this;
        Bundle args = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            CampusListFragment fragment = new CampusListFragment();
            fragment.setArguments(args);
            transaction.add(R.id.main_container, fragment);
            transaction.commit();
        }
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();

    }

    @Override
    public void removeModel() {
        CampusModel.getInstance().removeModel();
    }

    /**
     * Getter for the available help
     *
     * @return available Help
     */
    @Override
    public HashMap<String, String> getHelp(String target) {
        // Stays null for any target other than the alumni profile, so other roles get no help
        // entry.
        HashMap<String, String> availableHelp = null;
        if (Role.PROFILE_ALUMNI.getRole().equals(target)) {
            availableHelp = new HashMap<String, String>();
            availableHelp.put("title", Constants.CONTEXT.getString(R.string.campus_help_alumni_title));
            availableHelp.put("detail", Constants.CONTEXT.getString(R.string.campus_help_alumni_detail));
            availableHelp.put("icon", "notif_campus");
        }
        return availableHelp;
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer instance created earlier
        // keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
