/*
 * Shows week labels as rows, each with a radio button, and keeps one row checked by position. A
 * tap records the position, reports it to the ItemSelected callback and redraws, so the old check
 * clears.
 */
package com.melralor.es.ue.schedule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melralor.es.ue.R;

import java.util.List;

public class WeekAdapter extends ArrayAdapter<String> {

    /**
     * Index of the row drawn checked.
     */
    private int selectedItem;
    private WeekSelectedListener.ItemSelected weekSelectedListener;

    public WeekAdapter(Context context, List<String> items, int selectedItem, WeekSelectedListener.ItemSelected weekSelectedListener) {
        super(context, R.layout.schedule_week_item, items);
        this.selectedItem = selectedItem;
        this.weekSelectedListener = weekSelectedListener;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // Only newly inflated rows look up their views; recycled rows reuse the ViewHolder stored
        // in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.schedule_week_item, parent, false);
            viewHolder.name = (TextView) view.findViewById(R.id.schedule_week_name);
            viewHolder.radioButton = (RadioButton) view.findViewById(R.id.schedule_week_check);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both states are set because a recycled row may still carry another row's check.
        if (position == selectedItem) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
        viewHolder.name.setText(getItem(position));

        viewHolder.radioButton.setTag(position);
        // The listener is reset on every bind so it captures this row's position, not the one the
        // recycled view last showed.
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = position;
                weekSelectedListener.onWeekSelected(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Takes effect on the next getView, since no redraw is requested here.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    private static class ViewHolder {
        private TextView name;
        private RadioButton radioButton;
    }
}
