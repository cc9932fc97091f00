/*
 * Renders a grouped category list in which each item's level decides its row. getItemViewType
 * returns the level unchanged and getViewTypeCount declares two types, so ListView recycles header
 * rows and category rows separately. A header row shows the site name, and any other row shows the
 * category name. The list is held in a field and replaced through setItems, in the same way as
 * AppointmentAdapter.
 */
package com.melralor.es.ue.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.AppointmentCategory;

import java.util.List;

public class AppointmentCategoryAdapter extends ArrayAdapter<AppointmentCategory> {

    /**
     * ListView expects view types from 0 to getViewTypeCount() - 1. Because the level is used
     * directly as the type, every item's level must be 0 or 1.
     */
    private static final int TOTAL_VIEWS = 2;
    private List<AppointmentCategory> items;

    public AppointmentCategoryAdapter(Context context, List<AppointmentCategory> items) {
        super(context, R.layout.appointment_category_cell);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // The type is read once because it picks both the layout to inflate and the text to bind.
        // A recycled convertView comes from the same type pool, so its holder matches.
        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ViewHolder();

            // level 0 is a site section header, other levels are categories
            if (type == 0) {
                convertView = inflater.inflate(R.layout.appointment_category_section, parent, false);

                holder.name = (TextView) convertView.findViewById(R.id.appointment_site_name);
                holder.name.setOnClickListener(null);
                holder.name.setOnLongClickListener(null);
                holder.name.setLongClickable(false);
            } else {
                convertView = inflater.inflate(R.layout.appointment_category_cell, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.appointment_category_name);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppointmentCategory item = getItem(position);

        // This check is repeated outside the inflation branch because recycled rows skip that
        // branch but still need their text rebound.
        if (type == 0) {
            holder.name.setText(item.getSiteName());
        } else {
            holder.name.setText(item.getName());
        }

        return convertView;
    }

    @Override
    public AppointmentCategory getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_VIEWS;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private static class ViewHolder {
        TextView name;
    }

    /**
     * Same rule as AppointmentAdapter.setItems: the old list is cleared first, so the new list
     * must be a separate object.
     */
    public void setItems(List<AppointmentCategory> items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }
}
