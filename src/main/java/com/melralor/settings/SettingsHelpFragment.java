package com.melralor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Help fragment. It loads the information of each module help.
 *
 *
 */
public class SettingsHelpFragment extends FragmentMelralor {
	
	/** The Constant TAG. */
	private final static String TAG = SettingsHelpFragment.class.getSimpleName();
	
	/** The Constant SCREEN_NAME. */
	private static final String SCREEN_NAME = "SETTINGS HELP";

	/** Device preferences --> This is going to help us handle the data. */
	private SharedPreferences user;
	
	/** The colors. */
	private int[] colors;
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager attaches the returned view.
	    View view = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1, container, false);
	    view.setBackgroundColor(getResources().getColor(android.R.color.white));

		// Set title
		((FragmentMelralor) this).screenName = SCREEN_NAME;
		getActivity().setTitle(this.getString(R.string.settings_help_title));
		// Get the colors of the app in order to change the colors properly
		colors = StyleMelralor.getColors("settings", new String[] { "text_color2" }, ((ActivityMelralor)getActivity()).colorsMap);
	
		// Initialize the device preferences
		user = this.getActivity().getSharedPreferences(
				this.getActivity().getPackageName(), Context.MODE_PRIVATE);

		// Fill the list with the help elements
		HelpAdapter adapter = new HelpAdapter(getActivity(), getHelpList());

		// Get the list
		ListView list = (ListView) view.findViewById(R.id.settings_help_list);
		// Assign adapter to ListView
		list.setAdapter(adapter);
		
		// The list is filled synchronously, because getHelpList builds one instance per configured
		// module before the view is returned.
		return view;
	}
	
	/**
	 * Gets the help list. This methods reads the each module and retrieves its help info.
	 *
	 * @return the help list
	 */
	public ArrayList<HashMap<String, String>> getHelpList() {
		
		ArrayList<HashMap<String, String>> helpList = new ArrayList<HashMap<String, String>>();
		
        // Each entry of the "functionality" array must hold an "activity" class name. The profile
        // passed to getHelp is "" when no profile is stored.
        JSONArray modules = ModulesModel.getInstance().getJSONArrayConfig(
				SettingsConstants.KEY_MODULE, "functionality");
		
		// Get device preferences
		String profile = user.getString("profile", "");
		
		// For each module
		for (int i = 0; i < modules.length(); i++) {
			// Each module is tried on its own, so a missing class, bad JSON or a failing getHelp
			// is logged and skipped without losing the others.
			try {
				// Get activity
				String activity = modules.getJSONObject(i).getString("activity");
				
				// Create an instance from the module and get help
				Class<?> clazz = ReflectionMelralor.getClass(activity);
				// Needs a public no-argument constructor. The instance never runs onCreate, so
				// getHelp must not depend on that state. A class that is not a SettingsHelp throws
				// ClassCastException, which is caught below. Only maps with exactly three entries
				// are kept, and the adapter reads "title", "detail" and "icon" from them.
				Object objectActivity = clazz.newInstance();
				// Get the help
				HashMap<String, String> helpModule = ((SettingsHelp) objectActivity).getHelp(profile);
				
				// Check if help module exists and has elements
				if (helpModule != null && helpModule.size() == 3) {
					// Add the help element
					helpList.add(helpModule);
				}
			} catch (Exception e) {
                // Show message
				Log.e(TAG, "Cannot get the help. Error: " + e.getMessage());
			}
		}
		
		// Order help list
		Collections.sort(helpList, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> left,
					HashMap<String, String> right) {
				// String.compareTo is case-sensitive, so "Z" sorts before "a". Every kept map
				// needs a "title", because a null here throws outside the per-module catch.
				return (left.get("title").compareTo(right.get("title")));
			}
		});
		
		// Return the list
		return helpList;
	}
	
	/**
	 * The Class HelpAdapter.
	 *
	 */
	class HelpAdapter extends ArrayAdapter<HashMap<String, String>>{

		/** The help list. */
		private ArrayList<HashMap<String, String>> helpList;
		
		/**
		 * Instantiates a new help adapter.
		 *
		 * @param context the context
		 * @param helpList the help list
		 */
		public HelpAdapter(Context context, ArrayList<HashMap<String, String>> helpList) {
			super(context, R.layout.settings_help_list_cell_item_normal_p_style1, helpList);
			// This is the same list object given to super, so getItem and ArrayAdapter's count
			// read the same data.
			this.helpList = helpList;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The view holder
			ViewHolder viewHolder = null;
			
			// Check if the view is being reused
			if (view == null) {
				// Get the inflater
				LayoutInflater inflater = LayoutInflater.from(this.getContext());
				
				// Load the view
				view = inflater.inflate(R.layout.settings_help_list_cell_item_normal_p_style1, parent, false);
				// Create the view holder
				viewHolder = new ViewHolder();
				// Get title text view
				viewHolder.helpTitle = (TextView) view.findViewById(R.id.settings_help_title_text_view);
				// Get description text view
				viewHolder.helpDesc = (TextView) view.findViewById(R.id.settings_help_desc_text_view);
				// Get the icon for the help
				viewHolder.helpIcon = (ImageView) view.findViewById(R.id.settings_help_icon);
				// Set the elements
				view.setTag(viewHolder);
			} else {
				// The view is reused
				viewHolder = (ViewHolder)view.getTag();
			}
			
			// Get the element
			HashMap<String, String> help = this.getItem(position);

			// Set the text
			viewHolder.helpTitle.setText(help.get("title"));
			// Set the detail
			viewHolder.helpDesc.setText(help.get("detail"));

			// Set the icon resource
            viewHolder.helpIcon.setImageResource(StyleMelralor
			        .getImage(this.getContext(), help.get("icon")));
			
			// Change text color 
			viewHolder.helpTitle.setTextColor(colors[0]);
			// colors[0] is "text_color2", the only color requested in onCreateView. It is set
			// again on every bind, for new and recycled rows alike.
			viewHolder.helpDesc.setTextColor(colors[0]);
			
			// Return the view
			return view;
		}
		
		/**
		 * Reads the held list directly. That list is the one passed to super.
		 */
		@Override
		public HashMap<String, String> getItem(int position) {
			return this.helpList.get(position);
		}
    }
	
	/**
	 * Class used as ViewHolder.
	 */
	private static class ViewHolder {
		
		/** The help title. */
        TextView helpTitle;
		
		/** The help desc. */
        TextView helpDesc;
		
		/** The help icon. */
		ImageView helpIcon;
	}
}
