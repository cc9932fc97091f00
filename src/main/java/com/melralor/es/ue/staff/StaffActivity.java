/*
 * Hosts the staff screens: on first creation it puts a StaffListFragment into the main container
 * and passes the launching intent's extras as its arguments. It also keeps a static reference to
 * itself, answers help requests for the alumni profile and forwards model removal to StaffModel.
 */
package com.melralor.es.ue.staff;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.staff.model.StaffModel;

import java.util.HashMap;

public class StaffActivity extends ActivityMelralor implements SettingsHelp {
    /**
     * Static handle to the live activity; onDestroy clears it only if it still points to this same
     * instance.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only when there is no saved state.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            StaffListFragment fragment = new StaffListFragment();
            fragment.setArguments(bundle);
            mFragmentTransaction.add(R.id.main_container, fragment);
            mFragmentTransaction.commit();
            // Runs the add right away so the list fragment is attached before onCreate returns.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        StaffModel.getInstance().removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String perfilId) {
        HashMap<String, String> helpInfo = null;
        // Only the alumni profile gets help; every other profile id, including null, gets a null
        // map.
        if (Role.PROFILE_ALUMNI.getRole().equals(perfilId)) {
            helpInfo = new HashMap<>();
            helpInfo.put("title", Constants.CONTEXT.getString(R.string.staff_help_alumni_title));
            helpInfo.put("detail", Constants.CONTEXT.getString(R.string.staff_help_alumni_detail));
            helpInfo.put("icon", "notif_staff");
        }
        return helpInfo;
    }
}
