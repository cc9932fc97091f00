package com.melralor.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;

import java.util.HashMap;

/**
 * Settings activity. It handles the user's settings.
 *
 *
 */
public class SettingsActivity extends ActivityMelralor implements
		SettingsHelp {
	
	/** The context of the activity. */
	public static Context context;

	/* (non-Javadoc)
	 * @see com.melralor.appcore.core.ActivityMelralor#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Super method
		super.onCreate(savedInstanceState);

		// Set the main content 
		setContentView(R.layout.main_activity);

		// Set the context 
		context = this;

		// Get the extras
		Bundle bundle = this.getIntent().getExtras(); 
		// Check if exists
		if (bundle != null) {
			// Create content map
			@SuppressWarnings("unchecked")
            HashMap<String, Object> contentMap = (HashMap<String, Object>)bundle.getSerializable("com.melralor.content");
			
			// Check if content exists
			if (contentMap != null) {
				// Set appearance/theme map from the object received
				this.colorsMap = (HashMap<String, Object>)contentMap.get("appearance");
			}
		}

		// Get fragment manager of this activity.
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		// Start the transaction
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replace the container with the corresponding fragment
		fragmentTransaction.replace(R.id.main_container, new SettingsListFragment());
		// Commit the change
		fragmentTransaction.commit();
		// Execute the transaction
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference while it still points to this activity
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
    /*
     * SettingsHelp methods implementation
     */
    /* (non-Javadoc)
     * @see com.melralor.appcore.utils.SettingsHelp#setKeyModule()
     */
    @Override
    public void setKeyModule() {
        // The same key is passed to getHelpFromResource, so the help text and the module refer to
        // the same "settings" resources.
        keyModule = SettingsConstants.KEY_MODULE;
    }
    
    /* (non-Javadoc)
     * @see com.melralor.appcore.utils.SettingsHelp#removeModel()
     */
    @Override
    public void removeModel() {
        // Nothing to remove. Settings does not have model
    }

	/* (non-Javadoc)
	 * @see com.melralor.appcore.utils.SettingsHelp#getHelp()
	 */
	@Override
	public HashMap<String, String> getHelp(String profile) {
		// Uses Constants.CONTEXT, not this activity, because SettingsHelpFragment builds this
		// class with newInstance. That instance never runs onCreate and has no context of its own.
		HashMap<String, String>  helpDataMap = StyleMelralor.getHelpFromResource(Constants.CONTEXT, SettingsConstants.KEY_MODULE, "settings", profile);
		
		// Return the help data
		return helpDataMap;
	}
	
}
