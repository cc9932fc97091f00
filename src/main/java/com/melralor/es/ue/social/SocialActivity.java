/*
 * Screen for the social links list. onCreate places a SocialListFragment in the main container and
 * runs that transaction at once. The other methods answer app-wide hooks: removeModel and
 * onAppUpdated both wipe the social model's cache, and getHelp supplies role-specific help texts.
 */
package com.melralor.es.ue.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.social.model.SocialModel;

import java.util.HashMap;

/**
 * Hosts SocialListFragment and hands it the launch extras, including "com.melralor.key", as its
 * arguments.
 */
public class SocialActivity extends ActivityMelralor implements SettingsHelp, MelralorAppStates {

    /**
     * Points to the live instance for code outside this class; onDestroy clears it only if it
     * still refers to this activity.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;


        Bundle extras = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction tx = fragmentManager.beginTransaction();
        SocialListFragment detailFragment = new SocialListFragment();
        // Without launch extras the fragment gets null arguments and keeps the key left in its
        // static field.
        detailFragment.setArguments(extras);
        tx.replace(R.id.main_container, detailFragment);
        tx.commit();
        // Runs the replace now instead of on a later main-loop pass, so the fragment exists when
        // onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have stored itself in context, so only this instance's own
        // reference is cleared.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {
        SocialModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public HashMap<String, String> getHelp(String role) {
        // Stays null for any role other than student, alumni or professor, and that null is
        // returned.
        HashMap<String, String> hashMap = null;
        if (Role.PROFILE_STUDENT.getRole().equals(role)) {
            hashMap = new HashMap<>();
            hashMap.put("title", Constants.CONTEXT.getString(R.string.social_help_student_title));
            hashMap.put("detail", Constants.CONTEXT.getString(R.string.social_help_student_detail));
            hashMap.put("icon", "notif_social_icon");
        } else if (Role.PROFILE_ALUMNI.getRole().equals(role)) {
            hashMap = new HashMap<>();
            hashMap.put("title", Constants.CONTEXT.getString(R.string.social_help_alumni_title));
            hashMap.put("detail", Constants.CONTEXT.getString(R.string.social_help_alumni_detail));
            // Alumni get the drawable name "notif_social", while students and professors get
            // "notif_social_icon".
            hashMap.put("icon", "notif_social");
        } else if (Role.PROFILE_PROFESSOR.getRole().equals(role)) {
            hashMap = new HashMap<>();
            hashMap.put("title", Constants.CONTEXT.getString(R.string.social_help_professor_title));
            hashMap.put("detail", Constants.CONTEXT.getString(R.string.social_help_professor_detail));
            hashMap.put("icon", "notif_social_icon");
        }

        return hashMap;
    }

    @Override
    public void onAppUpdated() {
        // A new app version discards the cached social data.
        SocialModel.getInstance().removeModel();
    }

}
