/*
 * Shows one Appointment taken from the "com.melralor.content" argument map. The schedule menu item
 * opens a prefilled calendar-event editor, and the delete button asks for confirmation before
 * sending a cancel request through AppointmentTask. Views are looked up in onCreateView and filled
 * in each onResume by setData. The static key is handed to the task, and a cancel reloads the list
 * stored under that key.
 */
package com.melralor.es.ue.appointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.Appointment;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class AppointmentDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "APPOINTMENT DETAIL";

    private TextView name;
    private TextView startDate;
    private TextView hours;
    private TextView code;
    private Appointment appointment;

    /**
     * Static, so each detail fragment that receives a key overwrites it. One without a key keeps
     * the previous value.
     */
    public static String key = null;
    public static boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.appointment_detail, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // The host must be an AppointmentActivity. The subtitle is cleared so none is carried over
        // from an earlier screen.
        ActivityMelralor activity = (AppointmentActivity) getActivity();
        activity.setTitle(getString(R.string.appointment_title_list));
        activity.setSubtitle(null);

        Bundle args = getArguments();

        if (args != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
            if (content != null) {

                if (content.containsKey("com.melralor.key")) {
                    key = (String) content.get("com.melralor.key");
                }

                // If no appointment is passed it stays null, and setData then changes nothing.
                // Scheduling and deleting read appointment without a check, so both require it.
                if (content.containsKey(AppointmentConstants.KEY_APPOINTMENT)) {
                    appointment = (Appointment) content.get(AppointmentConstants.KEY_APPOINTMENT);
                }
            }
        }

        name = (TextView) rootView.findViewById(R.id.appointment_category_name);
        startDate = (TextView) rootView.findViewById(R.id.appointment_start_date);
        hours = (TextView) rootView.findViewById(R.id.appointment_hours);
        code = (TextView) rootView.findViewById(R.id.appointment_code);

        Button delete = (Button) rootView.findViewById(R.id.appointment_delete);
        delete.setOnClickListener(deleteAppointmentListener);

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Does nothing on null. Because it runs from onResume, the views are refilled every time the
     * screen returns.
     */
    public void setData(Appointment appointment) {

        if (appointment != null) {

            name.setText(appointment.getCategoryName());

            // Start and end times fill appointment_timeslot the same way as in AppointmentAdapter,
            // and the date line is built from the start date alone.
            String start = MelralorDate.getTime(getContext(), appointment.getStartDate());
            String end = MelralorDate.getTime(getContext(), appointment.getEndDate());

            String tmpHours = getContext().getString(R.string.appointment_timeslot, start, end);

            startDate.setText(MelralorDate.getDate(getActivity(), appointment.getStartDate()));
            hours.setText(tmpHours);
            code.setText(getString(R.string.appointment_code, appointment.getCode()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is shared, so the new-appointment entry is removed after inflation and
        // the detail screen offers only its remaining items.
        inflater.inflate(R.menu.menu_appointment, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.menu_appointment_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_appointment_schedule){

            // Both times start at 0. If a date fails to parse, the exception is only printed and
            // the intent still goes out with that time as 0 ms since the epoch.
            long startTime = 0;
            long endTime = 0;

            try {

                Date dateStart = MelralorDate.getDateFormatted(appointment.getStartDate());
                Date dateEnd = MelralorDate.getDateFormatted(appointment.getEndDate());

                startTime = dateStart.getTime();
                endTime = dateEnd.getTime();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

            // ACTION_EDIT with the calendar event MIME type asks a calendar app to open a
            // prefilled event editor. Begin and end are milliseconds since the epoch, and the user
            // saves the event there.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.TITLE, appointment.getCategoryName());
            // The description is a fixed literal, not taken from the appointment.
            intent.putExtra(CalendarContract.Events.DESCRIPTION, "This is a sample description");

            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the same four preference values as the category list, plus the appointment's site,
     * category, code, barcode code, start, end and notification queue id. The progress dialog is
     * created non-cancelable but not shown here; it is handed to the task together with the static
     * key.
     */
    private void deleteAppointment(){

        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("userData", prefs.getString("userData", null));
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("siteId", appointment.getSiteId());
        parameters.put("categoryId", appointment.getCategoryId());
        parameters.put("code", appointment.getCode());
        parameters.put("codeInBarCode", appointment.getCodeInBarcode());
        parameters.put("startDate", appointment.getStartDate());
        parameters.put("endDate", appointment.getEndDate());
        parameters.put("notifQueueId", appointment.getNotifQueueId());

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        AppointmentTask task = new AppointmentTask(getActivity(), key, progressDialog);
        task.setFragment(this);

        task.executeTask(AppointmentConstants.ACTION_CANCEL_APPOINTMENT, AppointmentConstants.CANCEL_APPOINTMENT, parameters);
    }

    /**
     * The button only opens the confirmation dialog; the request is sent solely from its Yes
     * button.
     */
    private View.OnClickListener deleteAppointmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showConfirmAlert();
        }
    };

    /**
     * The dialog cannot be dismissed by Back or an outside tap, so the user must choose. Yes calls
     * deleteAppointment and No simply closes the dialog.
     */
    private void showConfirmAlert() {

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        mAlertDialog.setCancelable(false);
        mAlertDialog.setMessage(R.string.appointment_alert_confirm_delete);
        mAlertDialog.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAppointment();
            }
        });
        mAlertDialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is true only between onResume and onPause. Because it is static, it reflects
        // whichever detail fragment changed it last.
        isVisible = true;

        setData(appointment);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
