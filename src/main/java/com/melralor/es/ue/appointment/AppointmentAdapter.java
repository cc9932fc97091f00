/*
 * Binds Appointment objects to appointment_cell rows showing category name, start date, a
 * start-to-end time range and the code. The list is kept in its own field instead of
 * ArrayAdapter's storage, so getItem and getCount read that field and setItems swaps it. Each
 * row's TextViews are cached in a ViewHolder stored in the row's tag, so recycled rows skip the
 * lookups.
 */
package com.melralor.es.ue.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.Appointment;

import java.util.List;

public class AppointmentAdapter extends ArrayAdapter<Appointment> {

    private List<Appointment> items;

    public AppointmentAdapter(Context context, List<Appointment> items) {
        // No items go to the super constructor, so ArrayAdapter's own storage stays empty. Rows
        // appear only through the getItem and getCount overrides.
        super(context, R.layout.appointment_cell);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Inflate and look up views only for a fresh row; a recycled row brings its holder in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.appointment_cell, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.appointment_category_name);
            holder.date = (TextView) convertView.findViewById(R.id.appointment_date);
            holder.hours = (TextView) convertView.findViewById(R.id.appointment_hours);
            holder.code = (TextView) convertView.findViewById(R.id.appointment_code);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        Appointment item = getItem(position);

        holder.name.setText(item.getCategoryName());
        holder.date.setText(MelralorDate.getDate(getContext(), item.getStartDate()));

        // Both ends are formatted with MelralorDate.getTime and become the two format arguments of
        // appointment_timeslot. For example, times formatting to 09:00 and 09:30 fill the string's
        // first and second slot.
        String start = MelralorDate.getTime(getContext(), item.getStartDate());
        String end = MelralorDate.getTime(getContext(), item.getEndDate());

        String hours = getContext().getString(R.string.appointment_timeslot, start, end);

        holder.hours.setText(hours);
        holder.code.setText(getContext().getString(R.string.appointment_code, item.getCode()));

        return convertView;
    }

    @Override
    public Appointment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private static class ViewHolder {
        TextView name;
        TextView date;
        TextView hours;
        TextView code;
    }

    public void setItems(List<Appointment> items) {
        // The current list object is emptied before the reference is replaced, and that object may
        // also be held by the caller that built the adapter. The new list must therefore be a
        // different object, or the adapter ends up empty.
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }
}
