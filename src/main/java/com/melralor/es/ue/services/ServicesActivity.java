/*
 * Hosts a ServicesListFragment in the main container, passing the intent extras to it as
 * arguments, and supplies help text for the alumni role.
 */
package com.melralor.es.ue.services;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;

import java.util.HashMap;

public class ServicesActivity extends ActivityMelralor implements SettingsHelp {

    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle extras = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        ServicesListFragment fragment = new ServicesListFragment();
        fragment.setArguments(extras);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the committed replace at once, so the fragment's view exists by the time onCreate
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if no newer instance has already replaced it.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {

    }

    /**
     * Gives a title, a detail and an icon name only for the alumni role; any other role gets null.
     */
    @Override
    public HashMap<String, String> getHelp(String role) {
        HashMap<String, String> result = null;
        if (Role.PROFILE_ALUMNI.getRole().equals(role)) {
            result = new HashMap<>();
            result.put("title", Constants.CONTEXT.getString(R.string.services_help_alumni_title));
            result.put("detail", Constants.CONTEXT.getString(R.string.services_help_alumni_detail));
            result.put("icon", "notif_ser");
        }
        return result;
    }

    @Override
    public void removeModel() {

    }

}
