/*
 * Form for opening a ticket under a Catalog entry. onCreateView reads the catalog, key, type,
 * optional survey answers and the student's program fields from the argument map. It prefills
 * phone and email from the current role in stored user data. The send button hides the keyboard,
 * checks that phone, email and description are non-blank, then starts a TicketTask with a progress
 * dialog and this fragment attached. setMessage stores a result that onResume shows through
 * showAlert. OK on that alert either finishes the activity with result 200 for FROM_PROGRAM, or
 * pops back to the ticket list with a forced refresh.
 */
package com.melralor.es.ue.tickets;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Catalog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketNewFragment extends FragmentMelralor {

	public static final String FROM_TICKET = "from_ticket";
	/**
	 * When type equals this, OK on the result alert finishes the activity with result 200 instead
	 * of returning to the list.
	 */
	public static final String FROM_PROGRAM = "from_program";
	private static final String SCREEN_NAME = "GENERAL INSTANCE NEW";
	public static ActivityMelralor activity;
	public static boolean isVisible;
	
	private SharedPreferences user;
	/**
	 * Built in sendTicket; showAlert calls show on it, so a send must have been started before any
	 * alert is shown.
	 */
	private AlertDialog.Builder alert;
	private JSONArray surveyAnswers;
	private Catalog catalog;
	private EditText mPhone;
	private EditText mEmail;
	private EditText mJustification;
	private String programId;
	private String program;
	private String titlePlan;
	private String titleCode;
	private String campus;
	private String branch;
	private String type;
	public static String key;
	private String message;
	/**
	 * Set by setMessage and consumed by the next onResume, which shows message once.
	 */
	private boolean ticketCreated;
	private View view;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ticket_new, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		
		activity = (TicketActivity) getActivity();
		activity.setTitle(getString(R.string.tickets_catalog_list_title));
		activity.setSubtitle("");
		activity.findViewById(R.id.tabs).setVisibility(View.GONE);

		user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		Bundle args = getArguments();
		if (args != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
			if (map.containsKey("com.melralor.key"))
				key = (String) map.get("com.melralor.key");
			if (map.containsKey("CATALOG"))
				catalog = (Catalog) map.get("CATALOG");
			if (map.containsKey("com.melralor.type"))
				type = map.get("com.melralor.type").toString();
			// Survey answers arrive as a string and are parsed into a JSON array that is sent
			// inside the answers object.
			if (map.containsKey("SURVEY_ANSWERS"))
				surveyAnswers = JsonParser.createJSONArray(map.get("SURVEY_ANSWERS").toString());
			// These six program fields are read without containsKey checks, so any caller passing
			// arguments must supply all of them.
			programId = map.get("programId").toString();
			titlePlan = map.get("titlePlan").toString();
			titleCode = map.get("titleCode").toString();
			campus = map.get("campus").toString();
			program = map.get("program").toString();
			branch = map.get("branch").toString();
		}

		Button send = (Button) view.findViewById(R.id.ticket_new_send);
		mPhone = (EditText) view.findViewById(R.id.ticket_new_phone);
		mPhone.setText(getPhone());
		mEmail = (EditText) view.findViewById(R.id.ticket_new_email);
		mEmail.setText(getEmail());
		mJustification = (EditText) view.findViewById(R.id.ticket_new_justification);
		 
		send.setOnClickListener(sendTicket);
		isVisible = true;
		setHasOptionsMenu(true);
		return view;
	}
	
	View.OnClickListener sendTicket = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden first so it does not cover the validation toast or the
			// progress dialog.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			if (validInputs()) {
				sendTicket();
			}
		}
	};

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
	}

	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", user.getString("userId", null));
		params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
		params.put("userNC", user.getString("userNC", null));
		params.put("roleId", user.getString("profile", null));
		params.put("userToken", user.getString("userToken", "NOMOODLE"));
		params.put("password", user.getString("password", ""));
		// The catalog entry's two ids identify what the new ticket is filed under; catalog must
		// have come in the arguments.
		params.put("cid", catalog.getId());
		params.put("qid", catalog.getqId());
		
		JSONObject answers = JsonParser.createJSONObject("");
		JSONObject userInfo = JsonParser.createJSONObject("");
		
		// answers holds the trimmed form text plus the survey answers, and userInfo stores branch
		// under the faculty key. A JSONException is only logged, and whatever fields were put
		// before it are still sent.
		try {
			answers.put("phone", mPhone.getText().toString().trim());
			answers.put("email", mEmail.getText().toString().trim());
			answers.put("description", mJustification.getText().toString().trim());
			answers.put("surveyAnswers", surveyAnswers);
			userInfo.put("campus", campus);
			userInfo.put("faculty", branch);
			userInfo.put("program", program);
			userInfo.put("titlePlan", titlePlan);
			userInfo.put("titleCode", titleCode);
			userInfo.put("programId", programId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("answers", answers);
		params.put("userInfo", userInfo);

		return params;
	}

	/**
	 * <b>Method to validate the inputs.</b>
	 * @return true if the fields are valid, false if aren't
	 */
	private boolean validInputs() {
		// valid becomes true when any field is blank, and the || stops at the first blank one.
		// Example: phone "600", email "  ", description "x": the email trims to empty, so the
		// toast shows and false is returned.
		boolean valid = mPhone.getText().toString().trim().isEmpty();
		valid = valid || mEmail.getText().toString().trim().isEmpty();
		valid = valid || mJustification.getText().toString().trim().isEmpty();
		if (valid){
			Toast.makeText(activity, R.string.tickets_err_required_fields, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private void sendTicket() {
		// Not cancelable, so the user cannot dismiss the dialog while the request runs; it is
		// handed to the task.
		ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setMessage(getString(R.string.sending));
		progress.setIndeterminate(true);
		progress.setCancelable(false);

		alert = new AlertDialog.Builder(getActivity());
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// FROM_PROGRAM.equals(type) stays false rather than throwing when no type was
				// passed.
				if (FROM_PROGRAM.equals(type)) {
					getActivity().setResult(200);
					getActivity().finish();
				} else {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					// Returning to the list: the tabs are shown again, the activity's newTicket
					// flag is set, and forceRefresh makes the list's next request forced. Popping
					// everything inclusive then goes back to the root list.
					activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
					((TicketActivity) activity).newTicket = true;
					TicketListFragment.forceRefresh = true;
					fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		TicketTask task = new TicketTask(getActivity(), key, progress);
		task.setFragment(this);
		task.executeTask("ACTION_SEND_TICKET", "ticketNew", getParameters());
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// The flag is cleared before the alert is shown, so a later resume does not repeat the
		// same message.
		if (ticketCreated){
			ticketCreated = false;
			showAlert(message);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// The static activity is cleared only while it is still this fragment's activity, so a
		// newer instance's reference survives.
		if (activity == getActivity()) {
			isVisible = false;
			activity = null;
		}
		super.onDestroyView();
	}
	
	public void showAlert(String message) {
		alert.setMessage(message);
		alert.show();
	}

	public void setMessage(String message) {
		// Only records the message; nothing is shown until the next onResume.
		ticketCreated = true;
		this.message = message;
	}
	
	private String getEmail() {
		JSONObject role = getCurrentRole();
		return JsonParser.getString(role, "userEmail", "");
	}
	
	private String getPhone() {
		JSONObject role = getCurrentRole();
		return JsonParser.getString(role, "userPhone", "");
	}

	/**
	 * The role is found by parsing moreData from preferences, taking its roles object, then the
	 * entry named by the profile preference. getEmail and getPhone leave their field empty when
	 * the key is missing.
	 */
	private JSONObject getCurrentRole() {
		JSONObject moreData = JsonParser.createJSONObject(user.getString("moreData", ""));
		JSONObject roles = JsonParser.getJSONObject(moreData.toString(), "roles");
		return JsonParser.getJSONObject(roles.toString(), user.getString("profile", ""));
	}
}
