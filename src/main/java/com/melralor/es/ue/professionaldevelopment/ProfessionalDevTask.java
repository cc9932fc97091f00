/*
 * Runs the professional development list request and pushes its result into the static state of
 * ProfessionalDevListFragment. executeTask starts the call and shows the refresh spinner. The
 * superclass then calls one of the three finish methods, and each of them hides the spinner again.
 * On an OK response, rows are parsed into ProfessionalDevVO objects and written into the shared
 * adapter, but only if the fragment is visible and shows the same key the request was made with.
 * NOK and other statuses become toasts.
 */
package com.melralor.es.ue.professionaldevelopment;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.professionaldevelopment.model.ProfessionalDevVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionalDevTask extends MelralorTask {

    /**
     * Key the list had when the request started; it is compared with the fragment's current key
     * when the result comes back.
     */
    private String key;
    /**
     * Set before executeTask, which copies it into showError.
     */
    private boolean forceRefresh;
    String action;

    public ProfessionalDevTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String nameMashup, HashMap<String, Object> input) {
        this.action = action;
        this.showError = this.forceRefresh;
        this.forceToResponse = true;
        if (callMashup(nameMashup, input)) {
            // The spinner shows only when callMashup returns true.
            showSwipeRefresh(true);
        }
        // Returns false in every case.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        JSONObject response;
        try {
            // Reads the response field after the superclass handler has run. A response without a
            // response object throws JSONException, which is caught below.
            response = this.response.getJSONObject("response");

            JSONArray lista = null;
            String status;
            if (response != null) {
                lista = response.has("list") ? response.getJSONArray("list") : null;
                status = response.getString("status");
            } else {
                // ERR matches no case, so it ends in the generic error toast.
                status = "ERR";
            }

            switch (status) {
                case "OK":
                    List<ProfessionalDevVO> listVO = this.getListSocial(lista);
                    // Null-safe key match, where two nulls also count as equal. For example,
                    // request key abc with fragment key abc updates the list. If the fragment now
                    // shows xyz or is not visible, the parsed rows are dropped.
                    if ((ProfessionalDevListFragment.key == null ? this.key == null : ProfessionalDevListFragment.key.equals(this.key)) && ProfessionalDevListFragment.isVisible) {
                        ProfessionalDevListFragment.mAdapter.clear();
                        for (ProfessionalDevVO vo : listVO) {
                            ProfessionalDevListFragment.mAdapter.add(vo);
                        }
                        ProfessionalDevListFragment.mAdapter.notifyDataSetChanged();
                    }
                    break;
                case "NOK":
                    // Uses the server's message if there is one, otherwise the generic error text.
                    String description = JsonParser.getString(response, "message", getContext().getString(R.string.defaultError));
                    showToast(description);
                    break;
                default:
                    showToast(getContext().getString(R.string.defaultError));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getContext().getString(R.string.defaultError));
        }
        // Runs after every status and after a JSONException, so the spinner is turned off in those
        // cases.
        showSwipeRefresh(false);
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);

    }

    private List<ProfessionalDevVO> getListSocial(JSONArray lista) {
        List<ProfessionalDevVO> listVO = new ArrayList<ProfessionalDevVO>();
        // A null or empty array gives an empty list, which still updates the empty label.
        if (lista != null && lista.length() > 0) {
            for (int i = 0; i != lista.length(); i++) {
                ProfessionalDevVO vo = new ProfessionalDevVO();
                JSONObject data = null;
                try {
                    data = lista.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing fields become empty strings, while img has its own fallback value.
                vo.setName(JsonParser.getString(data, "name", ""));
                vo.setUrl(JsonParser.getString(data, "url", ""));
                vo.setCellId(JsonParser.getString(data, "cellId", ""));
                vo.setTitle(JsonParser.getString(data, "title", ""));
                vo.setText(JsonParser.getString(data, "text", ""));
                vo.setImage(JsonParser.getString(data, "img", "http://www.appmaker.example/noimage"));

                listVO.add(vo);
            }
        }
        // Updates the empty label here, before the caller fills the adapter.
        this.updateVisibilityList(listVO.size());
        return listVO;
    }

    private void updateVisibilityList(int size) {
        if ((ProfessionalDevListFragment.key == null ? this.key == null : ProfessionalDevListFragment.key.equals(this.key)) && ProfessionalDevListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(ProfessionalDevListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean show) {
        // The layout is null after the fragment's view is destroyed, and then the spinner change
        // is skipped.
        if (ProfessionalDevListFragment.mSwipeRefreshLayout != null) {
            ProfessionalDevListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
