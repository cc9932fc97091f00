/*
 * Hosts the contact-us screen: on creation it inflates the shared main layout and adds a
 * ContactUsListFragment to its container, passing the intent extras through as the fragment's
 * arguments. It also exposes a static handle to the live activity, a removeModel hook that
 * delegates to ContactUsModel, and help text chosen by user role.
 */
package com.melralor.es.ue.contactUs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.contactUs.model.ContactUsModel;

import java.util.HashMap;

public class ContactUsActivity extends ActivityMelralor implements SettingsHelp {

    /**
     * Static handle to the most recently created instance, set in onCreate and cleared in
     * onDestroy.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        // The intent extras are handed unchanged to the fragment, which reads "com.melralor.content"
        // from them.
        Bundle bundle = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ContactUsListFragment fragment = new ContactUsListFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.main_container, fragment);

        fragmentTransaction.commit();
        // Runs the add at once, so the fragment already exists when onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer instance that already
        // replaced it keeps its handle.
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
        ContactUsModel.getInstance().removeModel();
    }


    @Override
    public HashMap<String, String> getHelp(String role) {

        HashMap<String, String> help;
        // The alumni role gets its own title and icon; every other role, null included, gets the
        // general title and icon, while both branches use the alumni detail text.
        if (Role.PROFILE_ALUMNI.getRole().equals(role)) {
            help = new HashMap<String, String>();

            help.put("title", Constants.CONTEXT.getString(R.string.contactus_help_alumni_title));
            help.put("detail", Constants.CONTEXT.getString(R.string.contactus_help_alumni_detail));
            help.put("icon", "notif_contactus");

        } else {
            help = new HashMap<String, String>();

            help.put("title", Constants.CONTEXT.getString(R.string.contactus_help_title));
            help.put("detail", Constants.CONTEXT.getString(R.string.contactus_help_alumni_detail));
            help.put("icon", "notif_contacts_icon");

        }

        return help;
    }

}
