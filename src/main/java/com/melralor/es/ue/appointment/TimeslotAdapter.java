/*
 * Backs a timeslot list with its own List rather than ArrayAdapter's storage, so getItem and
 * getCount read that list. getView formats each slot's start and end through MelralorDate.getTime
 * into the appointment_timeslot string and reuses rows through a ViewHolder tag.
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
import com.melralor.es.ue.appointment.model.Timeslot;

import java.util.List;

/**
 * Adapter for appointment Timeslot. Basically, this adapter just show a time range, like 10am - 11am
 **/
public class TimeslotAdapter extends ArrayAdapter<Timeslot> {

    private List<Timeslot> items;

    public TimeslotAdapter(Context context, List<Timeslot> items) {
        // The list is not handed to super, so ArrayAdapter's own storage stays empty and the
        // getCount and getItem overrides are required.
        super(context, R.layout.appointment_timeslot_cell);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled; its holder rides in the view tag to
        // avoid repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.appointment_timeslot_cell, parent, false);
            holder = new ViewHolder();
			holder.timeslot = convertView.findViewById(R.id.appointment_timeslot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Timeslot timeslot = getItem(position);
        String start = MelralorDate.getTime(getContext(), timeslot.getStartDate());
        String end = MelralorDate.getTime(getContext(), timeslot.getEndDate());
        String txtTimeslot = getContext().getString(R.string.appointment_timeslot, start, end);
        holder.timeslot.setText(txtTimeslot);

        return convertView;
    }

    @Override
    public Timeslot getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Swaps in the new list and notifies the view so it redraws using the new count.
     */
    public void setItems(List<Timeslot> items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView timeslot;
    }
}
