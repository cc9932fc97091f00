/*
 * Fetches the staff list for one key through the MelralorTask mashup call, turns the JSON reply
 * into StaffVO items and saves them in StaffModel. When StaffListFragment is showing the same key,
 * it also refills that fragment's adapter and spinner. setKey and setForceRefresh must be called
 * before executeTask, which decides whether to send a request; the base class then calls one of
 * the three mashup callbacks. A per-key refresh flag is kept both in StaffModel, which is
 * persisted, and in the static IN_FLIGHT_KEYS set, and each callback clears both.
 */
package com.melralor.es.ue.staff;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.staff.model.StaffModel;
import com.melralor.es.ue.staff.model.StaffVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffTask extends MelralorTask {
    private String key;
    private boolean forceRefresh;

    // Keys with a request sent by this process; a persisted flag without an entry here is stale.
    private static final Set<String> IN_FLIGHT_KEYS = new HashSet<>();

    public StaffTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String url, String mashupName, HashMap<String, Object> params) {
        showError = forceRefresh;
        Date lastUpdate = StaffModel.getInstance().getLastUpdate(key);
        // A request already running in this process for the key only gets its spinner shown. For
        // example, a forced pull-to-refresh during that request sends nothing new.
        if (StaffModel.getInstance().getIsRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
            showSwipeRefresh(true);
        } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
            boolean isExecute = callMashup(mashupName, params);
            if (isExecute) {
                showSwipeRefresh(true);
                // The flag is set only after callMashup reports that the call started; when it did
                // not, the spinner is hidden and nothing is marked.
                setIsRefresh(true);
            } else {
                showSwipeRefresh(false);
            }
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException {
        super.mashupFinishedWithResponse(data);
        JSONArray list = new JSONArray();
        // response is the inherited field; when it is null, only the cleanup below runs.
        if (response != null) {
            try {
                JSONObject responseList = response.getJSONObject("filtroStaff");
                if (responseList.has("list"))
                    list = responseList.getJSONArray("list");
                // A missing "status" or "filtroStaff" throws JSONException and ends in the default
                // error toast.
                String status = responseList.getString("status");
                if ("OK".equals(status)) {
                    List<StaffVO> staffList = getStaffList(list);
                    StaffModel.getInstance().setStaffList(key, staffList);
                    // The list is stored before persisting so the saved file carries the new data.
                    StaffModel.getInstance().persistData();

                    // The screen is refilled only when it shows this same key and is visible;
                    // otherwise only the model changes.
                    if (StaffListFragment.key.equals(key) && StaffListFragment.isVisible) {
                        StaffListFragment.mAdapter.clear();
                        for (StaffVO staff : staffList) {
                            StaffListFragment.mAdapter.add(staff);
                        }
                        FragmentMelralor.setVisibilityEmptyList(StaffListFragment.mEmptyList, staffList.size());
                    }
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(responseList, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
        }
        // These steps run after every reply, including parse errors and a null response, so the
        // spinner and refresh flag are reset and the list activity's last-update label is redrawn.
        showSwipeRefresh(false);
        setIsRefresh(false);
        FragmentMelralor.updateLastUpdate(StaffModel.getInstance().getLastUpdate(key), StaffListFragment.activity);
    }

    @Override
    public void mashupFinishedWithError(Object data) throws MelralorException {
        // A failed call resets the spinner and flag the same way a reply does, but leaves the
        // stored list and its date as they were.
        super.mashupFinishedWithError(data);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {
        super.mashupNetworkError(data);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Each field falls back to an empty string when absent, except imageUrl, which falls back to a
     * fixed image URL; an empty array gives an empty list.
     */
    private List<StaffVO> getStaffList(JSONArray list) throws JSONException {
        List<StaffVO> staffList = new ArrayList<>();
        if (list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                StaffVO item = new StaffVO();
                JSONObject itemList = list.getJSONObject(i);
                item.setCellId(JsonParser.getString(itemList, "cellId", ""));
                item.setIdUsuario(JsonParser.getString(itemList, "idUsuario", ""));
                item.setPhoneNumber(JsonParser.getString(itemList, "phoneNumber", ""));
                item.setEmail(JsonParser.getString(itemList, "email", ""));
                item.setImageUrl(JsonParser.getString(itemList, "imageUrl", "http://www.images.example/noimage"));
                item.setAddress(JsonParser.getString(itemList, "address", ""));
                item.setName(JsonParser.getString(itemList, "name", ""));
                item.setAreaStaff(JsonParser.getString(itemList, "areaStaff", ""));
                item.setLinkedinUrl(JsonParser.getString(itemList, "linkedin", ""));
                item.setLinkedinId(JsonParser.getString(itemList, "linkedinId", ""));
                staffList.add(item);
            }
        }
        return staffList;
    }

    private void showSwipeRefresh(boolean show) {
        // Touches the spinner only when the list screen shows this task's key, is visible and
        // still has its layout.
        if (StaffListFragment.key.equals(key) && StaffListFragment.isVisible && StaffListFragment.mSwipeRefreshLayout != null) {
            StaffListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Keeps the in-process set and the persisted model flag in step and writes the model at once.
     * The set lets executeTask tell a live request apart from a flag left in the saved file by an
     * earlier process.
     */
    private void setIsRefresh(boolean flag) {
        if (flag) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        StaffModel.getInstance().setIsRefresh(key, flag);
        StaffModel.getInstance().persistData();
    }

}
