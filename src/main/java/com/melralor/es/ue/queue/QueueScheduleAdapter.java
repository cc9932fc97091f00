/*
 * Adapts a flat list of schedule entries into two row kinds chosen by each entry's level. Level 0
 * shows the day name, and level 1 shows its start and end times formatted through a string
 * resource.
 */
package com.melralor.es.ue.queue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.ScheduleDay;

import java.util.List;

public class QueueScheduleAdapter extends ArrayAdapter<ScheduleDay> {

    /**
     * Holds only the TextView for its row kind; the other stays null.
     */
    private static class ViewHolder {
        TextView day;
        TextView hour;
    }

    public QueueScheduleAdapter(Context context, List<ScheduleDay> objects) {
        super(context, R.layout.queue_schedule_day, objects);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // ListView hands back a convertView only for rows of the same type, so the holder's
        // filled-in view matches this type.
        int type = getItemViewType(i);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ViewHolder();

            if (type == 0) { // level= 0 day
                convertView = inflater.inflate(R.layout.queue_schedule_day,
                        parent, false);
                holder.day = (TextView) convertView
                        .findViewById(R.id.queue_schedule_day);
            } else if (type == 1) { // level= 1
                convertView = inflater.inflate(R.layout.queue_schedule_hour,
                        parent, false);
                holder.hour = (TextView) convertView
                        .findViewById(R.id.queue_schedule_hour);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleDay item = getItem(i);

        String day = "";
        String hour = "";

        if (type == 0) { // level = 0 -> ScheduleDay
            day = item.getDay();
            holder.day.setText(day);
        } else if (type == 1) { // level = 1 -> ScheduleHour
            // The resource's format arguments receive start then end.
            hour = getContext().getString(R.string.queue_schedule_hour,
                    item.getStart(), item.getEnd());
            holder.hour.setText(hour);
        }

        return convertView; // vista final
    }

    @Override
    public int getViewTypeCount() {
        // Every level returned by getItemViewType must lie from 0 to this count minus 1, as
        // ListView requires.
        return QueueConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        ScheduleDay item = getItem(position);
        return item.getLevel(); // 0 o 1 (row type)
    }

    @Override
    public ScheduleDay getItem(int position) {
        return super.getItem(position);
    }
}
