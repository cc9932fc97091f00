/*
 * Hosts the historical courses screen: it reads the content map from the launching intent, builds
 * three tabs (list, credits, activities) and swaps one of three fragments into main_container as
 * tabs are selected. onCreate must call setupTabs before it creates the fragments, so the tab
 * selection fired while tabs are added finds historicalListFragment still null and does nothing;
 * onCreate then shows the list itself. Each fragment receives a copy of the content map with its
 * own suffixed key. The class also supplies student help text, an options menu and a help page
 * opened in MelralorWebView.
 */
package com.melralor.es.ue.historicalcourses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.app.MelralorApp;
import com.melralor.es.ue.historicalcourses.model.HistoricalCoursesModel;

import org.json.JSONObject;

import java.util.HashMap;

public class HistoricalCoursesActivity extends ActivityMelralor implements SettingsHelp, TabLayout.BaseOnTabSelectedListener {
	/**
	 * Map from the intent extra; a clone of it becomes each fragment's arguments.
	 */
	private HashMap<String, Object> content;
	/**
	 * Base key read from content; each fragment gets it with its own suffix.
	 */
	private String key;
	private FragmentMelralor historicalListFragment;
	private FragmentMelralor creditsFragment;
	private FragmentMelralor activityListFragment;
	/**
	 * Custom tab views kept so onTabSelected can recolour them; view1, view2 and view3 belong to
	 * the list, credits and activities tabs.
	 */
	private View view1;
	private View view2;
	private View view3;
	/**
	 * Filled in setupTabs: [0] selected tab background, [1] unselected background, [2] selected
	 * label text, [3] unselected label text.
	 */
	private int[] colors;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_activity);

		Bundle bs = getIntent().getExtras();
		if (bs != null) {
			content = (HashMap<String, Object>) bs.getSerializable("com.melralor.content");
			if (content != null) {
				// colorsMap holds the appearance section, which setupTabs reads to resolve the tab
				// colours.
				colorsMap = (HashMap<String, Object>) content.get("appearance");
				key = content.get("com.melralor.key").toString();
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Must run while the fragment fields are still null, so the automatic first-tab selection
		// is ignored by onTabSelected.
		setupTabs();

		historicalListFragment = new HistoricalCoursesListFragment();
		@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
		HashMap<String, Object> listContent = (HashMap<String, Object>) content.clone();
		listContent.put("com.melralor.key", key + "-LIST");
		Bundle bs1 = new Bundle();
		bs1.putSerializable("com.melralor.content", listContent);
		historicalListFragment.setArguments(bs1);

		creditsFragment = new CreditsFragment();
		@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
		HashMap<String, Object> creditsContent = (HashMap<String, Object>) content.clone();
		creditsContent.put("com.melralor.key", key + "-CREDITS");
		Bundle bs2 = new Bundle();
		bs2.putSerializable("com.melralor.content", creditsContent);
		creditsFragment.setArguments(bs2);

		activityListFragment = new ActivityListFragment();
		@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
		HashMap<String, Object> activityContent = (HashMap<String, Object>) content.clone();
		activityContent.put("com.melralor.key", key + "-ACTIVITY");
		Bundle bs3 = new Bundle();
		bs3.putSerializable("com.melralor.content", activityContent);
		activityListFragment.setArguments(bs3);


		// Shows the list first, matching the first tab's selected colours;
		// executePendingTransactions makes the replace happen now rather than later on the main
		// thread.
		fragmentTransaction.replace(R.id.main_container, historicalListFragment);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	private void setupTabs() {
		// The keys are resolved in this order, which gives the index meanings listed on colors.
		colors = StyleMelralor.getColors(null,
				new String[]{"background_color1", "background_color2",
						"text_color1_over_bg2", "text_color2_over_bg2"},
				colorsMap);

		// setup tabs
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Registered before any tab is added so the automatic selection of the first added tab
		// reaches onTabSelected.
		tabLayout.addOnTabSelectedListener(this);
		TabLayout.Tab tab1 = tabLayout.newTab();
		TabLayout.Tab tab2 = tabLayout.newTab();
		TabLayout.Tab tab3 = tabLayout.newTab();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view1 = inflater.inflate(R.layout.event_tab, null);
		view2 = inflater.inflate(R.layout.event_tab, null);
		view3 = inflater.inflate(R.layout.event_tab, null);

		// Initial state paints tab 1 as selected and the other two as unselected.
		view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
		view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
		view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);

		// tab labels
		((TextView) view1.findViewById(R.id.text1)).setText(R.string.historicalcourses_tab_list);
		((TextView) view2.findViewById(R.id.text1)).setText(R.string.historicalcourses_tab_credits);
		((TextView) view3.findViewById(R.id.text1)).setText(R.string.historicalcourses_tab_activities);

		((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
		((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
		((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);

		tab1.setCustomView(view1);
		tab2.setCustomView(view2);
		tab3.setCustomView(view3);

		// Tags are the strings onTabSelected switches on; renaming one here needs the same change
		// there.
		tab1.setTag("LIST");
		tab2.setTag("CREDITS");
		tab3.setTag("ACTIVITIES");

		// on init we select the first one
		tabLayout.addTab(tab1);
		tabLayout.addTab(tab2);
		tabLayout.addTab(tab3);
	}

	@Override
	public void removeModel() {
		// Clears the data held by the shared model singleton.
		HistoricalCoursesModel.getInstance().removeModel();
	}

	@SuppressWarnings("RestrictedApi")
	@Override
	public void setKeyModule() {
	}

	@Override
	public HashMap<String, String> getHelp(String role) {
		// Only the student role gets help; every other role, including null, gets null because
		// equals(null) is false.
		HashMap<String, String> help = null;
		if (Role.PROFILE_STUDENT.getRole().equals(role)) {
			help = new HashMap<>();
			help.put("title", Constants.CONTEXT.getString(R.string.historicalcourses_help_student_title));
			help.put("detail",
					Constants.CONTEXT.getString(R.string.historicalcourses_help_student_detail));
			help.put("icon", "notif_academic_experience_icon");
		}
		return help;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Still null while setupTabs adds tabs during onCreate, so that first automatic selection
		// changes nothing.
		if (historicalListFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Each case puts colors[0] and [2] on the chosen tab and [1] and [3] on the other two,
			// then replaces the container with that tab's fragment; an unknown tag commits an
			// empty transaction.
			switch (tab.getTag().toString()) {
				case "LIST":
					view1.findViewById(R.id.tab).setBackgroundColor(colors[0]);
					view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
					view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
					((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[2]);
					((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
					((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
					fragmentTransaction.replace(R.id.main_container, historicalListFragment);
					break;
				case "CREDITS":
					view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
					view2.findViewById(R.id.tab).setBackgroundColor(colors[0]);
					view3.findViewById(R.id.tab).setBackgroundColor(colors[1]);
					((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
					((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[2]);
					((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[3]);
					fragmentTransaction.replace(R.id.main_container, creditsFragment);
					break;
				case "ACTIVITIES":
					view1.findViewById(R.id.tab).setBackgroundColor(colors[1]);
					view2.findViewById(R.id.tab).setBackgroundColor(colors[1]);
					view3.findViewById(R.id.tab).setBackgroundColor(colors[0]);
					((TextView) view1.findViewById(R.id.text1)).setTextColor(colors[3]);
					((TextView) view2.findViewById(R.id.text1)).setTextColor(colors[3]);
					((TextView) view3.findViewById(R.id.text1)).setTextColor(colors[2]);
					fragmentTransaction.replace(R.id.main_container, activityListFragment);
					break;
			}

			// Unlike onCreate, pending transactions are not executed here, so the swap happens
			// after this method returns.
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_historical_courses, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.menu_historical_courses_link) {
			loadHelpUrl();
			return true;
		}

		// Any other item is handled by the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void loadHelpUrl() {
		// recover json
		JSONObject responseJson = JsonParser.createJSONObject(
				getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("urls", ""));
		// Takes historicalCourseHelp from the "urls" JSON cached in shared preferences, uses the
		// built-in default when it is missing, and appends the app language; e.g. with
		// SETTINGS_LANG "es" the URL ends in "?lang=es".
		String url = JsonParser.getString(responseJson, "historicalCourseHelp",
				"https://university.example/") + "?lang=" + MelralorApp.SETTINGS_LANG;

		// The extras give MelralorWebView the page, title and screen name to show.
		Intent intent = new Intent(this, MelralorWebView.class);
		intent.putExtra("melralor.KEY_URL", url);
		intent.putExtra("melralor.KEY_TITLE", getString(R.string.historicalcourses_help_title));
		intent.putExtra("melralor.KEY_SCREEN_NAME", "HISTORICAL COURSE HELP");
		intent.putExtra("melralor.KEY_MORE", true);
		startActivity(intent);
	}
}
