package com.melralor.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.utils.StyleMelralor;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter related to the settings
 *
 *
 */
public class SettingsAdapter extends ArrayAdapter<HashMap<String, String>> {

	/** The settings. */
	private List<HashMap<String, String>> settings;
	
	/** Colors for the elements of the list. */
	private int[] colors;
	
	/**
	 * Instantiates a new settings adapter.
	 *
	 * @param context the context where is running
	 * @param settings the settings items
	 * @param colors the colors for the elements on the list
	 */
	public SettingsAdapter(Context context, List<HashMap<String, String>> settings, int[] colors) {
		// Call the super class
		super(context, R.layout.settings_list_cell_header_normal_p_style1, settings);
		// Set the settings list
		this.settings = settings;
		
		// Set the colors
		this.colors = colors;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The view holder
		ViewHolder viewHolder = null;

		// Get the type for the view
		int type = this.getItemViewType(position);
		
		// Check if the view is being reused
		if (view == null) {
			// Get the inflater
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			
			// Custom view depending on the type
			if (type == 0){
				// Type 0 is a header row. Its click and long-click handling is removed so headers
				// do not react like items.
				view = inflater.inflate(R.layout.settings_list_cell_header_normal_p_style1, parent, false);
				// Disable click events over the element
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				// Set the long clickable to false
				view.setLongClickable(false);
						
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) view.findViewById(R.id.settings_name);
				// Set the background color
				// Get the root element
				View headerView = view.findViewById(R.id.settings_layout); 
				// Set the color as background
				headerView.setBackgroundColor(colors[3]);
				// colors must have at least five entries. Headers use indexes 3 and 4, and items
				// use index 2.
				viewHolder.name.setTextColor(colors[4]);
				
			} else {
				view = inflater.inflate(R.layout.settings_list_cell_item_normal_p_style1, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) view.findViewById(R.id.settings_name);
				// Get the arrow and the icon for the element
				viewHolder.arrow = (ImageView) view.findViewById(R.id.settings_arrow);
				// Only item rows fill icon and arrow. In header holders they stay null.
				viewHolder.icon = (ImageView) view.findViewById(R.id.settings_icon);
				
				// Set the color for the text
				viewHolder.name.setTextColor(colors[2]);
				
				
			}
			
			// Set the elements
			view.setTag(viewHolder);
		} else {
			// The view is reused
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Get the element
		HashMap<String,String> setting = this.getItem(position);
		
		viewHolder.name.setText(setting.get("name"));
		// The icon is touched only for type 1, whose holder has an icon view.
		if (type == 1) {
			if (setting.get("icon") != null) {
				int resource = StyleMelralor
				        .getImage(this.getContext(), setting.get("icon"));
				// -1 means no image was found. The icon is then left as the layout or the recycled
				// view had it.
				if (resource != -1) {
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.icon.setImageResource(resource);
				}

			} else {
				// Hide the view
				viewHolder.icon.setVisibility(View.GONE);
			}
		}
		
		// "header" is compared first, so a header row never reaches its null arrow. Item rows must
		// carry "isAvailable", or equals throws.
		if (setting.get("header").equals("false") && setting.get("isAvailable").equals("false")) {
			// Hide the arrow
			viewHolder.arrow.setVisibility(View.GONE);
		} else if (type == 1) {
			// Show the arrow again on recycled item views
			viewHolder.arrow.setVisibility(View.VISIBLE);
		}
		
		// Return the view
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any "header" value other than "true" counts as an item. A map without "header" throws
		// here.
		int type = 0;
		// Get the value
		String isHeader = settings.get(position).get("header");
		// Check value
		if (isHeader.equals("true")) {
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.settings.size();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public HashMap<String, String> getItem(int position) {
		return this.settings.get(position);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the maps carry none.
		return position;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the two values from getItemViewType, so recycled views always come back with
		// the matching holder layout.
		return 2;
	}
	
	/**
	 * Static view holder for the elements on the list.
	 */
	private static class ViewHolder {
		
		/** The name. */
		TextView name;
		
		/** The icon. */
		ImageView icon;
		
		/** The arrow. */
		ImageView arrow;
	}
}
