/*
 * Shows the support screen, where a username starts a support login and two buttons switch profile
 * or log out. Login hands the trimmed username, a fixed password and an isSupport flag to
 * SupportTask, which makes the request and handles what follows; an empty name only shows an
 * alert. Change profile reopens HomeActivity in profile-change mode. Logout asks for confirmation
 * first, then unregisters the user, clears stored models, resets preferences to public identities
 * and moves to the public info screen.
 */
package com.melralor.es.ue.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.RegisterUser;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.publicinfo.PublicInfoActivity;

import java.util.HashMap;

public class SupportFragment extends FragmentMelralor {
    private EditText mUsername;
    private Button mLogoutButton;

    private AlertDialog.Builder alert;

    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        public void onClick(View v) {
            // Trimming makes a name of only spaces count as empty, so "  " shows the alert instead
            // of logging in.
            if (mUsername.getText() != null && !mUsername.getText().toString().trim().equals("")) {
                doLoginAction(mUsername.getText().toString().trim());
            } else {
                alert.setMessage(getString(R.string.login_alert_user_and_pass));
                alert.show();
            }
        }
    };

    private View.OnClickListener changeProfileListener = new View.OnClickListener() {
        public void onClick(View v) {
            changeProfile();
        }
    };

    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Disabled at once so repeated taps cannot open several confirmation dialogs; only the
            // No button enables it again.
            mLogoutButton.setEnabled(false);
            showAlertLogout(getString(R.string.settings_logout_alert));
        }
    };

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.support, container, false);
        // Hides a separator that belongs to the host activity's window, not to this fragment's
        // layout.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        String confirm = getString(R.string.ok);

        TextView loginButton = (TextView) view.findViewById(R.id.login_btn);
        mUsername = (EditText) view.findViewById(R.id.username);
        Button changeProfile = (Button) view.findViewById(R.id.support_change_profile);
        mLogoutButton = (Button) view.findViewById(R.id.support_logout);
        // Change profile stays visible only when the stored isMultiprofile flag is true; a missing
        // flag counts as false.
        boolean multiProfile = MelralorApplication.user.getBoolean("isMultiprofile", false);
        if (!multiProfile) {
            changeProfile.setVisibility(View.GONE);
        }

        // Touch styling is attached only when Constants.API is above 10.
        if (Constants.API > 10) {
            loginButton.setOnTouchListener(StyleMelralor.onTouch);
            changeProfile.setOnTouchListener(StyleMelralor.onTouch);
            mLogoutButton.setOnTouchListener(StyleMelralor.onTouch);

        }
        // One builder serves every empty-username alert; its OK button has no listener and just
        // closes the dialog.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(confirm, null);

        loginButton.setOnClickListener(onClickLogin);
        changeProfile.setOnClickListener(changeProfileListener);
        mLogoutButton.setOnClickListener(logoutListener);
        return view;
    }

    private void doLoginAction(String user) {
        HashMap<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("username", user);
        bodyParams.put("password", "<SUPPORT_PASSWORD>");
        bodyParams.put("isSupport", "true");
        // Passing true makes the task show a non-cancelable loading dialog while the request runs.
        SupportTask supportTask = new SupportTask(getActivity(), true);
        supportTask.executeTask(SupportConstants.ACTION_LOGIN_SUPPORT, "authLoginClientV3", bodyParams);
    }

    private void changeProfile() {
        HashMap<String, Object> content = new HashMap<String, Object>();
        // These extras tell HomeActivity not to load the dashboard and to open profile change; it
        // is started with request code 200.
        content.put("com.melralor.loadDashboard", false);
        content.put("CHANGE_PROFILE", true);
        Intent i = new Intent(getActivity(), HomeActivity.class);
        i.putExtra("com.melralor.content", content);
        startActivityForResult(i, 200);
    }

    private void logout() {
        // userNC here and profile below are read before editor.clear wipes them; read after the
        // clear, they would be the public values.
        RegisterUser.deregisterUser(MelralorApplication.user.getString("userNC", null));
        MelralorApplication.getInstance().logout();
        ((ActivityMelralor) getActivity()).removeAllModels();
        NotificationCoreModel.getInstance().removeModel(MelralorApplication.user.getString("profile", ""));
        SharedPreferences.Editor editor = MelralorApplication.user.edit();
        editor.clear();
        // After the clear, the identity keys are set to the value public rather than left missing.
        editor.putString("userId", "public");
        editor.putString("roleId", "public");
        editor.putString("userNC", "public");
        editor.putString("profile", "public");
        editor.apply();
        Intent i = new Intent(getActivity(), PublicInfoActivity.class);
        // Clears any screens above an existing public info screen and reuses it if it is already
        // on top; this activity is finished first.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().finish();
        startActivity(i);
    }

    private void showAlertLogout(String title) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(title);
        // Not cancelable, so the dialog closes only through Yes or No, and the logout button
        // cannot stay disabled after a dismiss.
        alert.setCancelable(false);
        alert.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                mLogoutButton.setEnabled(true);
            }
        });
        alert.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        alert.show();
    }
}
