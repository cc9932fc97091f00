/*
 * Fills the main container with one NewsListFragment and keeps a static handle to the live
 * activity. removeModel clears the shared NewsModel cache, and help text is offered only for the
 * alumni profile.
 */
package com.melralor.es.ue.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.news.model.NewsModel;

import java.util.HashMap;

/**
 * Single news list screen. Intent extras are passed unchanged as the fragment's arguments, so the
 * caller supplies keys such as "com.melralor.key".
 */
public class NewsActivity extends ActivityMelralor implements SettingsHelp{
    /**
     * Set in onCreate and reset in onDestroy only while it still refers to this instance, so
     * tearing down an older instance does not clear a newer one's value.
     */
    public static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context=this;
        Bundle extras = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NewsListFragment theFragment = new NewsListFragment();
        // If the activity was started without extras, this is null and the fragment gets no
        // arguments.
        theFragment.setArguments(extras);
        fragmentTransaction.replace(R.id.main_container, theFragment);
        fragmentTransaction.commit();
        // Forces the replace to finish before onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {
        NewsModel object = NewsModel.getInstance();
        object.removeModel();
    }

    @Override
    public void setKeyModule() {

    }

    /**
     * Student, professor and any other profile get null; only the alumni profile gets a map with a
     * title, a detail and an icon name.
     */
    @Override
    public HashMap<String, String> getHelp(String profile) {
        if(Role.PROFILE_STUDENT.getRole().equals(profile))
        {
            return null;
        }

        if(Role.PROFILE_ALUMNI.getRole().equals(profile))
        {
            HashMap<String, String> helpText = new HashMap<String, String>();
            helpText.put("title", Constants.CONTEXT.getString(R.string.news_help_alumni_title));
            helpText.put("detail", Constants.CONTEXT.getString(R.string.news_help_alumni_detail));
            helpText.put("icon", "notif_new");
            return helpText;
        }

        if(Role.PROFILE_PROFESSOR.getRole().equals(profile))
        {
            return null;
        }
        return null;
    }
}
