/*
 * Shows the how-to-login screen: a button that returns to the previous screen and four links, each
 * opening a recovery page in MelralorWebView. Each link's address comes from the JSON held in the
 * "urls" shared preference, which is read in onCreateView, and a built-in address is passed
 * alongside each key. On newer API levels every button also gets a touch listener that dims it
 * while pressed. While shown, the screen hides the action bar and the main separator.
 */
package com.melralor.es.ue.publicinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.es.ue.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HowToLoginFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "HOW TO LOGIN";

    /**
     * Parsed once per onCreateView. It stays null if the preference is empty or malformed.
     */
    private JSONObject urls;

    private View.OnClickListener backToLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // LoginFragment opens this screen with addToBackStack, so popping the stack returns to
            // the login screen.
            FragmentManager fm = getFragmentManager();
            //simulate a back click
            fm.popBackStack();
        }

    };
    private View.OnClickListener loadRestorePasswordStudent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadUrl(JsonParser.getString(urls, "recoverPassStudent",
                    "https://university.example/"),
                    getString(R.string.login_restore_password_title));
        }

    };

    private View.OnClickListener loadRestorePasswordProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the open-ticket string as the page title, unlike the student and alumni links.
            loadUrl(JsonParser.getString(urls, "recoverPassProfessor",
                    "https://university.example/"),
                    getString(R.string.login_open_ticket));
        }

    };

    private View.OnClickListener loadRestorePasswordAlumni = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadUrl(JsonParser.getString(urls, "recoverPassAlumni",
                    "https://alumni.university.example/"),
                    getString(R.string.login_restore_password_title));
        }

    };

    private View.OnClickListener loadRecoverEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadUrl(JsonParser.getString(urls, "recoverEmail",
                    "https://alumni.university.example/"),
                    getString(R.string.login_restore_email_title));
        }

    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims to half opacity on press and restores full opacity on release or cancel, so an
            // aborted gesture does not leave the view faded.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.howtologin_view_normal_p_style1, container, false);

        screenName = SCREEN_NAME;

        TextView howToLoginbtn = (TextView) view.findViewById(R.id.howtologin_login_btn);
        howToLoginbtn.setOnClickListener(backToLogin);

        TextView requestPasswordStudentBtn = (TextView) view.findViewById(R.id.howtologin_request_password_student);
        TextView requestPasswordProfessorBtn = (TextView) view.findViewById(R.id.howtologin_request_password_professor);
        TextView requestPasswordAlumniBtn = (TextView) view.findViewById(R.id.howtologin_request_password_alumni);
        TextView recoverEmailBtn = (TextView) view.findViewById(R.id.howtologin_request_email_btn);

        requestPasswordStudentBtn.setOnClickListener(loadRestorePasswordStudent);
        requestPasswordProfessorBtn.setOnClickListener(loadRestorePasswordProfessor);
        requestPasswordAlumniBtn.setOnClickListener(loadRestorePasswordAlumni);

        recoverEmailBtn.setOnClickListener(loadRecoverEmail);

        // The same preferences file, named after the package, that LoginFragment reads the privacy
        // link from.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        try {
            // An empty default string is not valid JSON, so when the key is absent this ends in
            // the caught JSONException.
            urls = new JSONObject(prefs.getString("urls", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setAlpha exists from Honeycomb, API 11, and GINGERBREAD_MR1 is 10, so the dimming
        // listeners are added only on API 11 and above.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            howToLoginbtn.setOnTouchListener(onTouch);

            requestPasswordStudentBtn.setOnTouchListener(onTouch);
            requestPasswordProfessorBtn.setOnTouchListener(onTouch);
            requestPasswordAlumniBtn.setOnTouchListener(onTouch);

            recoverEmailBtn.setOnTouchListener(onTouch);
        }

        // The host must be an AppCompatActivity with a support action bar. The bar is hidden at
        // once, with its show/hide animation turned off.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.hide();

        // main_separator belongs to the activity's layout, so it is looked up from the window's
        // decor view rather than from this fragment's view.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        return view;
    }

    /**
     * Hands the URL and title to MelralorWebView under these extra keys. The screen name is the same
     * for every link, including email recovery.
     */
    private void loadUrl(String url, String title){
        Intent i = new Intent(getActivity(), MelralorWebView.class);
        i.putExtra("melralor.KEY_URL", url);
        i.putExtra("melralor.KEY_TITLE", title);
        i.putExtra("melralor.KEY_SCREEN_NAME", "RECOVER PASSWORD");
        i.putExtra("melralor.KEY_MORE", true);
        startActivity(i);
    }
}
