/*
 * Adapts the picker's id/name maps to plain one-line list rows.
 */
package com.melralor.es.ue.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * One row per {"id", "name"} map of ItemPickerDialog, showing its name.
 */
public class DialogAdapter extends ArrayAdapter<HashMap<String, String>> {

    public DialogAdapter(Context context, List<HashMap<String, String>> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses a simple_list_item_1 row, whose root is a TextView,
        // so the cast holds. Its default text is then replaced with the map's "name" value; a map
        // without that key gives null text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).get("name"));
        return view;
    }
}
