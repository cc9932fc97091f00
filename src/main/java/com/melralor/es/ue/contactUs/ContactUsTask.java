/*
 * Requests the contact-us list from a remote service for one key and, on reply, stores it in
 * ContactUsModel and pushes it into the visible ContactUsListFragment. Callers set the key and
 * force flag, then call executeTask; the result arrives later in one of three mashup callbacks. A
 * key counts as loading while it is both flagged in the model and listed in the process-wide
 * IN_FLIGHT_KEYS set, which prevents duplicate calls; every callback clears both and stops the
 * spinner.
 */
package com.melralor.es.ue.contactUs;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.contactUs.model.ContactUsModel;
import com.melralor.es.ue.contactUs.model.ContactUsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsTask extends MelralorTask {

    private String key;
    private boolean forceRefresh;
    private String action;

    /**
     * Starts empty in every process, so a refresh flag left true in the model with no matching
     * entry here does not block a new call.
     */
    private static final Set<String> IN_FLIGHT_KEYS = Collections.synchronizedSet(new HashSet<String>());

    public ContactUsTask(Context context) {

        super(context);

    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {

        this.action = action;

        // The force flag doubles as the base class's showError setting.
        showError = forceRefresh;
        forceToResponse = true;

        switch (action) {

            case ContactUsConstants.GET_CONTACT_LIST:

                Date lastUpdate = ContactUsModel.getInstance().getLastUpdate(key);
                // When a load is already marked in progress for this key in this process, only the
                // spinner is shown and no second call is made.
                if (ContactUsModel.getInstance().getIsRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // The key is marked in flight only when callMashup reports the request was
                    // sent; otherwise the spinner is turned off.
                    if (callMashup(mashup, params)) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }

                break;

            default:
                break;

        }

        return false;

    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {

        super.mashupFinishedWithResponse(response);

        JSONArray contactUsArray = new JSONArray();
        JSONObject contactUsObject = new JSONObject();

        switch (action) {

            case ContactUsConstants.GET_CONTACT_LIST:

                // Starts as "ERR", so a reply without a readable contactUs object, list or status
                // falls through to the generic error toast.
                String status = "ERR";

                try {

                    contactUsObject = this.response.getJSONObject("contactUs");

                    // A reply without "list" leaves the array empty, so an OK status then stores
                    // an empty list.
                    if (contactUsObject.has("list")) {
                        contactUsArray = contactUsObject.getJSONArray("list");
                    }

                    status = contactUsObject.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("OK".equals(status)) {

                    List<ContactUsVO> contactUsList = getContactUsList(contactUsArray);
                    ContactUsModel.getInstance().setContactUsList(key, contactUsList);

                    // The adapter is refilled only when the on-screen fragment shows this key and
                    // is visible; otherwise the new list is read from the model on the next
                    // resume.
                    if (ContactUsListFragment.key.equals(key)) {

                        if (ContactUsListFragment.isVisible) {

                            ContactUsListFragment.mAdapter.clear();

                            for (ContactUsVO contactUsVO : contactUsList) {
                                ContactUsListFragment.mAdapter.add(contactUsVO);
                            }

                            FragmentMelralor.setVisibilityEmptyList(ContactUsListFragment.mEmptyList, contactUsList.size());

                        }

                    }

                } else if ("NOK".equals(status)) {

                    showToast(JsonParser.getString(contactUsObject, "message", getContext().getString(R.string.defaultError)));

                } else {

                    showToast(getContext().getString(R.string.defaultError));

                }

                break;

            default:
                break;

        }

        // Runs for every status, so the spinner stops and the key is released even after an error
        // reply.
        showSwipeRefresh(false);
        setIsRefresh(false);
        FragmentMelralor.updateLastUpdate(ContactUsModel.getInstance().getLastUpdate(key), ContactUsListFragment.activity);

    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {

        // Clearing the flag keeps a failed call from leaving the key marked as loading, which
        // would block later loads in this process.
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);
        setIsRefresh(false);

    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    private List<ContactUsVO> getContactUsList(JSONArray contactUsArray) {

        List<ContactUsVO> contactUsList = new ArrayList<ContactUsVO>();

        for (int i = 0; i < contactUsArray.length(); i++) {

            ContactUsVO contactUsVO = new ContactUsVO();

            JSONObject currentObject = null;

            try {

                currentObject = contactUsArray.getJSONObject(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Missing fields default to empty strings, which match no type in the adapter and give
            // no image.
            String name = JsonParser.getString(currentObject, "name", "");
            contactUsVO.setName(name);
            String type = JsonParser.getString(currentObject, "type", "");
            contactUsVO.setType(type);
            String img = JsonParser.getString(currentObject, "img", "");
            contactUsVO.setImg(img);

            // Level mapping for the adapter: cellId "header" gives 0, "item" or a missing cellId
            // gives 1, and any other value, e.g. "text", gives 2.
            String cellId = JsonParser.getString(currentObject, "cellId", "item");

            if (cellId.equals("header")) {
                contactUsVO.setLevel(0);
            } else if (cellId.equals("item")) {
                contactUsVO.setLevel(1);
            } else {
                contactUsVO.setLevel(2);
            }


            contactUsList.add(contactUsVO);

        }

        return contactUsList;

    }

    private void showSwipeRefresh(boolean value) {

        // Touches the shared swipe layout only while the fragment is visible and showing this
        // task's key.
        if (ContactUsListFragment.isVisible && ContactUsListFragment.key.equals(key)) {
            ContactUsListFragment.mSwipeRefreshLayout.setRefreshing(value);
        }

    }

    /**
     * Updates the in-flight set and the model flag together and saves the model after each change.
     */
    private void setIsRefresh(boolean value) {

        if (value) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        ContactUsModel.getInstance().setIsRefresh(key, value);
        ContactUsModel.getInstance().persistData();

    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

}
