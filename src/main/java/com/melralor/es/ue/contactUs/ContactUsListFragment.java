/*
 * Shows the cached contact-us list for one key and asks ContactUsTask to refresh it in the
 * background. The adapter, empty label, swipe layout, visibility flag, activity and key live in
 * static fields so the task's callbacks can reach whichever instance is on screen. On create and
 * on resume the list is rebuilt from ContactUsModel; a load is requested on create and on
 * pull-to-refresh. Tapping a row dials a number, opens an email chooser or starts the ticket
 * screen, depending on the row's type.
 */
package com.melralor.es.ue.contactUs;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.contactUs.model.ContactUsModel;
import com.melralor.es.ue.contactUs.model.ContactUsVO;
import com.melralor.es.ue.tickets.TicketActivity;

import java.util.HashMap;
import java.util.List;

public class ContactUsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read and changed by ContactUsTask when a load finishes; each new view replaces them.
     */
    public static ContactUsAdapter mAdapter;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set in onCreateView and onResume, cleared in onPause; while false the task leaves the list
     * and spinner alone.
     */
    public static boolean isVisible;
    public static ActivityMelralor activity;
    /**
     * Static, so when the arguments carry no content the key of the previous instance stays in
     * use.
     */
    public static String key;

    private static final String SCREEN_NAME = "CONTACT US";

    private String type;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contactus_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("com.melralor.content")) {
                // Both "com.melralor.key" and "com.melralor.type" must be present, since each is
                // read with toString.
                HashMap<String, Object> content = (HashMap<String, Object>) extras.get("com.melralor.content");

                if (content != null) {
                    ContactUsListFragment.key = content.get("com.melralor.key").toString();
                    this.type = content.get("com.melralor.type").toString();
                }
            }
        }

        activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.contactus_title_list));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.contactus_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.contactus_list_empty);

        List<ContactUsVO> contactUsList = ContactUsModel.getInstance().getContactUsList(ContactUsListFragment.key);

        mAdapter = new ContactUsAdapter(getActivity(), contactUsList, this);

        setVisibilityEmptyList(mEmptyList, contactUsList.size());

        ListView mListView = (ListView) view.findViewById(R.id.contactus_list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        ContactUsListFragment.isVisible = true;

        // Not forced, so the task calls the service only when its refresh time has passed and no
        // load for this key is in flight.
        executeTask(false);
        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        ContactUsVO contactUsVO = (ContactUsVO) adapterView.getItemAtPosition(position);

        // The row's name doubles as the phone number or email address; rows of any other type do
        // nothing.
        if (contactUsVO.getType().equals("phone")) {

            callPhone(contactUsVO.getName());

        } else if (contactUsVO.getType().equals("email")) {

            sendEmail(contactUsVO.getName());

        } else if (contactUsVO.getType().equals("ticket")) {

            // The ticket screen always opens with the fixed key "com.melralor.dashStudent", not
            // this screen's key.
            Intent intent = new Intent(getActivity(), TicketActivity.class);

            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("com.melralor.key", "com.melralor.dashStudent");
            content.put("com.melralor.type", "ticket");

            intent.putExtra("com.melralor.content", content);

            startActivity(intent);

        }

    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Gather required parameters for the WS.
     */
    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> params = new HashMap<String, Object>();

        // Values come from preferences named after the package; missing ones fall back to
        // "public", and the token to "NOMOODLE".
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", preferences.getString("userId", "public"));
        params.put("userNC", preferences.getString("userNC", "public"));
        params.put("roleId", preferences.getString("profile", "public"));
        params.put("userData", preferences.getString("userData", "public"));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));

        params.put("type", type);

        return params;

    }

    /**
     * isShowError becomes the task's forceRefresh, which the task also copies into its
     * error-display setting, so the automatic load on create is not forced.
     */
    private void executeTask(boolean isShowError) {

        ContactUsTask contactUsTask = new ContactUsTask(getActivity());
        contactUsTask.setForceRefresh(isShowError);
        contactUsTask.setKey(key);
        contactUsTask.executeTask(ContactUsConstants.GET_CONTACT_LIST, ContactUsConstants.MASHUP_GET_LIST, getParameters());

    }

    @Override
    public void onResume() {

        super.onResume();
        // Rebuilding the adapter picks up a list saved while the screen was paused; on first show
        // it repeats the work of onCreateView.
        updateLastUpdate(ContactUsModel.getInstance().getLastUpdate(ContactUsListFragment.key), activity);
        List<ContactUsVO> contactUsList = ContactUsModel.getInstance().getContactUsList(ContactUsListFragment.key);
        mAdapter = new ContactUsAdapter(getActivity(), contactUsList, this);
        ((ListView) getView().findViewById(R.id.contactus_list)).setAdapter(mAdapter);
        setVisibilityEmptyList(mEmptyList, contactUsList.size());
        ContactUsListFragment.isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the task from touching this screen's views once it leaves the foreground.
        isVisible = false;
    }

    public void sendEmail(String email) {

        String[] TO = {email};

        // Only the recipient is filled in; the chooser lets the user pick a mail app, and when no
        // handler exists a short error toast is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

        try {

            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email)));

        } catch (ActivityNotFoundException ex) {

            Toast t = Toast.makeText(getActivity(), getString(R.string.error_send_email), Toast.LENGTH_SHORT);
            t.show();

        }

    }

    public void callPhone(String phone) {

        String uri = "tel:" + phone;
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);

    }

}
