package com.melralor.es.ue.tickets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.ProgramHelper;
import com.melralor.es.ue.tickets.model.TicketModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the tickets: tabs with the tickets in process, the finished ones and the service catalog
 * of a new ticket. Content type "new" (from QuestionFragment or the catalog) opens the new ticket
 * form on top of the tabs; once a ticket was sent, leaving this screen returns result 200, which
 * closes the questionnaire behind it.
 */
public class TicketActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener {

	private static final String[] PROGRAM_FIELDS = {"programId", "titlePlan", "titleCode", "campus", "program", "branch"};

	/**
	 * Set by TicketNewFragment once a ticket was created here.
	 */
	public boolean newTicket;
	private TabLayout tabLayout;
	private HashMap<String, Object> content;
	private String key;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);

		content = (HashMap<String, Object>) getIntent().getSerializableExtra("com.melralor.content");
		colorsMap = (HashMap) content.get("appearance");
		key = content.get("com.melralor.key").toString();
		if (!content.containsKey("programId")) {
			putCurrentProgram();
		}

		// The first tab added is selected at once, which shows the tickets in process.
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.addOnTabSelectedListener(this);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tickets_tab_inprocess).setTag("INPROCESS"));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tickets_tab_finished).setTag("FINISHED"));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.tickets_tab_new).setTag("CATALOG"));

		if ("new".equals(content.get("com.melralor.type"))) {
			Bundle args = new Bundle();
			args.putSerializable("com.melralor.content", content);
			TicketNewFragment fragment = new TicketNewFragment();
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main_container, fragment);
			transaction.addToBackStack("NEW");
			transaction.commit();
		}
	}

	/**
	 * A new ticket needs the user's program (TicketNewFragment sends it): when the caller gave
	 * none, the first program of the current profile is taken ("" for what is missing).
	 */
	private void putCurrentProgram() {
		SharedPreferences user = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		JSONObject roles = JsonParser.getJSONObject(JsonParser.createJSONObject(user.getString("moreData", "")).toString(), "roles");
		JSONArray programs = JsonParser.getJSONArray(JsonParser.getJSONObject(roles.toString(), user.getString("profile", "")).toString(), "programs");
		ArrayList<HashMap<String, String>> programList = ProgramHelper.getProgramList(programs, null);
		HashMap<String, String> program = programList.isEmpty() ? new HashMap<String, String>() : programList.get(0);
		for (String field : PROGRAM_FIELDS) {
			content.put(field, program.containsKey(field) ? program.get(field) : "");
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		Fragment fragment;
		Bundle args = new Bundle();
		if ("CATALOG".equals(tab.getTag())) {
			args.putSerializable("com.melralor.content", content);
			fragment = new TicketCatalogFragment();
		} else {
			// Each list has its own key, since TicketModel keeps one list per key.
			String type = tab.getTag().toString();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("com.melralor.key", key + "-" + type);
			map.put("com.melralor.type", type);
			map.put("GA", "GENERAL INSTANCE LIST " + type);
			map.put("SCREEN_NAME", getString(R.string.tickets_list_title));
			args.putSerializable("com.melralor.content", map);
			fragment = new TicketListFragment();
		}
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	/**
	 * Back to the tickets in process, which reload, after a ticket was created from the catalog.
	 */
	public void showTicketsInProcess() {
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		TicketListFragment.forceRefresh = true;
		tabLayout.getTabAt(0).select();
	}

	@Override
	public void onBackPressed() {
		if (newTicket) {
			setResult(200);
		}
		super.onBackPressed();
	}

	@Override
	public void setKeyModule() {

	}

	@Override
	public void removeModel() {
		TicketModel.getInstance().removeModel();
	}
}
