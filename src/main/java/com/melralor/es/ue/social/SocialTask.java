/*
 * Loads the social list for one key through the app's mashup mechanism. It writes the result into
 * SocialModel and, when that key is on screen, into SocialListFragment's static views. setKey and
 * setForceRefresh must be called before executeTask, which decides whether to call the service and
 * marks the key as refreshing in the model. After a handled reply, an error or a network failure,
 * the finish callbacks hide the spinner, clear the refreshing flag and persist the model.
 */
package com.melralor.es.ue.social;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.social.model.SocialModel;
import com.melralor.es.ue.social.model.SocialVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialTask extends MelralorTask {

    private SocialListFragment socialListFragment;
    private boolean forceRefresh;
    private String action;
    private String key;

    public SocialTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String actionName, String mashup, HashMap<String, Object> inputParam) {
        this.action = actionName;
        // showError follows forceRefresh, so it is true only for the pull-to-refresh load.
        this.showError = forceRefresh;
        forceToResponse = true;

        switch (actionName) {
            case SocialConstants.ACTION_GET_SOCIAL_LIST:
                Date lastUpdate = SocialModel.getInstance().getLastUpdate(key);

                // A load for this key is still marked as running, so only the spinner is shown and
                // no second call is made.
                if (SocialModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashup, inputParam)) {
                        showSwipeRefresh(true);
                        // The flag is only set in memory here; it is persisted when a finish
                        // callback runs.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }

                break;
        }

        // Returns false on every path, including when a call was started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        if (this.response != null) {
            switch (action) {
                case SocialConstants.ACTION_GET_SOCIAL_LIST:
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = this.response.optJSONObject("socialResponse");

                        JSONArray jsonArray = null;
                        // Defaults to "ERR", so a reply without a socialResponse object ends in
                        // the generic error toast.
                        String status = "ERR";

                        if (jsonResponse != null) {
                            if (jsonResponse.has("list"))
                                jsonArray = jsonResponse.getJSONArray("list");
                            // getString throws JSONException when status is missing; that skips
                            // the toast and goes to the catch.
                            status = jsonResponse.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<SocialVO> listSocial = getListSocial(jsonArray);
                                // The on-screen adapter is refilled only when the fragment shows
                                // this task's key and is visible, while the model is updated
                                // either way.
                                if (SocialListFragment.key.equals(key) && SocialListFragment.isVisible) {
                                    SocialListFragment.mAdapter.clear();
                                    for (SocialVO item : listSocial) {
                                        SocialListFragment.mAdapter.add(item);
                                    }
                                    SocialListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(listSocial);
                                // Reads the last-update date back from the model after the new
                                // list has been stored.
                                updateLastUpdate();
                                break;
                            case "NOK":
                                // Shows the reply's message, or the default error text when the
                                // reply has none.
                                showToast(JsonParser.getString(jsonResponse, "message",
                                        getContext().getString(R.string.defaultError)));

                                break;
                            case "ERR":
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every status and after a JSON error, so the refreshing flag set
                    // in executeTask is cleared and saved.
                    showSwipeRefresh(false);
                    SocialModel.getInstance().setLastRefresh(key, false);
                    SocialModel.getInstance().persistData();
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        // The same cleanup as after a reply, so the next executeTask for this key can start a call
        // again.
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    /**
     * Turns each array element into a SocialVO, with "" passed as the default for every field. An
     * element that is not a JSON object leaves jsonObject null and still produces an entry.
     */
    private List<SocialVO> getListSocial(JSONArray list) {
        List<SocialVO> socialList = new ArrayList<>();
        JSONObject jsonObject;
        SocialVO social;

        // A null or empty array yields an empty list, which still updates the empty-list label.
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                social = new SocialVO();
                jsonObject = null;
                try {
                    jsonObject = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                social.setIcon(JsonParser.getString(jsonObject, "icon", ""));
                social.setName(JsonParser.getString(jsonObject, "name", ""));
                social.setUrl(JsonParser.getString(jsonObject, "url", ""));
                social.setAppUrl(JsonParser.getString(jsonObject, "appUrlAndroid", ""));
                social.setPackageNameApp(JsonParser.getString(jsonObject, "packageNameApp", ""));
                social.setType(JsonParser.getString(jsonObject, "type", ""));
                socialList.add(social);
            }
        }

        // Updates the empty label before the caller refills the adapter.
        updateVisibilityList(socialList.size());

        return socialList;
    }

    /**
     * Stores the list under the current key and persists the model
     *
     * @param socialList Social list
     */
    private void persistData(List<SocialVO> socialList) {
        SocialModel.getInstance().setSocialList(key, socialList);
        SocialModel.getInstance().persistData();
    }

    /**
     * Shows the last update date of the current key on the visible screen
     */
    private void updateLastUpdate() {
        if (SocialListFragment.key.equals(key) && SocialListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(SocialModel.getInstance().getLastUpdate(key),
                    SocialListFragment.activity);
    }

    /**
     * Method that updates visibility list
     *
     * @param size List's size
     */
    private void updateVisibilityList(int size) {
        if (SocialListFragment.key.equals(key)
                && SocialListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(SocialListFragment.mEmptyList, size);
    }

    /**
     * Marks whether a refresh is in progress for the current key
     *
     * @param isRefresh flag to refresh
     */
    private void updateIsRefresh(boolean isRefresh) {
        SocialModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void showSwipeRefresh(boolean visible) {
        // Checks only the key, not isVisible, so a paused fragment showing the same key still gets
        // its spinner changed; SocialListFragment.key must be non-null.
        if (SocialListFragment.key.equals(key)) {
            SocialListFragment.mSwipeRefreshLayout.setRefreshing(visible);
        }
    }

    /**
     * Must be set before executeTask, because every model read and write in this task uses this
     * key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * executeTask reads this both to decide whether to call and to set showError.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
