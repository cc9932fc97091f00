/*
 * A weekday header adapter that inflates the given layout for each header cell and sets the
 * weekday label for that position as its text. It never reuses convertView. The layout's root must
 * be a TextView, or the cast throws.
 */
package com.melralor.es.ue.appointment.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.List;

public class AppointmentWeekdayAdapter extends WeekdayArrayAdapter {
	private int layout;
	private LayoutInflater inflater;

	public AppointmentWeekdayAdapter(Context context, int textViewResourceId,
			List<String> objects, int themeResource) {
		super(context, textViewResourceId, objects, themeResource);
		// The header layout id passed to super is kept so getView can inflate it.
		layout = textViewResourceId;
		inflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) inflater.inflate(layout, null);
		String item = (String) getItem(position);
		v.setText(item);
		return v;
	}
}
