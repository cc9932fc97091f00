/*
 * Lets a user fill an EditText from a date picker, a time picker or a combined date-and-time
 * dialog, chosen by an InputType datetime variation. The constructor makes the field non-focusable
 * and builds the dialog once. onClick shows it, and the picked value is written back as
 * locale-formatted text. A single Calendar is shared by every pick, so fields a pick doesn't touch
 * keep their earlier values.
 */
package com.melralor.es.ue.tickets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
TimePickerDialog.OnTimeSetListener {

	private AlertDialog alertDialog;
	private Context context;
	private Calendar calendar;
	private EditText inputText;
	private int type;

	public DateTimePickerDialog(Context context, EditText text, int type) {
		this.context = context;
		inputText    = text;
		this.type = type;
		calendar  = Calendar.getInstance();
		// Without focus the soft keyboard does not open, so the text changes only through the
		// picker callbacks.
		inputText.setFocusable(false);
		setupPicker();
	}

	/**
	 * NORMAL builds a custom dialog that holds both pickers. DATE and TIME use platform dialogs,
	 * which report back to onDateSet or onTimeSet on this object.
	 */
	private void setupPicker() {

		switch (type) {
			case InputType.TYPE_DATETIME_VARIATION_NORMAL:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.tickets_date_time_title);
				// A null listener means the button only dismisses the dialog; the value is read in
				// the dismiss listener below.
				builder.setPositiveButton(R.string.tickets_date_time_done, null);

				// Needs the context to be an ActivityMelralor, otherwise the cast throws
				// ClassCastException.
				View view = ((ActivityMelralor)context).getLayoutInflater().inflate(R.layout.ticket_datetime_picker, null);
				builder.setView(view);

				DatePicker datePicker = view.findViewById(R.id.ticket_date_picker);
				TimePicker timePicker = view.findViewById(R.id.ticket_time_picker);
				datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePicker.setOnClickListener(this);
				timePicker.setOnClickListener(this);

				alertDialog = builder.create();
				// The value is read on dismiss, so any way of closing the dialog writes the
				// current picker values into the field.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// DatePicker months are zero-based like Calendar's, so they pass straight
						// through; seconds keep the calendar's earlier value.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						String date = getDateFormatted(calendar.getTime());
						String time = getTimeFormatted(calendar.getTime());
						// Joins the locale date and time text with one space, so the field shows
						// the short date followed by the short time.
						String text = String.format("%s %s", date, time);
						inputText.setText(text);
						// The tag holds the shared Calendar itself, not a copy, so later picks
						// change what earlier readers of the tag see.
						inputText.setTag(calendar);
					}
				});
				break;

			case InputType.TYPE_DATETIME_VARIATION_DATE:
				alertDialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				break;

			case InputType.TYPE_DATETIME_VARIATION_TIME:
				alertDialog = new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		alertDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date fields change; the hour and minute from earlier picks stay in the
		// calendar.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		String date = getDateFormatted(calendar.getTime());

		inputText.setText(date);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only the hour and minute change here, so the date part of the calendar stays as it was.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		String time = getTimeFormatted(calendar.getTime());
		inputText.setText(time);
	}

	/**
	 * Both formatters follow the device's locale and date/time settings, so the same calendar can
	 * show as different text on different devices.
	 */
	private String getDateFormatted(Date date) {
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	private String getTimeFormatted(Date date) {
		return android.text.format.DateFormat.getTimeFormat(context).format(date);
	}

}
