/*
 * Hosts a single ScheduleListFragment and hands it the launching intent's extras. As SettingsHelp,
 * it clears the schedule model and supplies help text for the student and professor roles.
 */
package com.melralor.es.ue.schedule;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;
import com.melralor.es.ue.schedule.model.ScheduleModel;

import java.util.HashMap;

public class ScheduleActivity extends ActivityMelralor implements SettingsHelp {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// After a recreation the restored list fragment is already in the container.
		if (savedInstanceState == null) {
			// These extras become the fragment's arguments, from which it reads the key, the type
			// and an optional course.
			Bundle mArgs = getIntent().getExtras();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
			scheduleListFragment.setArguments(mArgs);
			ft.add(R.id.main_container, scheduleListFragment);

			ft.commit();
			// Runs the add at once instead of waiting for the next main-loop pass.
			fm.executePendingTransactions();
		}
	}

	@Override
	public void removeModel() {
		ScheduleModel.getInstance().removeModel();
	}

	@Override
	public void setKeyModule() {
	}


	/**
	 * Returns a title, detail and icon name for the two known roles. Any other role, including
	 * null, gives null, so callers must check the result.
	 */
	@Override
	public HashMap<String, String> getHelp(String role) {
		HashMap<String, String> helpData = null;

		if ( Role.PROFILE_STUDENT.getRole().equals(role) ) {
			helpData = new HashMap<String, String>();
			helpData.put("title", Constants.CONTEXT.getString(R.string.schedule_help_student_title));
			helpData.put("detail", Constants.CONTEXT.getString(R.string.schedule_help_student_detail));
			helpData.put("icon", "notif_schedule_icon");
		} else if ( Role.PROFILE_PROFESSOR.getRole().equals(role) ) {
			helpData = new HashMap<String, String>();
			helpData.put("title", Constants.CONTEXT.getString(R.string.schedule_help_professor_title));
			helpData.put("detail", Constants.CONTEXT.getString(R.string.schedule_help_professor_detail));
			helpData.put("icon", "notif_schedule_icon");
		}

		return helpData;
	}
}
