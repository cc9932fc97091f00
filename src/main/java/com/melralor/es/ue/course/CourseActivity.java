/*
 * Hosts the course list screen. onCreate reads the "appearance" colours from the launching
 * intent's content map into colorsMap, then places a CourseListFragment in main_container and
 * gives it the same extras. removeModel clears the CourseModel singleton, setKeyModule sets
 * keyModule to the module key "course", and getHelp builds the help window text for the user's
 * role.
 */
package com.melralor.es.ue.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseModel;

import java.util.HashMap;

/**
 * Activity hosting the course list
 *
 */
public class CourseActivity extends ActivityMelralor implements SettingsHelp {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        // The launching intent must carry a HashMap under "com.melralor.content" with an
        // "appearance" entry. Without extras, args is null and this line throws.
        HashMap<String, Object> hashmap = (HashMap<String, Object>) args.get("com.melralor.content");
        // Raw cast: whatever object is stored under "appearance" is assigned without a type check,
        // and a missing entry leaves colorsMap null.
        colorsMap = (HashMap) hashmap.get("appearance");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CourseListFragment fragment = new CourseListFragment();
         // The fragment gets the activity's own extras Bundle, so it can read the same
         // "com.melralor.content" map.
         fragment.setArguments(args);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the committed replace at once, so the list fragment is attached before onCreate
        // returns rather than on a later pass.
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void removeModel() {
        CourseModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
        this.keyModule = CourseConstants.KEY_MODULE;
    }

    /**
     * Configuration help window
     *
     * @param role student or professor
     * @return info help
     */
    @Override
    public HashMap<String, String> getHelp(String role) {
        // Stays null for any role that is neither student nor professor, so callers receive null
        // in that case.
        HashMap<String, String> infoMap = null;
        if (Role.PROFILE_STUDENT.getRole().equals(role)) {
            infoMap = new HashMap<String, String>();
            infoMap.put("title", Constants.CONTEXT.getString(R.string.course_help_student_title));
            infoMap.put("detail", Constants.CONTEXT.getString(R.string.course_help_student_detail));
            // The icon is given by resource name rather than id; both roles use the same icon and
            // differ only in title and detail text.
            infoMap.put("icon", "notif_my_courses_icon");

        } else if (Role.PROFILE_PROFESSOR.getRole().equals(role)) {
            infoMap = new HashMap<String, String>();
            infoMap.put("title", Constants.CONTEXT.getString(R.string.course_help_professor_title));
            infoMap.put("detail", Constants.CONTEXT.getString(R.string.course_help_professor_detail));
            infoMap.put("icon", "notif_my_courses_icon");
        }
        return infoMap;
    }
}
