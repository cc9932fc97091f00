/*
 * Requests the services list for one key and stores the answer in ServicesModel. executeTask skips
 * the call when a request for the same key is already pending in this process; otherwise it calls
 * only when forced or when isTimeToRefresh accepts the last update time. The refresh flag lives
 * both in the static IN_FLIGHT_KEYS set and persisted in the model, and every response or error
 * path clears it and stops the spinner. Results reach the screen through ServicesListFragment's
 * statics; setKey and setForceRefresh must be called before executeTask.
 */
package com.melralor.es.ue.services;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.services.model.ServiceVO;
import com.melralor.es.ue.services.model.ServicesModel;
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

public class ServicesTask extends MelralorTask {

    private String key;
    private boolean forceRefresh;

    // Keys with a request sent by this process; a persisted flag without an entry here is stale.
    private static final Set<String> IN_FLIGHT_KEYS = new HashSet<>();

    String action;

    public ServicesTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> filters) {
        this.action = action;

        showError = forceRefresh;
        forceToResponse = true;
        Date prevLastUpdate = ServicesModel.getInstance().getLastUpdate(key);
        // After a restart the set is empty, so a persisted flag left true by an unfinished request
        // falls through to the refresh check instead of blocking calls for good.
        if (ServicesModel.getInstance().getLastRefresh(key) && IN_FLIGHT_KEYS.contains(key)) {
            showSwipeRefresh(true);
        } else if (isTimeToRefresh(prevLastUpdate) || forceRefresh) {
            boolean executed;
            // When callMashup reports the call was not started, the flag and spinner are reset
            // here at once.
            executed = callMashup(mashupName, filters);
            if (executed) {
                // The flag is persisted before the response arrives, so later calls for the same
                // key don't send a second request. Any answer or error clears it.
                setIsRefresh(true);
                showSwipeRefresh(true);
            } else {
                setIsRefresh(false);
                showSwipeRefresh(false);
            }
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        try {
            JSONObject servicesResponse = response.optJSONObject("servicesResponse");
            JSONArray jArrayServices = null;
            String status = "ERR";

            // status stays "ERR" when "servicesResponse" is absent, which gives the default error
            // toast; a missing "list" leaves the array null and yields an empty list.
            if (servicesResponse != null) {
                if (servicesResponse.has("list")) {
                    jArrayServices = servicesResponse.getJSONArray("list");
                }
                // A missing "status" throws JSONException; the catch only prints it, and the
                // spinner and flag are still cleared below.
                status = servicesResponse.getString("status");
            }

            switch (status) {
                case "OK":
                    List<ServiceVO> items;
                    items = getListSocial(jArrayServices);

                    // The adapter is rebuilt only when the fragment shows this key and is visible;
                    // the model is updated and saved in either case.
                    if (ServicesListFragment.key.equals(key) && ServicesListFragment.isVisible) {
                        ServicesListFragment.mAdapter.clear();
                        for (ServiceVO serviceVO : items) {
                            ServicesListFragment.mAdapter.add(serviceVO);
                        }
                        ServicesListFragment.mAdapter.notifyDataSetChanged();
                    }

                    // Persist model
                    ServicesModel.getInstance().setServiceList(key, items);
                    ServicesModel.getInstance().persistData();

                    break;

                case "NOK":
                    // Uses the server's "message", or the default error text when it is missing.
                    showToast(JsonParser.getString(servicesResponse, "message", getContext().getString(R.string.defaultError)));
                    break;
                default:
                    showToast(getContext().getString(R.string.defaultError));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after every status and after a JSON error, so the spinner and flag never stay set
        // once a response is handled.
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Error answers clear the spinner and flag just like a normal response.
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * Build the Services List from the server response.
     *
     * @param jArrayActivity Response from backend.
     */
    private List<ServiceVO> getListSocial(JSONArray jArrayActivity) {

        List<ServiceVO> listNews = new ArrayList<>();
        JSONObject jsonObject;
        ServiceVO serviceVO;

        // A null or empty array gives an empty list, and the empty-list label is still updated.
        if (jArrayActivity != null && jArrayActivity.length() > 0) {
            for (int j = 0; j < jArrayActivity.length(); j++) {

                serviceVO = new ServiceVO();
                jsonObject = null;
                try {
                    jsonObject = jArrayActivity.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Get values
                serviceVO.setName(JsonParser.getString(jsonObject, "name", ""));
                // Missing fields default to empty strings; the image falls back to a fixed
                // placeholder address.
                serviceVO.setUrl(JsonParser.getString(jsonObject, "url", ""));
                serviceVO.setImage(JsonParser.getString(jsonObject, "img", "http://www.images.example/noimage"));
                serviceVO.setHeaderName(JsonParser.getString(jsonObject, "headerName", ""));
                serviceVO.setType(JsonParser.getString(jsonObject, "type", ""));
                listNews.add(serviceVO);
            }
        }

        updateVisibilityList(listNews.size());

        return listNews;
    }

    /**
     * Show empty list message if needed. Only when list is empty show this message.
     * Take in account if user has changed fragment.
     *
     * @param listSize number of items of the list.
     */
    private void updateVisibilityList(int listSize) {
        // Same key-and-visibility guard as the adapter update.
        if (ServicesListFragment.key.equals(key) && ServicesListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ServicesListFragment.mEmptyList, listSize);
        }
    }

    /**
     * Changes the in-process set and the persisted flag together and saves the model each time, so
     * the flag survives a restart while the set does not.
     */
    private void setIsRefresh(boolean isRefresh) {
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        ServicesModel.getInstance().setLastRefresh(key, isRefresh);
        ServicesModel.getInstance().persistData();
    }


    private void showSwipeRefresh(boolean isRefresh) {
        // Unlike the list updates, this checks only the key and a live layout, not visibility.
        if (ServicesListFragment.key.equals(key) && ServicesListFragment.mSwipeRefreshLayout != null) {
            ServicesListFragment.mSwipeRefreshLayout.setRefreshing(isRefresh);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
