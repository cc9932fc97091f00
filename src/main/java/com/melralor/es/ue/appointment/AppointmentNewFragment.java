/*
 * Form that confirms a new appointment. It shows the category and timeslot passed in the arguments
 * and pre-fills phone and email from the current role in the stored user data. The arguments under
 * "com.melralor.content" also supply the key, a lock id and an elements JSON string. The button
 * hides the keyboard and requires non-blank message text. Confirming the dialog then builds the
 * request map and runs "MAKE_APPOINTMENT" through AppointmentTask behind a non-cancelable progress
 * dialog.
 */
package com.melralor.es.ue.appointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.appointment.model.AppointmentCategory;
import com.melralor.es.ue.appointment.model.Timeslot;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "APPOINTMENT NEW";

    private TextView categoryName;
    private TextView startDate;
    private EditText phone;
    private EditText appointmentText;
    private TextView hours;
    private Button newAppointment;
    private EditText email;

    /**
     * True between onResume and onPause.
     */
    public static boolean isVisible;
    private AppointmentCategory category;
    private Timeslot timeslot;
    /**
     * Static and only assigned when the arguments carry it, so it can keep a previous instance's
     * value.
     */
    public static String key;

    /**
     * Stored as the string form of whatever object was passed.
     */
    private String lockId;
    /**
     * Parsed by JsonParser from the string passed under "KEY_ELEMENTS".
     */
    private JSONArray elements;
    private SharedPreferences user;
    /**
     * Kept so the click listener can get the window token for hiding the keyboard.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(com.melralor.es.ue.R.layout.appointment_new, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        ActivityMelralor activity = ((AppointmentActivity) getActivity());
        activity.setTitle(getString(R.string.appointment_title_list));
        activity.setSubtitle(null);

        user = getActivity().getSharedPreferences(getActivity().getPackageName(),
                (Context.MODE_PRIVATE));

        Bundle args = getArguments();
        if (args != null) {
            HashMap<String, Object> data = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
            if (data != null) {
                if (data.containsKey("com.melralor.key")) {
                    key = (String) data.get("com.melralor.key");
                }

                if (data.containsKey("KEY_CATEGORY")) {
                    category = (AppointmentCategory) data.get("KEY_CATEGORY");
                }

                if (data.containsKey("KEY_TIMESLOT")) {
                    timeslot = (Timeslot) data.get("KEY_TIMESLOT");
                }

                if (data.containsKey("KEY_LOCK_ID")) {
                    // toString lets either a number or a string be passed, but a null value under
                    // this key throws NullPointerException.
                    lockId = data.get("KEY_LOCK_ID").toString();
                }

                if (data.containsKey("KEY_ELEMENTS")) {
                    elements = JsonParser.createJSONArray((String) data.get("KEY_ELEMENTS"));
                }
            }
        }

        categoryName = (TextView) view.findViewById(R.id.appointment_category_name);
        startDate = (TextView) view.findViewById(R.id.appointment_start_date);
        hours = (TextView) view.findViewById(R.id.appointment_hours);
        appointmentText = (EditText) view.findViewById(R.id.appointment_text);
        newAppointment = (Button) view.findViewById(R.id.appointment_new);
        newAppointment.setOnClickListener(makeAppointmentListener);
        phone = (EditText) view.findViewById(R.id.appointment_phone);
        email = (EditText) view.findViewById(R.id.appointment_email);

        // getPhone and getEmail both go through getCurrentRole, so the stored "moreData" JSON is
        // parsed twice.
        phone.setText(getPhone());
        email.setText(getEmail());

        // Must follow the findViewById calls, because setData writes into those views.
        setData(category, timeslot);

        return view;
    }

    /**
     * A null category or timeslot leaves the matching views as inflated. The timeslot fills one
     * line with its start date and another with the start and end times, formatted through
     * appointment_timeslot.
     */
    public void setData(AppointmentCategory category, Timeslot timeslot) {

        if (category != null) {
            categoryName.setText(category.getName());
        }

        if (timeslot != null) {
            startDate.setText(MelralorDate.getDate(getActivity(), timeslot.getStartDate()));

            String content = getString(R.string.appointment_timeslot, MelralorDate.getTime(getActivity(), timeslot.getStartDate()), MelralorDate.getTime(getActivity(), timeslot.getEndDate()));
            hours.setText(content);
        }
    }

    /**
     * Built with the fragment, but it uses view, which is only set in onCreateView before any
     * click can happen.
     */
    private View.OnClickListener makeAppointmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before either dialog is shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (allowCreateAppointment()) {
                showConfirmAlert();
            } else {
                showRequiredAlert();
            }
        }
    };

    /**
     * Requires non-null category and timeslot, since their ids are read without checks. Phone and
     * email are taken from the fields as the user left them, not from the pre-filled values.
     */
    private void createNewAppointment(String text) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("userId", user.getString("userId", null));
        data.put("userNC", user.getString("userNC", null));
        data.put("userData", user.getString("userData", null));
        data.put("roleId", user.getString("profile", null));

        data.put("siteId", category.getSiteId());
        data.put("categoryId", category.getId());
        data.put("timeslotId", timeslot.getId());
        data.put("lockId", lockId);
        data.put("elements", elements);
        data.put("message", text);
        data.put("phone", phone.getText().toString());
        data.put("email", email.getText().toString());

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // The task gets the category as well as the key, and shows the progress dialog while it
        // runs.
        AppointmentTask task = new AppointmentTask(getActivity(), key, progressDialog);
        task.setFragment(this);
        task.setCategory(category);
        task.executeTask("MAKE_APPOINTMENT", "appointmentMakeAppointmentClient", data);
    }

    private boolean allowCreateAppointment() {
        // Text of only spaces trims to empty, so "   " leads to the required-field alert.
        return !appointmentText.getText().toString().trim().isEmpty();
    }

    private void showConfirmAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Both dialogs are non-cancelable, so only their buttons close them.
        alert.setCancelable(false);
        alert.setMessage(R.string.appointment_alert_confirm);

        alert.setPositiveButton(R.string.btn_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The message is trimmed again here, so the request never carries leading
                        // or trailing blanks.
                        createNewAppointment(appointmentText.getText().toString().trim());
                    }
                });

        alert.setNegativeButton(R.string.btn_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    private void showRequiredAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setCancelable(false);
        alert.setMessage(R.string.appointment_alert_required_field);

        alert.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    private String getEmail() {
        String email;
        JSONObject role = getCurrentRole();
        // The default "" is used when the role has no "userEmail" field.
        email = JsonParser.getString(role, "userEmail", "");
        return email;

    }

    private String getPhone() {
        String phone;
        JSONObject role = getCurrentRole();
        // The default "" is used when the role has no "userPhone" field.
        phone = JsonParser.getString(role, "userPhone", "");
        return phone;
    }

    /**
     * Parses the "moreData" preference, takes its "roles" object, then the entry named by the
     * "profile" preference. For example, profile "P" reads roles.P.
     */
    private JSONObject getCurrentRole() {
        String moreData = user.getString("moreData", "");
        JSONObject obj = JsonParser.createJSONObject(moreData);

        // JsonParser.getJSONObject takes JSON text here, so each object is turned back into a
        // string before the next lookup.
        String roles = JsonParser.getJSONObject(obj.toString(), "roles").toString();

        return JsonParser.getJSONObject(roles, user.getString("profile", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
