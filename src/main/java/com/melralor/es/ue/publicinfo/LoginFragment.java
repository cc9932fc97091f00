/*
 * Builds the login screen: username and password fields, a privacy checkbox, a disclaimer with a
 * privacy link taken from the "urls" preference, and a button that opens HowToLoginFragment. The
 * checkbox listener keeps privacyflag current, and the login click reads it to choose between
 * starting a LoginTask and showing an alert. The shared AlertDialog.Builder is created in
 * onCreateView before the click listeners are attached. The static isVisible flag is true from
 * onCreateView or onResume until onPause.
 */
package com.melralor.es.ue.publicinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.CustomLinkMovementMethod;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;

import java.util.HashMap;

public class LoginFragment extends FragmentMelralor {

	/**
	 * Static, so it reflects whichever instance last set it and can be read without a reference to
	 * the fragment.
	 */
	public static boolean isVisible = false;

	private static final String SCREEN_NAME="LOGIN";

	/**
	 * Reused for every alert. Each use sets a new message before show, which builds a fresh
	 * dialog.
	 */
	AlertDialog.Builder alert;

	private EditText mUsernameTextView;
	private EditText mPasswordTextView;
	private boolean privacyflag;

	private View.OnClickListener onClickLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With the box ticked, blank fields are checked again inside doLoginAction. With it
			// unticked, blank fields get the credentials message first, and only filled fields get
			// the disclaimer message.
			if(privacyflag) {
				doLoginAction(mUsernameTextView.getText().toString(), mPasswordTextView.getText().toString());
			}else if ((mUsernameTextView.getText() == null ||
					  mUsernameTextView.getText().toString().trim().equals("")) ||
					  (mPasswordTextView.getText() == null ||
					  mPasswordTextView.getText().toString().trim().equals(""))) {
				alert.setMessage(getString(R.string.login_alert_user_and_pass));
				alert.show();
			} else{
				alert.setMessage(getString(R.string.login_disclaimer_alert));
				alert.show();
			}
		}
	};

	private View.OnClickListener onClickHowToLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			FragmentManager mFragmentManager   = getActivity().getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			HowToLoginFragment mFragment = new HowToLoginFragment();
			// Replaces whatever is in main_container and records the step as "HOWTOLOGIN" so that
			// back navigation returns here.
			mFragmentTransaction.replace(R.id.main_container, mFragment);
			mFragmentTransaction.addToBackStack("HOWTOLOGIN");
			mFragmentTransaction.commit();
			// Runs the commit at once instead of leaving it queued.
			mFragmentManager.executePendingTransactions();
		}
	};


	@TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String values="";
		String privacyUrl="";
		View view= inflater.inflate(R.layout.login_view_normal_p_style1, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

		// The third argument is the built-in privacy address, passed along with the "privacy" key.
		privacyUrl = JsonParser.getString(JsonParser.createJSONObject(prefs.getString("urls", "")), "privacy", "https://university.example/politica-de-privacidad");

		TextView privicyText;

		getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

		privicyText = (TextView) view.findViewById(R.id.privicytext);
		// The disclaimer string is a format with a slot for the privacy address. It is rendered as
		// HTML and given the custom movement method so that its link responds to taps.
		values = String.format(getResources().getString(R.string.login_disclaimer), privacyUrl);
		privicyText.setMovementMethod(CustomLinkMovementMethod.getInstance(getActivity()));
		privicyText.setText(Html.fromHtml(values));

		String langok = (String) getString(R.string.ok);

		TextView loginbtn = (TextView) view.findViewById(R.id.login_btn);
		RelativeLayout restorePasswordbtn = (RelativeLayout) view.findViewById(R.id.login_howtologin);

		mUsernameTextView=(EditText) view.findViewById(R.id.username_edit_text);
		mPasswordTextView=(EditText) view.findViewById(R.id.password_edit_text);

		CheckBox accept=(CheckBox) view.findViewById(R.id.privacytoggle);

		((CheckBox)accept).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				privacyflag=isChecked;
			}
		});

		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1){
			loginbtn.setOnTouchListener(StyleMelralor.onTouch);
			restorePasswordbtn.setOnTouchListener(StyleMelralor.onTouch);
		}

		alert = new AlertDialog.Builder(getActivity());
		// A null listener makes OK simply dismiss the dialog.
		alert.setPositiveButton(langok, null);

		loginbtn.setOnClickListener(onClickLogin);
		restorePasswordbtn.setOnClickListener(onClickHowToLogin);
		isVisible = true;

		return view;
	}

	private void doLoginAction(String username, String password) {
		// Because of trim, whitespace-only input counts as empty. A username of "  " fails here,
		// and the alert repeats the credentials message.
		if( username.trim().length() > 0 && password.trim().length() > 0){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("username", username);
			params.put("password", password);
			new LoginTask(getActivity(), true).executeTask(LoginConstants.ACTION_LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, params);
		}else{
			alert.setMessage(getString(R.string.login_alert_user_and_pass));
			alert.show();
		}
	}

	private void doHowToLoginAction() {
		new LoginTask(getActivity(), true).executeTask(LoginConstants.ACTION_HOW_TO_LOGIN, LoginConstants.AUTH_LOGIN_HELP, null);
	}

		/**
		 * onResume and onPause keep isVisible in step with whether the fragment is in the
		 * foreground.
		 */
		@Override
		public void onResume() {
			super.onResume();
			isVisible = true;
		}

		@Override
		public void onPause() {
			super.onPause();
			isVisible = false;
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		screenName = SCREEN_NAME;

		super.onCreate(savedInstanceState);
	}
}
