/*
 * Fetches the campus list from a remote mashup call and turns the JSON reply into CampusVO
 * objects. It pushes them into CampusListFragment's static adapter when that screen is visible for
 * the same key, and stores them in the CampusModel singleton. Per key, CampusModel keeps a last
 * update date and a "last refresh" flag, and that flag marks a request as already running, so a
 * second task for the same key only shows the spinner. Call setKey, and setForceRefresh if needed,
 * before executeTask, and the inherited mashup callbacks then finish the work.
 */
package com.melralor.es.ue.campus;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.model.CampusModel;
import com.melralor.es.ue.campus.model.CampusVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusTask extends MelralorTask {

    private String action;
    private String key;
    /**
     * When true, executeTask calls the service even if isTimeToRefresh says the data is still
     * fresh.
     */
    private boolean forceRefresh = false;

    public CampusTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> params) {
        this.action = action;
        // Copies the force flag into the inherited showError field before any call is made.
        this.showError = forceRefresh;

        switch (action) {
            case "ACTION_GET_CAMPUS_LIST":
                Date lastUpdate = CampusModel.getInstance().getLastUpdate(key);
                // A set flag means a fetch for this key is already running, so only the spinner is
                // shown and no second call is made. If data is fresh and nothing is forced,
                // nothing happens at all.
                if (CampusModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashup, params)) {
                        showSwipeRefresh(true);
                        // Marks the request as running, and every response or error callback
                        // clears the flag again.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

        }

        // Returns false whichever branch ran, including for actions other than
        // ACTION_GET_CAMPUS_LIST.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        if (this.response != null) {
            switch (action) {
                case "ACTION_GET_CAMPUS_LIST":
                    try {
                        JSONObject responseClient = this.response.getJSONObject("mapsResponseClient");
                        JSONArray maps = null;
                        // Starts as "ERR" so a reply without the client object ends in the generic
                        // error toast.
                        String status = "ERR";

                        if (responseClient != null) {
                            if (responseClient.has("maps")) {
                                maps = responseClient.getJSONArray("maps");
                            }

                            status = responseClient.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<CampusVO> listCampus = getListCampus(maps);

                                // The adapter is static and shared, so it is refilled only when
                                // the list screen shows this same key and is visible. The data is
                                // stored in the model either way.
                                if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible) {
                                    CampusListFragment.mAdapter.clear();
                                    for (CampusVO campusVO : listCampus) {
                                        CampusListFragment.mAdapter.add(campusVO);
                                    }

                                    CampusListFragment.mAdapter.notifyDataSetChanged();
                                }

                                persistData(listCampus);

                                break;
                            case "NOK":
                                // On "NOK" the server's message is shown, with the generic error
                                // text as the fallback, and the stored list is left as it was.
                                showToast(JsonParser.getString(responseClient, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }

                    // Runs for every status, even after a JSON error, so the spinner stops and the
                    // running flag is cleared and saved.
                    showSwipeRefresh(false);
                    CampusModel.getInstance().setLastRefresh(key, false);
                    CampusModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

            }
        } else {
            showSwipeRefresh(false);
            // In this branch the flag is cleared but, unlike the other branches, not saved with
            // persistData.
            updateIsRefresh(false);
            showToast(getContext().getString(R.string.defaultError));
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        showSwipeRefresh(false);
        CampusModel.getInstance().setLastRefresh(key, false);
        CampusModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        showSwipeRefresh(false);
        CampusModel.getInstance().setLastRefresh(key, false);
        CampusModel.getInstance().persistData();
    }

    /**
     * Field names are mapped, not copied: with {"description":"North","address":"Main
     * St","lat":"40.1","long":"-3.7"} the campus name is North and its description is Main St. A
     * JSON error leaves that element's fields and map points empty, but it is still added, so the
     * list length always equals data.length(). A null array gives an empty list.
     */
    private List<CampusVO> getListCampus(JSONArray data) {
        List<CampusVO> campusVOArrayList = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {

                JSONArray mapPoints;
                ArrayList<HashMap<String, String>> mapPointsList = new ArrayList<>();
                CampusVO campusVO = new CampusVO();
                JSONObject object = null;

                mapPoints = new JSONArray();
                try {
                    object = data.getJSONObject(i);

                    if (object.has("mappoints")) {
                        mapPoints = object.getJSONArray("mappoints");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                campusVO.setCampusName(JsonParser.getString(object, "description", ""));
                campusVO.setDescription(JsonParser.getString(object, "address", ""));
                campusVO.setLatitude(JsonParser.getString(object, "lat", ""));
                campusVO.setLongitude(JsonParser.getString(object, "long", ""));

                if (mapPoints.length() > 0)
                    for (int j = 0; j < mapPoints.length(); j++) {
                        HashMap<String, String> mapPointVO = new HashMap<>();
                        JSONObject objectPoints = null;
                        try {
                            objectPoints = mapPoints.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each map point is kept as a map with the keys long, lat, description and
                        // name, and any missing field is stored as an empty string.
                        mapPointVO.put("long", JsonParser.getString(objectPoints, "long", ""));
                        mapPointVO.put("lat", JsonParser.getString(objectPoints, "lat", ""));
                        mapPointVO.put("description", JsonParser.getString(objectPoints, "description", ""));
                        mapPointVO.put("name", JsonParser.getString(objectPoints, "name", ""));

                        mapPointsList.add(mapPointVO);
                    }

                campusVO.setMappoints(mapPointsList);

                campusVOArrayList.add(campusVO);
            }
        }

        // Updates the list screen's empty-list view from the parsed count before the data is
        // stored.
        updateVisibilityList(campusVOArrayList.size());

        return campusVOArrayList;
    }

    private void updateLastUpdate() {

        if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible) {
            // Passes the model's stored date for this key to the visible list screen, and does not
            // change that date.
            FragmentMelralor.updateLastUpdate(CampusModel.getInstance().getLastUpdate(key), CampusListFragment.activity);
        }

    }

    private void updateVisibilityList(int size) {
        if (CampusListFragment.key.equals(key) && CampusListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(CampusListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(final boolean show) {

        // Touches the spinner only for the campus-list action while the list screen is visible for
        // this key and its layout exists.
        if ("ACTION_GET_CAMPUS_LIST".equals(action) && CampusListFragment.key.equals(key) && CampusListFragment.isVisible
                && CampusListFragment.mSwipeRefreshLayout != null)
            CampusListFragment.mSwipeRefreshLayout.setRefreshing(show);
    }

    private void persistData(List<CampusVO> campusList) {
        CampusModel.getInstance().setCampusList(key, campusList);
        CampusModel.getInstance().persistData();
    }

    private void updateIsRefresh(boolean lastRefresh) {
        CampusModel.getInstance().setLastRefresh(key, lastRefresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
