/*
 * Sends one delivered certificate to an e-mail address. The address field is prefilled from the
 * stored role data for the current profile and can be edited. The button rejects an empty address,
 * builds the request parameters from preferences, the arguments and the certificate, and hands
 * CertificateTask the parameters, a progress dialog and this fragment. showStatusSendEmailAlert
 * confirms the send and pops the back stack. The key and isVisible fields are static, so they are
 * shared with the task and overwritten by each new screen.
 */
package com.melralor.es.ue.certificate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateRequestVO;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends a delivered certificate of a request to an e-mail address. The arguments carry the request
 * list key, the program and the certificate (CertificateConstants.KEY_CERTIFICATE_SEND_EMAIL).
 */
public class CertificateRequestSendEmailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "CERTIFICATE SEND EMAIL";
    /**
     * Static, so CertificateTask can check that the answer belongs to the visible screen.
     */
    public static String key;
    /**
     * True from onCreateView and onResume, false after onPause.
     */
    public static boolean isVisible;
    private String programId;
    private CertificateRequestVO certificate;
    private EditText email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_send_email_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The tabs are hidden, as on the request detail screen.
        getActivity().findViewById(R.id.tabs).setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // With no arguments, the static key keeps its earlier value and certificate stays null.
        if (bundle != null) {
            key = (String) bundle.get("com.melralor.key");
            programId = (String) bundle.get("programId");
            certificate = (CertificateRequestVO) bundle.get(CertificateConstants.KEY_CERTIFICATE_SEND_EMAIL);
        }

        // Prefilled with the e-mail of the current role, as stored in moreData, and left editable.
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // moreData defaults to an empty string. The roles object is turned back into text, and the
        // entry named by the stored profile is then looked up in it.
        String roles = JsonParser.getJSONObject(user.getString("moreData", ""), "roles").toString();
        JSONObject role = JsonParser.getJSONObject(roles, user.getString("profile", ""));
        email = (EditText) view.findViewById(R.id.email);
        // The field is empty when the role has no userEmail.
        email.setText(JsonParser.getString(role, "userEmail", ""));

        view.findViewById(R.id.send_email_certificate).setOnClickListener(sendEmail);
        isVisible = true;
        return view;
    }

    /**
     * An instance field, so the listener reaches this fragment's email field and arguments.
     */
    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is trimmed, so an address of only spaces counts as empty. No other format
            // check is made.
            String address = email.getText().toString().trim();
            if (address.equals("")) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.certificate_alert_required_email_field)
                        .setPositiveButton(R.string.ok, null).show();
                return;
            }
            // The dialog is created but not shown here. It goes to the task, and
            // setCancelable(false) keeps back from dismissing it.
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.sending));
            progressDialog.setCancelable(false);

            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", user.getString("userId", null));
            params.put("userData", JsonParser.createJSONObject(user.getString("userData", null)));
            params.put("programId", programId);
            // The certificate's docId, uriDoc and uriSign are sent as they are.
            params.put("docId", certificate.getDocId());
            params.put("uriDoc", certificate.getUriDoc());
            params.put("uriSign", certificate.getUriSign());
            params.put("email", address);
            params.put("lang", MelralorApplication.SETTINGS_LANG);

            CertificateTask task = new CertificateTask(getActivity());
            task.setKey(key);
            task.setmProgressDialog(progressDialog);
            // The task gets this fragment so the result can reach this screen.
            task.setCertificateRequestSendEmailFragment(CertificateRequestSendEmailFragment.this);
            task.executeTask(CertificateConstants.ACTION_SEND_EMAIL_CERTIFICATE, CertificateConstants.CERTIFICATE_SEND_EMAIL, params);
        }
    };

    /**
     * Tells the user the certificate was sent, then returns to the previous screen.
     */
    public void showStatusSendEmailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only OK closes it, which also leaves the screen.
        builder.setCancelable(false);
        builder.setMessage(R.string.certificate_alert_send_email_successful_field);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Returns to the previous back-stack entry, the request detail when the screen was
                // opened from there.
                getFragmentManager().popBackStack();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets a late answer to the task be recognized as belonging to the visible screen again.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
