/*
 * Builds a settings menu as a list of string maps, shows it above a styled logout button, and
 * routes each tap by the row's "target" value. The notifications row starts a SettingsTask, which
 * calls back notificationSettings with the parsed categories. About and help replace the main
 * container. Privacy opens a web view on the URL read from the stored "urls" JSON, and profile
 * selection launches the home class for a result. The static isVisible flag is set in onCreateView
 * and onResume and cleared in onPause, and it decides whether that asynchronous callback may
 * commit its fragment transaction. Logout asks for confirmation, then resets the stored identity
 * to "public" and finishes the host activity.
 */
package com.melralor.settings;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.RegisterUser;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.settings.model.SettingsNotificationVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener
{

    /**
     * Holds the rows from getSettingsList; onItemClick looks rows up by position here.
     */
    private SettingsAdapter mAdapter;
    /**
     * Private preferences named after the package; both getSettingsList and the logout code read
     * and write this object.
     */
    private SharedPreferences user;
    private Button mLogoutButton;

    /**
     * Static, so it is shared by every instance; it is true only between onCreateView or onResume
     * and the next onPause.
     */
    public static boolean isVisible =  false;

    private static final String SCREEN_NAME = "SETTINGS";

    /**
     * Stays null unless the stored "urls" JSON has a "privacy" key; loadPrivacy passes it to the
     * web view.
     */
    private String urlPrivacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate the Layout
        View view = inflater.inflate(R.layout.settings_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        //common-core
        this.screenName = SCREEN_NAME;

        // The host activity must be an ActivityMelralor because its colorsMap is read for the
        // styles.
        ActivityMelralor activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.settings_list_title));

        //styles
        int[] colors = StyleMelralor.getColors("settings", new String[]{"background_color2","text_color1_over_bg2","text_color2", "background_color1", "text_color1_over_bg1"},activity.colorsMap);

        // The colors array follows the order of the requested keys (index 0 is background_color2,
        // index 1 is text_color1_over_bg2), and the whole array is also handed to SettingsAdapter.
        mLogoutButton = (Button) view.findViewById(R.id.settings_logout_button);
        mLogoutButton.setOnClickListener(logout);
        mLogoutButton.setBackgroundColor(colors[0]);//background_color2
        mLogoutButton.setTextColor(colors[1]);//text_color1_over_bg2
        mLogoutButton.setCompoundDrawablesWithIntrinsicBounds(0 , 0, StyleMelralor.getImage(getActivity(), "logout_icon"), 0);
        // Press feedback uses View.setAlpha, which needs API 11, hence the version check and the
        // @TargetApi(11) on the listener.
        if (Constants.API > 10){
            mLogoutButton.setOnTouchListener(onTouch);
        }
        // This must be assigned before getSettingsList runs on the next line, because that method
        // reads "urls" and "isMultiprofile" from it.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        mAdapter = new SettingsAdapter(getActivity(), getSettingsList(), colors);
        ListView mListView = (ListView) view.findViewById(R.id.settings_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;

        return view;
    }

    /**
     * Each row is a map with "name" as its display text, "isAvailable" and "header" as the strings
     * "true" or "false", and, for tappable rows, a "target" key for onItemClick and an "icon"
     * image name. Headers are marked unavailable, so taps on them do nothing. With no privacy URL
     * and no multiprofile flag, the list has five rows: two headers and three items.
     */
    protected List<HashMap<String, String>> getSettingsList()
    {
        List<HashMap<String, String>> listSettings = new ArrayList<HashMap<String, String>>();
        //header layout
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("name", getString(R.string.settings_configuration));
        item.put("isAvailable", "false");
        item.put("header", "true");
        listSettings.add(item);

        item = new HashMap<String, String>();
        item.put("name", getString(R.string.settings_notifications));
        item.put("isAvailable", "true");
        item.put("header", "false");
        item.put("target", "NOTIFICATIONS");
        item.put("icon", "settings_list_notif");
        listSettings.add(item);

        //header layout
        item = new HashMap<String, String>();
        item.put("name", getString(R.string.settings_information));
        item.put("isAvailable", "false");
        item.put("header", "true");
        listSettings.add(item);

        item = new HashMap<String, String>();
        item.put("name", getString(R.string.settings_about_us));
        item.put("isAvailable", "true");
        item.put("header", "false");
        item.put("target", "ABOUT_US");
        item.put("icon", "settings_list_about");
        listSettings.add(item);

        item = new HashMap<String, String>();
        item.put("name", getString(R.string.settings_help));
        item.put("isAvailable", "true");
        item.put("header", "false");
        item.put("target", "HELP");
        item.put("icon", "settings_list_help");
        listSettings.add(item);

        // A missing "urls" value defaults to "", which the JSONObject constructor rejects. A
        // missing "privacy" key also throws. Both cases are caught and leave urlPrivacy unchanged.
        try {
            JSONObject oUrls = new JSONObject(user.getString("urls", ""));
            urlPrivacy = oUrls.getString("privacy");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The privacy row appears only when a URL was found, so loadPrivacy never sees a null URL
        // from this list.
        if (urlPrivacy != null){
            item = new HashMap<String, String>();
            item.put("name", getString(R.string.settings_privacy));
            item.put("isAvailable", "true");
            item.put("header", "false");
            item.put("target", "PRIVACY");
            item.put("icon", "settings_list_privacy");
            listSettings.add(item);
        }

        // The profile header and the select-profile row are added only for multiprofile users.
        if (user.getBoolean("isMultiprofile", false))
        {
            //header layout
            item = new HashMap<String, String>();
            item.put("name", getString(R.string.settings_profile));
            item.put("isAvailable", "false");
            item.put("header", "true");
            listSettings.add(item);

            item = new HashMap<String, String>();
            item.put("name", getString(R.string.settings_select_profile));
            item.put("isAvailable", "true");
            item.put("header", "false");
            item.put("target", "SELECT_PROFILE");
            item.put("icon", "settings_list_profile");
            listSettings.add(item);
        }

        return listSettings;
    }

    /**
     * Sends the stored userNC, with "profile" sent as roleId, to the notification categories
     * mashup behind a non-cancelable progress dialog.
     */
    protected void callNotificationMashup()
    {
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("userNC", user.getString("userNC",""));
        data.put("roleId", user.getString("profile", ""));

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));

        // setFragment must come before executeTask, because SettingsTask casts this fragment to
        // SettingsListFragment when the response arrives.
        SettingsTask task = new SettingsTask(getActivity(), dialog);
        task.setFragment(this);
        task.executeTask("ACTION_GET_NOTIFICATION_PREFERENCES",
                ModulesModel.getInstance().getMashupName("notification","get_categories"), data);
    }

    /**
     * Called by SettingsTask once the categories arrive, which may be after the fragment has been
     * detached, so a null activity ends the call here.
     */
    protected void notificationSettings(List<SettingsNotificationVO> listVo)
    {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SettingsNotificationsFragment settingsNotificationsFragment = new SettingsNotificationsFragment();

        Bundle argsNotifications = new Bundle();
        // The key "com.melralor.content" is the one SettingsNotificationsFragment reads back.
        // SettingsTask supplies an ArrayList here.
        argsNotifications.putSerializable("com.melralor.content", (Serializable) listVo);
        settingsNotificationsFragment.setArguments(argsNotifications);

        // If the fragment was paused while the request ran, the result is dropped and no
        // transaction is committed.
        if (isVisible) {
            fragmentTransaction.replace(R.id.main_container, settingsNotificationsFragment);
            // The "CONFIG" back-stack entry makes Back return to this list, and
            // executePendingTransactions applies the replace immediately.
            fragmentTransaction.addToBackStack("CONFIG");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Replaces the main container with the about screen and pushes "ABOUT" on the back stack.
     */
    protected void aboutUsSettings()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SettingsAboutUsFragment mSettingsAboutUsFragment = new SettingsAboutUsFragment();
        fragmentTransaction.replace(R.id.main_container, mSettingsAboutUsFragment);
        fragmentTransaction.addToBackStack("ABOUT");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same pattern as aboutUsSettings, using the help screen and the "HELP" back-stack entry.
     */
    protected void helpSettings()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SettingsHelpFragment mSettingsHelpFragment = new SettingsHelpFragment();
        fragmentTransaction.replace(R.id.main_container, mSettingsHelpFragment);
        fragmentTransaction.addToBackStack("HELP");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Unlike onCreateView, this casts the host to SettingsActivity. When its colorsMap is null, it
     * falls back to the module appearance for "settings".
     */
    protected void loadPrivacy()
    {
        Intent iWebView = new Intent(getActivity(), MelralorWebView.class);
        iWebView.putExtra("melralor.KEY_TITLE", getString(R.string.settings_privacy_title));
        iWebView.putExtra("melralor.KEY_URL", urlPrivacy);
        HashMap<String, String> appearance = ((SettingsActivity) getActivity()).colorsMap;
        appearance = (appearance == null) ? ModulesModel.getInstance().getAppearance("settings") : appearance;
        iWebView.putExtra("appearance", appearance);
        startActivity(iWebView);
    }

    /**
     * Disabling the button blocks repeated taps while the dialog is open. Only the "No" answer
     * re-enables it.
     */
    private View.OnClickListener logout = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLogoutButton.setEnabled(false);
            showAlertLogout(getString(R.string.settings_logout_alert));
        }
    };

    /**
     * The dialog is non-cancelable, so the user must pick a button, which either restores the
     * logout button or logs out.
     */
    private void showAlertLogout(String msg)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setNegativeButton(getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLogoutButton.setEnabled(true);
                    }

                });

        alert.setPositiveButton(getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                });

        AlertDialog mAlert = alert.create();

        mAlert.show();
    }

    /**
     * Deregistration and removeModel read "userNC" and "profile" before clear() wipes every key,
     * including "urls" and "isMultiprofile". The fixed "public" identity is then written with a
     * synchronous commit, before the activity finishes with result code 100.
     */
    protected void doLogout()
    {
        RegisterUser.deregisterUser(user.getString("userNC", null));
        MelralorApplication.getInstance().logout();
        NotificationCoreModel.getInstance().removeModel(user.getString("profile", ""));

        SharedPreferences.Editor editorUser = user.edit();
        editorUser.clear();
        editorUser.putString("userId", "public");
        editorUser.putString("roleId", "public");
        editorUser.putString("userNC", "public");
        editorUser.putString("profile", "public");
        editorUser.commit();

        Intent resultIntent =new Intent();
        getActivity().setResult(100, resultIntent);
        getActivity().finish();
    }

    /**
     * Dims the button to half opacity on press and restores it on up or cancel. Returning false
     * lets the click listener still fire.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        @TargetApi(11)
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * Rows whose "isAvailable" is not "true" (the headers) are ignored. Every available row built
     * by getSettingsList carries a "target", which selects the action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        HashMap<String, String> settings = mAdapter.getItem(position);
        if(settings.get("isAvailable").equals("true"))
        {
            String option = settings.get("target");
            switch (option)
            {
                case "NOTIFICATIONS":
                    callNotificationMashup();
                break;

                case "ABOUT_US":
                    aboutUsSettings();
                break;

                case "HELP":
                    helpSettings();
                break;

                case "PRIVACY":
                    loadPrivacy();
                break;

                case "SELECT_PROFILE":
                    //update sync date
                    Date updateDate = new Date(0);
                    // Stores 0 ms, the epoch, as the notification sync time.
                    user.edit().putLong("dateSyncNotifications", updateDate.getTime()).apply();

                    String homeClass = ModulesModel.getInstance().getClass("app","home");
                    HashMap<String, Object> dataApp = new HashMap<String, Object>();
                    dataApp.put("com.melralor.loadDashboard", false);
                    dataApp.put("CHANGE_PROFILE", true);
                    // Request code 200 is what onActivityResult compares against the returned
                    // result code.
                    ReflectionMelralor.startActivityForResult(getActivity(), this, homeClass, dataApp, 200);
                break;

                default:
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code equal to the request code, i.e. 200 for the profile request,
        // relaunches home with CLEAR_TOP and finishes this activity. A cancel or any other code
        // leaves settings open.
        if(requestCode == resultCode)
        {
            String homeClass = ModulesModel.getInstance().getClass("app","home");
            ReflectionMelralor.startActivity(getActivity(), homeClass, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Marks the fragment visible again after a pause, so a later notificationSettings callback
        // may commit.
        isVisible = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so that a SettingsTask callback arriving while paused commits no fragment
        // transaction.
        isVisible = false;
    }
}
