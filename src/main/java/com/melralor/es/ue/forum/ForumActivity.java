/*
 * Hosts the forum screens in main_container, starting with a ForumListFragment that receives the
 * intent extras as its arguments. Through SettingsHelp, removeModel clears ForumModel, and getHelp
 * returns title, detail and icon texts for the student and professor roles, or null for any other
 * role.
 */
package com.melralor.es.ue.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.forum.model.ForumModel;

import java.util.HashMap;

public class ForumActivity extends ActivityMelralor implements SettingsHelp{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // After recreation the FragmentManager restores its fragments itself, so adding the list
        // again would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ForumListFragment listFragment = new ForumListFragment();
        listFragment.setArguments(args);
        // Added without addToBackStack, so this list is the base that inclusive back stack pops
        // return to.
        transaction.add(R.id.main_container, listFragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        ForumModel.getInstance().removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String rol) {
        HashMap<String, String> hashMap = null;
        if (Role.PROFILE_STUDENT.getRole().equals(rol)){
            hashMap = new HashMap<>();
            hashMap.put("title",Constants.CONTEXT.getString(R.string.forum_help_student_title));
            hashMap.put("detail",Constants.CONTEXT.getString(R.string.forum_help_student_detail));
            hashMap.put("icon", "notif_forums_icon");
        }else if(Role.PROFILE_PROFESSOR.getRole().equals(rol)){
            hashMap = new HashMap<>();
            hashMap.put("title",Constants.CONTEXT.getString(R.string.forum_help_professor_title));
            hashMap.put("detail",Constants.CONTEXT.getString(R.string.forum_help_professor_detail));
            hashMap.put("icon","notif_forums_icon");
        }
        return hashMap;
    }

    @Override
    public void setKeyModule() {

    }

}
