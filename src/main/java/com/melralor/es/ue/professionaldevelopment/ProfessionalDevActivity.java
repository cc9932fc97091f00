/*
 * Host activity for the professional development list. It inflates a container, passes its own
 * intent extras to a new list fragment as arguments, and exposes itself through a static context
 * field. It also supplies help text for the alumni role.
 */
package com.melralor.es.ue.professionaldevelopment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.es.ue.R;

import java.util.HashMap;

public class ProfessionalDevActivity extends ActivityMelralor implements SettingsHelp {
	
	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

		Bundle extras = getIntent().getExtras();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ProfessionalDevListFragment fragment = new ProfessionalDevListFragment();
		fragment.setArguments(extras);
		ft.replace(R.id.main_container, fragment);
		ft.commit();
		// Runs the commit at once, so the fragment is attached when onCreate returns.
		fragmentManager.executePendingTransactions();
	}	

	@Override
	protected void onDestroy() {
		// Clears the static field only if no newer instance has replaced it, so that instance
		// keeps its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void removeModel() {

	}

	@Override
	public void setKeyModule() {

	}


	@Override
	public HashMap<String, String> getHelp(String key) {
		// Returns null for any key other than the alumni role. For that role the map holds title,
		// detail and icon entries, with text read through Constants.CONTEXT.
		HashMap<String, String> detail = null;
		if (Role.PROFILE_ALUMNI.getRole().equals(key)) {
			detail = new HashMap<>();
			detail.put("title", Constants.CONTEXT.getString(R.string.professionaldev_help_alumni_title));
			detail.put("detail", Constants.CONTEXT.getString(R.string.professionaldev_help_alumni_detail));
			detail.put("icon", "notif_des");
		}
		return detail;
	}

}
