/*
 * Hosts the queue screen by adding a QueueListFragment, given the intent extras as arguments, to
 * the main container on first creation. removeModel clears the shared QueueModel, and getHelp
 * supplies help text only for the student role.
 */
package com.melralor.es.ue.queue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.QueueModel;

import java.util.HashMap;

public class QueueActivity extends ActivityMelralor implements SettingsHelp {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		Bundle b = getIntent().getExtras();

		if (savedInstanceState != null) {
			// The fragment manager restores QueueListFragment itself.
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		QueueListFragment qlf = new QueueListFragment();
		qlf.setArguments(b);

		ft.add(R.id.main_container, qlf);
		ft.commit();
		// Runs the commit at once so the fragment is attached before onCreate returns.
		fm.executePendingTransactions();
	}

	@Override
	public void setKeyModule() {

	}

	@Override
	public void removeModel() {
		QueueModel.getInstance().removeModel();
	}

	@Override
	public HashMap<String, String> getHelp(String role) {
		// Stays null for every role other than student; the icon is passed as a name string, not a
		// resource id.
		HashMap<String, String> result = null;
		if(Role.PROFILE_STUDENT.getRole().equals(role)){
			result = new HashMap<String, String>();
			result.put("title", Constants.CONTEXT.getString(R.string.queue_help_title));
			result.put("detail", Constants.CONTEXT.getString(R.string.queue_help_detail));
			result.put("icon", "notif_student_attention");
		}
		
		return result;
	}
}
