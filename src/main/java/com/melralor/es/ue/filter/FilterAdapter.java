/*
 * Shows each Filter as a row with its name and a checkbox, and records which rows are checked.
 * Checked rows go into itemSelected, keyed by position and holding the filter id; the fragment
 * that passes the map in reads it when saving. The unchecked set lets a user clear a row that the
 * Filter itself still marks selected.
 */
package com.melralor.es.ue.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.filter.model.Filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FilterAdapter extends ArrayAdapter<Filter> {

	public HashMap<Integer, String> itemSelected;
	private int[] colors;
	/**
	 * Positions the user cleared; these win over Filter.isSelected() when a row is redrawn.
	 */
	private HashSet<Integer> unchecked = new HashSet<Integer>();

	public FilterAdapter(Context context, List<Filter> items, int[] colors, HashMap<Integer, String> itemSelected) {
		super(context, R.layout.filter_cell, items);
		this.colors = colors;
		this.itemSelected = itemSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			convertView = mInflater.inflate(R.layout.filter_cell, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.filter_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.filter_check);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final Filter item = getItem(position);
		holder.name.setText(item.getName());
		// The listener is replaced before setChecked below, so a recycled row's old listener,
		// bound to its previous position, cannot record this row's state.
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					itemSelected.put(position, item.getId());
					unchecked.remove(position);
				} else {
					itemSelected.remove(position);
					unchecked.add(position);
				}
			}
		});

		// Rows already marked selected in the model, and not unchecked since, also enter
		// itemSelected, through the listener above.
		holder.check.setChecked(itemSelected.containsKey(position)
				|| (item.isSelected() && !unchecked.contains(position)));
		// Only the first color is used, so colors needs at least one element.
		holder.name.setTextColor(colors[0]);

		return convertView;
	}

	private static class ViewHolder {

		TextView name;
		CheckBox check;
	}
}
