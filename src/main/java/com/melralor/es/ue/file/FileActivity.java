/*
 * Hosts the course file list: on first creation it adds FileListFragment to main_container and
 * hands it the intent extras. It also answers help requests with profile-specific text, and lets
 * the file cache be wiped through FileModel.
 */
package com.melralor.es.ue.file;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.file.model.FileModel;

import java.util.HashMap;

public class FileActivity extends ActivityMelralor implements SettingsHelp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // The intent extras, including "com.melralor.key" and "course", are passed to the list
        // fragment unchanged.
        Bundle extras = getIntent().getExtras();
        if (savedInstanceState != null) {
            // The fragment manager restores FileListFragment itself.
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FileListFragment listFragment = new FileListFragment();
        listFragment.setArguments(extras);
        transaction.add(R.id.main_container, listFragment);
        transaction.commit();
        // Runs the add at once rather than on a later main-thread pass, so the fragment is
        // attached before onCreate returns.
        fm.executePendingTransactions();

    }

    @Override
    public void removeModel() {
        FileModel.getInstance().removeModel();
    }

    @Override
    public HashMap<String, String> getHelp(String profile) {
        HashMap<String, String> map;

        // Student and professor profiles get a title, a detail and an icon name. Any other
        // profile, including null, gets null, which callers must handle.
        if (Role.PROFILE_STUDENT.getRole().equals(profile)) {
            map = new HashMap<>();
            map.put("title",Constants.CONTEXT.getString(R.string.file_help_student_title));
            map.put("detail",Constants.CONTEXT.getString(R.string.file_help_student_detail));
            map.put("icon", "notif_files_icon");
        } else if (Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
            map = new HashMap<>();
            map.put("title",Constants.CONTEXT.getString(R.string.file_help_professor_title));
            map.put("detail",Constants.CONTEXT.getString(R.string.file_help_professor_detail));
            map.put("icon", "notif_files_icon");
        } else {
            map = null;
        }

        return map;
    }

    @Override
    public void setKeyModule() {

    }
}
