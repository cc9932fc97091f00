/*
 * Hosts a single QuestionFragment in main_container and hands it the map found in the intent extra
 * "com.melralor.content". The map's "appearance" entry becomes colorsMap. When an activity started
 * from here returns result code 200, that code is passed on and this activity closes.
 */
package com.melralor.es.ue.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;

import java.util.HashMap;

public class QuestionActivity extends ActivityMelralor {

	private HashMap<String, Object> content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		Bundle arguments = getIntent().getExtras();

		if (null != arguments) {

			// Unchecked cast. If the extra is missing, content stays null and the fragment
			// receives null under the same key.
			content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");

			if (null != content) {
				// colorsMap is an inherited field, filled here before any fragment is added.
				this.colorsMap = (HashMap) content.get("appearance");
			}
		}
		
		// On recreation the fragment manager restores the existing fragment.
		if (null != savedInstanceState) {
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FragmentMelralor fragment = new QuestionFragment();

		// Creates a Bundle when there are no extras, so the fragment always gets an arguments
		// bundle.
		if (null == arguments) {
			arguments = new Bundle();
		}
		arguments.putSerializable("com.melralor.content", content);
		
		fragment.setArguments(arguments);
		transaction.add(R.id.main_container, fragment);
		transaction.commit();
		// Runs the commit at once so the fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Required by ActivityMelralor; this activity needs no module key.
	 */
	@Override
	public void setKeyModule() {

	}

	/**
	 * Required by ActivityMelralor; there is no model to clear here.
	 */
	@Override
	public void removeModel() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first lets the support activity route results to any fragment that started
		// the request.
		super.onActivityResult(requestCode, resultCode, data);
		// a ticket was created: pass the result on and close
		if (200 == resultCode) {
			setResult(resultCode);
			finish();
		}
	}
}
