/*
 * Hosts the grades screen. onCreate reads the launching intent's content map for the key, view
 * type, course and a tabs switch, looks up five colors from the event appearance, and then places
 * either the student grade list or the professor activity list in the main container. When the
 * tabs switch is on it also builds an Activities tab and a Students tab whose colors swap on
 * selection, and onTabSelected swaps between the two professor fragments made in onCreate. It also
 * supplies role-specific help text and clears all five grades models on request.
 */
package com.melralor.es.ue.grades;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.grades.model.GradesModel;
import com.melralor.es.ue.grades.model.GradesProfessorActivitiesModel;
import com.melralor.es.ue.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.es.ue.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.es.ue.grades.model.GradesProfessorStudentsModel;

import java.util.HashMap;

public class GradesActivity extends ActivityMelralor implements TabLayout.BaseOnTabSelectedListener, SettingsHelp {

    private CourseVO course;
    private String key;
    private GradesConstants.TYPE type;
    /**
     * Five colors in the order requested in onCreate: selected tab background, unselected tab
     * background, selected tab text, unselected tab text, tab indicator.
     */
    private int[] colors;
    public TabLayout tabLayout;
    private View activitiesTabView;
    private View studentsTabView;
    private GradesProfessorActivitiesListFragment gradesProfessorActivitiesListFragment;
    private GradesProfessorStudentsListFragment gradesProfessorStudentsListFragment;
    public static ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);

        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            // When extras exist, the "com.melralor.content" map must exist too, since it is read
            // without a null check.
            HashMap<String,Object> content = (HashMap<String, Object>) bundleExtra.getSerializable("com.melralor.content");
            colorsMap = (HashMap) content.get("appearance");
            if(content.containsKey("com.melralor.key")){
                key = (String) content.get("com.melralor.key");
            }
            if(content.containsKey("com.melralor.type")){
                type = (GradesConstants.TYPE)content.get("com.melralor.type");
            }
            if(content.containsKey("course")){
                course = (CourseVO)content.get("course");
            }
            // Defaults to no tabs when the flag is absent; a present flag must be a Boolean, or
            // the cast fails.
            boolean tabsActivities = false;
            if(content.containsKey("com.melralor.tabs")){
                tabsActivities = (Boolean) content.get("com.melralor.tabs");
            }

            // Five names are requested here and the tab code indexes colors[0] to colors[4], so
            // the two must stay in step.
            colors = StyleMelralor.getColors("event",new String[]{"background_color1","background_color2","text_color1_over_bg2","text_color2_over_bg2","header_bottom_line_color"}, colorsMap);
            mActionBar = getSupportActionBar();

            if(tabsActivities){
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                // The listener is registered before the tabs are added; adding the first tab to an
                // empty TabLayout selects it and calls onTabSelected at once, while both professor
                // fragments are still null, so that call does nothing.
                tabLayout.addOnTabSelectedListener(this);
                TabLayout.Tab activitiesTab = tabLayout.newTab();
                TabLayout.Tab studentsTab = tabLayout.newTab();

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
                activitiesTabView = inflater.inflate(R.layout.event_tab, null);
                studentsTabView = inflater.inflate(R.layout.event_tab, null);

                activitiesTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                studentsTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                ((TextView)activitiesTabView.findViewById(R.id.text1)).setText(R.string.grades_tab_activities);
                ((TextView) studentsTabView.findViewById(R.id.text1)).setText(R.string.grades_tab_students);
                ((TextView)activitiesTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
                ((TextView) studentsTabView.findViewById(R.id.text1)).setTextColor(colors[3]);

                activitiesTab.setCustomView(activitiesTabView);
                studentsTab.setCustomView(studentsTabView);
                // These tags are what onTabSelected compares to tell the two tabs apart.
                activitiesTab.setTag(GradesConstants.TAB_ACTIVITIES);
                studentsTab.setTag(GradesConstants.TAB_STUDENT);

                tabLayout.addTab(activitiesTab);
                tabLayout.addTab(studentsTab);
                tabLayout.setSelectedTabIndicatorColor(colors[4]);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fts = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.melralor.key", key);
            bundle.putSerializable("com.melralor.type", type);
            bundle.putSerializable("course", course);
            bundle.putBoolean("com.melralor.tabs", tabsActivities);

            // Switching on a null enum throws NullPointerException, so the content map needs a
            // "com.melralor.type" entry; type values other than these two add no fragment.
            switch (type) {
                case STUDENT_COURSE:
                    GradesListFragment gradesListFragment = new GradesListFragment();
                    // The fragment receives the intent extras and reads the content map from them
                    // itself.
                    gradesListFragment.setArguments(bundleExtra);
                    // After a recreation the fragment manager restores the earlier fragment, so
                    // adding again would stack a second copy.
                    if (savedInstanceState == null) {
                        fts.add(R.id.main_container, gradesListFragment);
                    }
                    fts.commit();
                    fragmentManager.executePendingTransactions();
                    break;
                case PROFESSOR_COURSE:
                    gradesProfessorActivitiesListFragment = new GradesProfessorActivitiesListFragment();
                    gradesProfessorActivitiesListFragment.setArguments(bundleExtra);
                    gradesProfessorStudentsListFragment = new GradesProfessorStudentsListFragment();
                    gradesProfessorStudentsListFragment.setArguments(bundleExtra);
                    // replace runs regardless of savedInstanceState, so a recreated activity shows
                    // the activities list again with new fragment objects.
                    fts.replace(R.id.main_container, gradesProfessorActivitiesListFragment);
                    fts.commit();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static only if it still belongs to this activity, so a newer instance
        // that already stored its own action bar keeps it.
        if (mActionBar != null && mActionBar == getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {

    }

    /**
     * Returns null for any role other than student or professor; both known roles use the same
     * icon name.
     */
    @Override
    public HashMap<String, String> getHelp(String item) {
        HashMap<String,String> map = null;

        if(Role.PROFILE_STUDENT.getRole().equals(item)){
            map = new HashMap<String, String>();
            map.put("title", Constants.CONTEXT.getString(R.string.grades_help_student_title));
            map.put("detail", Constants.CONTEXT.getString(R.string.grades_help_student_detail));
            map.put("icon", "notif_grades_icon");
        }else if(Role.PROFILE_PROFESSOR.getRole().equals(item)){
            map = new HashMap<String, String>();
            map.put("title", Constants.CONTEXT.getString(R.string.grades_help_professor_title));
            map.put("detail",Constants.CONTEXT.getString(R.string.grades_help_professor_detail));
            map.put("icon", "notif_grades_icon");
        }
        return map;
    }

  /**
   * Clears the student grades model and the four professor models.
   */
  @Override
  public void removeModel() {
      GradesModel.getInstance().removeModel();
      GradesProfessorActivitiesModel.getInstance().removeModel();
      GradesProfessorStudentsModel.getInstance().removeModel();
      GradesProfessorGradesByActivityModel.getInstance().removeModel();
      GradesProfessorGradesByStudentModel.getInstance().removeModel();
  }

  /**
   * The chosen tab gets colors[0] and colors[2] and the other gets colors[1] and colors[3], then
   * the main container's fragment is replaced. For example, choosing Students gives its tab
   * background_color1 and the Activities tab background_color2.
   */
  @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fts = fragmentManager.beginTransaction();

        // Skips screens where no professor fragments exist, including the first-tab callback made
        // while onCreate is still adding tabs.
        if(gradesProfessorActivitiesListFragment != null || gradesProfessorStudentsListFragment != null ){
            // Any tag other than TAB_ACTIVITIES is treated as the Students tab.
            if(tab.getTag().equals(GradesConstants.TAB_ACTIVITIES)){
                activitiesTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                studentsTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                ((TextView)activitiesTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
                ((TextView)studentsTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
                fts.replace(R.id.main_container, gradesProfessorActivitiesListFragment);
                fts.commit();
            }else {
                activitiesTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                studentsTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                ((TextView)activitiesTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
                ((TextView)studentsTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
                fts.replace(R.id.main_container, gradesProfessorStudentsListFragment);
                fts.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does nothing, so its fragment is not replaced.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
