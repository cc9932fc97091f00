/*
 * Draws each day cell of the Caldroid month grid. Dates outside the shown month get grey text.
 * Days in the selected-date list, the days with timeslots, get the highlight colour, or a separate
 * drawable when the day is also today. All other days get the today or the plain cell background.
 * Padding is saved before the backgrounds change and restored after, because setting a background
 * resource can replace a view's padding.
 */
package com.melralor.es.ue.appointment.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.Map;

public class AppointmentCalendarAdapter extends CaldroidGridAdapter {

	public AppointmentCalendarAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// For reuse
		if (convertView == null) {
			// Inflates a fresh cell only when none is recycled. A recycled cell keeps its old
			// state, so every branch below sets both text colour and background.
			convertView = inflater.inflate(R.layout.appointment_calendar_cell, null);
		}

		int topPadding = convertView.getPaddingTop();
		int leftPadding = convertView.getPaddingLeft();
		int bottomPadding = convertView.getPaddingBottom();
		int rightPadding = convertView.getPaddingRight();

		TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);

		tv1.setTextColor(Color.BLACK);

		// Get dateTime of this cell
		DateTime dateTime = this.datetimeList.get(position);
		Resources resources = context.getResources();

		// Set color of the date text
		if (dateTime.getMonth() != month) {
			tv1.setTextColor(resources.getColor(R.color.gray));
		} 

		boolean shouldResetSelectedView = false;

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            convertView.setBackgroundColor(resources.getColor(R.color.first_color));
            tv1.setTextColor(Color.BLACK);

            if (dateTime.equals(getToday())) {
                // The drawable replaces the colour set just above, so a selected today shows only
                // the drawable.
                convertView.setBackgroundResource(R.drawable.appointment_today_selected);
            }
        } else {
            shouldResetSelectedView = true;
        }

		if (shouldResetSelectedView) {
			// Customize for today
			if (dateTime.equals(getToday())) {
				convertView.setBackgroundResource(R.drawable.appointment_calendar_today_cell);
			} else {
				convertView.setBackgroundResource(R.drawable.appointment_calendar_cell_bg);
			}

		}

		tv1.setText(dateTime.getDay().toString());

		// Recover the padding after the background change
		convertView.setPadding(leftPadding, topPadding, rightPadding,
				bottomPadding);

		// Runs last, so any per-date Caldroid resources override the colours chosen above.
		setCustomResources(dateTime, convertView, tv1);

		return convertView;

	}

}
