/*
 * Reads the launching intent's extras, passes that whole bundle as arguments to the chosen
 * fragment, and adds it to the main container only on a first start. removeModel clears the shared
 * AppointmentModel singleton. getHelp answers only for the student profile and returns null for
 * every other role.
 */
package com.melralor.es.ue.appointment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.AppointmentModel;

import java.util.HashMap;

/**
 * Hosts one appointment screen, chosen by the "com.melralor.type" extra, and supplies help text for
 * the student role.
 */
public class AppointmentActivity extends ActivityMelralor implements SettingsHelp {

    /**
     * Values of the "com.melralor.type" extra. Only TYPE_TIMESLOT gets its own screen;
     * TYPE_CATEGORIES, TYPE_APPOINTMENT and any unknown value all open the appointment list.
     */
    public static final int TYPE_APPOINTMENT = 0;
    public static final int TYPE_CATEGORIES = 1;
    public static final int TYPE_TIMESLOT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Bundle args = getIntent().getExtras();
        // The intent must carry extras, since args is used without a check. A bundle with no
        // "com.melralor.type" entry reads as 0, which is TYPE_APPOINTMENT.
        int type = args.getInt("com.melralor.type");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentMelralor fragment;

        switch (type) {
            case TYPE_TIMESLOT: {
                fragment = new TimeslotListFragment();
                break;
            }
            case TYPE_CATEGORIES:
            case TYPE_APPOINTMENT:
            default:
                fragment = new AppointmentListFragment();
                break;
        }

        fragment.setArguments(args);

        // After a recreation the fragment manager restores the earlier fragment itself, so adding
        // here too would stack a second copy. On that path the fragment built above is discarded.
        if (savedInstanceState == null) {
            transaction.add(R.id.main_container, fragment);
            transaction.commit();
            // Runs the commit at once, so the fragment is attached before onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        AppointmentModel.getInstance().removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String roleId) {

        HashMap<String, String> help = null;

        // The constant is compared against roleId, so a null roleId returns null instead of
        // throwing.
        if (Role.PROFILE_STUDENT.getRole().equals(roleId)) {

            help = new HashMap<>();

            String title = Constants.CONTEXT.getString(R.string.appointment_help_title);
            String detail = Constants.CONTEXT.getString(R.string.appointment_help_detail);

            help.put("title", title);
            help.put("detail", detail);
            // The icon is passed as a name string, not a resource id.
            help.put("icon", "notif_academic_cordination");
        }

        return help;
    }
}
