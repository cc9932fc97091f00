package com.melralor.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;

/**
 * Fragment related to the display of the settings aboutus.
 *
 *
 */
public class SettingsAboutUsFragment extends FragmentMelralor {
	
	/** The Constant SCREEN_NAME. */
	private static final String SCREEN_NAME = "SETTINGS ABOUT US";

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager attaches the returned view.
	    View view = inflater.inflate(R.layout.settings_about_view_normal_p_style1, container, false);
	    view.setBackgroundColor(getResources().getColor(android.R.color.white));

		((FragmentMelralor)this).screenName = SCREEN_NAME;
		
		// Set title activity
		getActivity().setTitle(this.getString(R.string.settings_aboutus_title));
		// Set colors
		int[] colors = StyleMelralor.getColors("settings", new String[] { "text_color2" }, ((ActivityMelralor)getActivity()).colorsMap);
	
		// Get text view pieces
		// Descriptive text
		TextView abouTextTextView = (TextView) view.findViewById(R.id.abouttextview);
		abouTextTextView.setText(this.getString(R.string.settings_about_text));

		// set image logo about us
		ImageView aboutUsLogos = (ImageView) view.findViewById(R.id.about_logos);
		// getImage returns a positive resource id when the image exists. Otherwise the image from
		// the layout is kept.
		if(StyleMelralor.getImage(this.getActivity(), "aboutus_logos") > 0)
			aboutUsLogos.setImageResource(StyleMelralor
			    .getImage(this.getActivity(), "aboutus_logos"));
		
		// Version
		// Get the version label
		String versionName = this.getString(R.string.settings_version_name);
		// Get version from package
		try {
			// The version is appended to the localized label. If the package lookup fails, only
			// the label is shown.
			versionName += this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Cannot get the version name. Keep the generic string.
            e.printStackTrace();
		}

		
		// Get text view pieces
		TextView versionTextView = (TextView) view.findViewById(R.id.settings_version_name);
		versionTextView.setText(versionName);
		
		// Set the colors
		abouTextTextView.setTextColor(colors[0]);
		// colors holds one entry per requested name, so index 0 is "text_color2".
		versionTextView.setTextColor(colors[0]);
		
		return view;
	}
}
