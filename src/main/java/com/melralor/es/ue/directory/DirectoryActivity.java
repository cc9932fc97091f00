/*
 * Opens the directory screen by reading an optional "VIEW" entry from the "com.melralor.content"
 * map in the launch extras. If that entry equals VIEW_DETAIL, the detail fragment is shown; in
 * every other case, including no extras or no entry, the filters fragment is shown. The activity
 * also supplies help text for the alumni profile and clears the directory model when asked.
 */
package com.melralor.es.ue.directory;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryModel;

import java.util.HashMap;

public class DirectoryActivity extends ActivityMelralor implements SettingsHelp{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mContext = this;
        // Without extras an empty bundle is used, so the filters screen still gets arguments.
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        String view = DirectoryConstants.VIEW_FILTER;
        if (bundle.containsKey("com.melralor.content")) {
            HashMap<String, Object> content = (HashMap) bundle.get("com.melralor.content");
            if (content != null && content.containsKey("VIEW")) {
                // The value is compared as text, so any object whose string form equals
                // VIEW_DETAIL selects the detail screen.
                view = content.get("VIEW").toString();
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FragmentMelralor fragment;
        if (DirectoryConstants.VIEW_DETAIL.equals(view)) {
            fragment = new DirectoryDetailFragment();
        } else {
            fragment = new DirectoryFiltersFragment();
        }

        // The whole extras bundle is passed on, so the detail fragment reads the same
        // "com.melralor.content" map.
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the replace now instead of on a later frame, so the fragment is attached before
        // onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        // Clears the data held by the shared DirectoryModel instance.
        DirectoryModel.getInstance().removeModel();
    }

    /**
     * Only the alumni profile has help; any other profile, null included, gets null, so callers
     * must handle a missing entry. The map holds a title and a detail from string resources, plus
     * an icon name.
     */
    @Override
    public HashMap<String, String> getHelp(String profile) {
        HashMap<String, String> helpData = null;
        if (Role.PROFILE_ALUMNI.getRole().equals(profile)){
            helpData = new HashMap<>();
            helpData.put("title", Constants.CONTEXT.getString(R.string.directory_help_alumni_title));
            helpData.put("detail", Constants.CONTEXT.getString(R.string.directory_help_alumni_detail));
            helpData.put("icon", "notif_directory");
        }
        return helpData;
    }
}
