/*
 * Shows a tabbed screen with an events list and a news list. Each list is a NewsListFragment whose
 * arguments come from the incoming key and the stored user profile. For the public profile a third
 * tab opens a separate open-days screen. onCreate reads the key and colour map from the intent,
 * builds the tabs and both fragments, and shows the events fragment. onTabSelected swaps fragments
 * and recolours the two custom tab views, or starts ServicesActivity for open days, and onResume
 * then reselects the tab that was showing before. Both model-clearing hooks clear the NewsModel
 * cache.
 */
package com.melralor.es.ue.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.news.model.NewsModel;
import com.melralor.es.ue.services.ServicesActivity;

import java.io.Serializable;
import java.util.HashMap;

public class EventNewsActivity extends ActivityMelralor implements TabLayout.BaseOnTabSelectedListener, SettingsHelp, MelralorAppStates {
    private String key;
    /**
     * The tab code reads four colours by position: 0 is the selected background, 1 the unselected
     * background, 2 the selected text and 3 the unselected text.
     */
    private int colors[];
    private NewsListFragment eventActualList;
    private NewsListFragment eventPastList;
    private boolean openDaysSelected = false;
    /**
     * Holds the tab most recently left; onResume uses it to go back after the open-days screen.
     */
    private TabLayout.Tab previousTab;
    private View view1,view2,view3;
    /**
     * A static handle to the live activity, cleared in onDestroy only while it still points at
     * this instance.
     */
    public static Context context;
    private SharedPreferences user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);
        context=this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A "com.melralor.key" entry inside the "com.melralor.content" map, when present,
            // overrides this value.
            key = extras.getString("com.melralor.key");
            HashMap<String, Serializable> content = (HashMap<String, Serializable>) extras.getSerializable("com.melralor.content");
            if (content != null) {

                colorsMap = (HashMap<String, String>) content.get("appearance");
                if (content.containsKey("com.melralor.key") ) {
                    key = content.get("com.melralor.key").toString();
                }

            }
        }
        colors = StyleMelralor.getColors(null, new String[]{"background_color1","background_color2","text_color1_over_bg2","text_color2_over_bg2"}, colorsMap);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is added before any tab exists, so adding the first tab below calls
        // onTabSelected while eventActualList is still null. That method's null check makes the
        // call do nothing.
        tabLayout.addOnTabSelectedListener(this);
        final TabLayout.Tab tabActual = tabLayout.newTab();
        final TabLayout.Tab tabPast = tabLayout.newTab();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view1 = layoutInflater.inflate(R.layout.event_tab,null);
        view2 = layoutInflater.inflate(R.layout.event_tab,null);

        // The first tab starts out drawn as selected, using the same colours onTabSelected applies
        // for "ACTUAL".
        view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
        ( (TextView) view1.findViewById(R.id.text1)).setText(R.string.eventnews_tab_new);
        ( (TextView) view2.findViewById(R.id.text1)).setText(R.string.eventnews_tab_old);
        ( (TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
        ( (TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
        tabActual.setCustomView(view1);
        tabPast.setCustomView(view2);
        // onTabSelected routes by these tags rather than by position, so the optional third tab
        // can be appended without changing it.
        tabActual.setTag("ACTUAL");
        tabPast.setTag("PAST");
        tabLayout.addTab(tabActual);
        tabLayout.addTab(tabPast);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Falls back to "public" when no profile is stored. The profile prefixes both filter keys
        // below.
        String userProfile = user.getString("profile", "public");


        Bundle bEvents = new Bundle();
        // Example: with key "home" and profile "student", the events fragment gets the key
        // "home-EVENTS" and the filterKey "student-EVENTS". A null key gives "null-EVENTS".
        bEvents.putSerializable( "com.melralor.key", key+"-EVENTS");
        bEvents.putSerializable("com.melralor.type","EVENTS");
        bEvents.putSerializable("minidash",true);
        bEvents.putString("screenListName", this.getString(R.string.eventnews_list_title));
        bEvents.putString("screenDetailName", this.getString(R.string.eventnews_detail_title_text_view));
        bEvents.putString("filterKey", userProfile+"-EVENTS");
        bEvents.putString("screenNameDetailGA", "LATEST EVENT DETAIL");

        Bundle bNews = new Bundle();
        bNews.putSerializable( "com.melralor.key", key + "-NEWS");
        bNews.putSerializable("com.melralor.type", "NEWS");
        bNews.putSerializable("minidash",true);
        bNews.putString("screenListName", this.getString(R.string.news_title));
        bNews.putString("screenDetailName", this.getString(R.string.news_title_detail));
        bNews.putString("filterKey", userProfile+"-NEWS");
        bNews.putString("screenNameDetailGA", "LATEST NEWS DETAIL");
        eventActualList = new NewsListFragment();
        // eventPastList receives the news arguments in bNews, so the "PAST" tab shows the news
        // list.
        eventPastList = new NewsListFragment();
        eventActualList.setArguments(bEvents);
        eventPastList.setArguments(bNews);

        // The open-days tab is added only when the profile matches the public role. Its view keeps
        // the unselected colours, because onTabSelected never recolours view3.
        if (Role.PROFILE_PUBLIC.getRole().equals(userProfile)){
            final TabLayout.Tab tabOpenDays = tabLayout.newTab();
            view3 = layoutInflater.inflate(R.layout.event_tab,null);
            view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
            ( (TextView) view3.findViewById(R.id.text1)).setText(R.string.opendays_title);
            ( (TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
            tabOpenDays.setCustomView(view3);
            tabOpenDays.setTag("OPEN_DAYS");
            tabLayout.addTab(tabOpenDays);
        }


        // Only the events fragment is shown, replacing any restored one, matching the first tab,
        // which is selected automatically.
        fragmentTransaction.replace(R.id.main_container, eventActualList);
        fragmentTransaction.commit();
        // Runs the replace immediately, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This is null only during onCreate's first addTab, before the fragments exist.
        if (eventActualList!=null){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (tab.getTag().equals("ACTUAL")) {
                view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);

                // Each switch reuses the same fragment object, so the arguments set in onCreate
                // stay with it.
                fragmentTransaction.replace(R.id.main_container, eventActualList);
                fragmentTransaction.commit();

            } else if(tab.getTag().equals("PAST")) {
                view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                view2.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[2]);

                fragmentTransaction.replace(R.id.main_container, eventPastList);
                fragmentTransaction.commit();
            } else if(tab.getTag().equals("OPEN_DAYS")) {
                // No fragment is swapped here, so the previous list stays in the container while
                // the open-days screen starts.
                loadOpenDays();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Every tab that is left is recorded here, so once the open-days tab is chosen this holds
        // the tab that was showing before it.
        previousTab = tab;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void removeModel() {
        NewsModel object = NewsModel.getInstance();
        object.removeModel();
    }

    @Override
    public void setKeyModule() {

    }

    private void loadOpenDays() {
        // This flag tells onResume that the activity is returning from the open-days screen.
        openDaysSelected = true;
        Intent is = new Intent(this, ServicesActivity.class);
        // The key is always the public open-days list, whatever profile is stored.
        is.putExtra("com.melralor.key", "public" + "-" + "OPEN_DAYS");
        is.putExtra("com.melralor.type", "OPEN_DAYS_TYPE");
        is.putExtra("MASHUP_NAME", "openDaysClient");
        is.putExtra("SCREEN_TITLE", this.getString(R.string.opendays_title));
        is.putExtra("EMPTY_LIST_TEXT", this.getString(R.string.empty_list));
        is.putExtra("SCREEN_NAME", "OPEN DAYS LIST");
        is.putExtra("DETAIL_NAME", "OPEN DAYS DETAIL");
        startActivity(is);
    }

    @Override
    public HashMap<String, String> getHelp(String profile) {
        // Only student, alumni and professor profiles get help text; any other profile, including
        // null, gets null.
        if(Role.PROFILE_STUDENT.getRole().equals(profile))
        {
            HashMap<String, String> helpText = new HashMap<String, String>();
            helpText.put("title", Constants.CONTEXT.getString(R.string.events_help_student_title));
            helpText.put("detail", Constants.CONTEXT.getString(R.string.events_help_student_detail));
            helpText.put("icon", "notif_university_life_icon");
            return helpText;
        }

        if(Role.PROFILE_ALUMNI.getRole().equals(profile))
        {
            HashMap<String, String> helpText = new HashMap<String, String>();
            helpText.put("title", Constants.CONTEXT.getString(R.string.events_help_alumni_title));
            helpText.put("detail", Constants.CONTEXT.getString(R.string.events_help_alumni_detail));
            helpText.put("icon", "notif_evn");
            return helpText;
        }
        if(Role.PROFILE_PROFESSOR.getRole().equals(profile))
        {
            HashMap<String, String> helpText = new HashMap<String, String>();
            helpText.put("title", Constants.CONTEXT.getString(R.string.events_help_professor_title));
            helpText.put("detail", Constants.CONTEXT.getString(R.string.events_help_professor_detail));
            helpText.put("icon", "notif_university_life_icon");
            return helpText;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //If open days is selected then replace the tab for the latest selected.
        if(previousTab!=null &&openDaysSelected ){
            // Selecting the earlier tab calls onTabSelected, which restores that tab's fragment
            // and colours. Clearing the flag means later resumes leave the selection alone.
            previousTab.select();
            openDaysSelected = false;
        }
    }

    /**
     * An app update clears the NewsModel cache, just as removeModel does.
     */
    @Override
    public void onAppUpdated() {
        NewsModel newsModel = NewsModel.getInstance();
        newsModel.removeModel();
    }
}
