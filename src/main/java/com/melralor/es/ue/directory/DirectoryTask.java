/*
 * Runs the directory's service calls and turns their replies into screens or cached data.
 * executeTask records the action and either calls the service or, for the filter load, skips the
 * call when the cached data is fresh; mashupFinishedWithResponse then switches on the stored
 * action. Filter replies are written to DirectoryModel under the key and persisted before
 * DirectoryActivity is started. Search replies become DirectoryVO lists shown in
 * DirectoryResultListFragment. setKey and setFragment must be called before executeTask, because
 * both paths read those fields.
 */
package com.melralor.es.ue.directory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryModel;
import com.melralor.es.ue.directory.model.DirectoryVO;
import com.melralor.zubron.exception.MelralorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryTask extends MelralorTask {

    /**
     * Kept from executeTask so the reply handler knows how to parse the response.
     */
    private String     action;
    private String     key;
    private FragmentMelralor fragment;

    public DirectoryTask(Context context, ProgressDialog pd) {
        super(context);
        this.dialog = pd;
    }

    public DirectoryTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String service, HashMap<String, Object> param)  {
        this.action = action;
        this.showError = true;
        switch (action) {
            case "SEND_INVITATION":
                callMashup(service, param);
                break;

            case "GET_DIRECTORY_FILTERS":
                // The service is called only when the model says the cached filters for this key
                // are due for refresh. Otherwise the cache is used at once by opening the
                // directory.
                if (isTimeToRefresh(DirectoryModel.getInstance().getLastUpdate(this.key))) {
                    callMashup(service, param);
                } else {
                    loadDirectory();
                }
                break;

            case "SEARCH_DIRECTORY_BY_FILTER":
                callMashup(service, param);
                break;
        }
        return false;
    }

    /**
     * Passes the key in a content map under "com.melralor.content", the same keys
     * DirectoryFiltersFragment reads from its arguments. With a fragment set, the activity is
     * started for result with request code 200 so that fragment gets the result; otherwise it is
     * started from the context.
     */
    private void loadDirectory()
    {
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.key", this.key);

        Intent i = new Intent(this.context, DirectoryActivity.class);
        i.putExtra("com.melralor.content", content);
        if (fragment == null) {
            context.startActivity(i);
        } else {
            fragment.startActivityForResult(i, 200);
        }
    }

    private void loadResultList(List<DirectoryVO> list)
    {
        // A reply that arrives after the filters screen was paused is dropped here, so the result
        // list is pushed only while that screen is in front.
        if (DirectoryFiltersFragment.isVisible) {
            Bundle params = new Bundle();
            params.putSerializable("com.melralor.directory", (Serializable) list);

            // The context must be a FragmentActivity; the filters screen builds this task with its
            // activity.
            FragmentManager fm = ((FragmentActivity) this.context).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            DirectoryResultListFragment fragment = new DirectoryResultListFragment();
            fragment.setArguments(params);
            transaction.replace(R.id.main_container, fragment);
            transaction.addToBackStack("RESULT_LIST");
            transaction.commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        super.mashupFinishedWithResponse(o);

        JSONArray jlist = new JSONArray();
        JSONObject result = new JSONObject();
        String status = "ERR";
        switch (action) {
            case "SEND_INVITATION":
                try {
                    // Only an OK status shows the server message; any other status, or a missing
                    // "response" object, shows nothing.
                    result = response.getJSONObject("response");
                    status = JsonParser.getString(result, "status", "ERR");
                } catch (JSONException nfex) {
                    nfex.printStackTrace();
                }

                if ("OK".equals(status)) {
                    showToast(JsonParser.getString(result, "message", getContext().getString(R.string.defaultError)));
                }
                break;

            case "GET_DIRECTORY_FILTERS":

                result = JsonParser.getJSONObject(response.toString(), "directoryResponse");
                status = JsonParser.getString(result, "status", "ERR");

                if ("OK".equals(status)) {
                    JSONObject joFilters = JsonParser.getJSONObject(result.toString(), "filters");
                    List<HashMap<String, String>> courseList = getCourseList(JsonParser.getJSONArray(joFilters.toString(), "courseList"));
                    JSONObject joPeriod = JsonParser.getJSONObject(joFilters.toString(), "graduationRange");

                    // The course list and the range JSON are cached under this key and persisted
                    // before the directory opens. The next open within the refresh window can then
                    // skip the call.
                    DirectoryModel.getInstance().setCourseList(this.key, courseList, joPeriod.toString());
                    DirectoryModel.getInstance().persistData();

                    loadDirectory();

                } else if ("NOK".equals(status)) {
                    // NOK shows the server's own message; any other status shows the default
                    // error.
                    showToast(JsonParser.getString(result, "message", getContext().getString(R.string.defaultError)));
                }
                else {
                    showToast(getContext().getString(R.string.defaultError));
                }

                break;

            case "SEARCH_DIRECTORY_BY_FILTER":
                try {
                    // A reply without "list" yields an empty array, so OK opens an empty result
                    // screen. A missing "searchResult" or "status" ends up in the catch, which
                    // shows the default error toast.
                    result = response.getJSONObject("searchResult");
                    if (result.has("list")) {
                        jlist = result.getJSONArray("list");
                    }
                    status = result.getString("status");

                    if ("OK".equals(status)) {
                        // getListDirectory throws JSONException on a non-object entry, which lands
                        // in the catch below and shows the default error.
                        loadResultList(getListDirectory(jlist));

                    } else if ("NOK".equals(status)) {
                        showToast(JsonParser.getString(result, "message", getContext().getString(R.string.defaultError)));
                    }
                    else {
                        showToast(getContext().getString(R.string.defaultError));
                    }

                } catch (JSONException nfex) {
                    nfex.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }

                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        super.mashupFinishedWithError(o);

    }

    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        super.mashupNetworkError(o);

    }

    /**
     * Produces the id/name/selected maps the filters popup reads, with courseID as id and course
     * as name. Example: {"courseID":"7","course":"Law"} becomes id "7", name "Law" and selected
     * "false".
     */
    private List<HashMap<String, String>> getCourseList(JSONArray courseList) {
        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> item;
        JSONObject joData;
        for(int i=0; i<courseList.length(); i++) {
            joData = null;
            try {
                joData = courseList.getJSONObject(i);
            } catch (JSONException jexc) {
                jexc.printStackTrace();
            }

            item = new HashMap<>();
            item.put("id", JsonParser.getString(joData, "courseID", ""));
            item.put("name", JsonParser.getString(joData, "course", ""));
            item.put("selected", "false");
            list.add(item);
        }
        return list;
    }

    private List<DirectoryVO> getListDirectory(JSONArray courseList) throws JSONException {
        List<DirectoryVO> list = new ArrayList<>();
        if (courseList != null) {
            for (int i = 0; i < courseList.length(); i++) {
                DirectoryVO item = new DirectoryVO();
                JSONObject joData = courseList.getJSONObject(i);
                // Missing text fields default to "", and "exist" defaults to "false". The course
                // list and roster data are stored as JSON strings for later parsing, such as the
                // adapter's course line.
                item.setUserImage(JsonParser.getString(joData, "userImage", ""));
                item.setCourseList(JsonParser.getJSONArray(joData.toString(), "courseList").toString());
                item.setPhone(JsonParser.getString(joData, "phone", ""));
                item.setEmail(JsonParser.getString(joData, "email", ""));
                item.setAddress(JsonParser.getString(joData, "address", ""));
                item.setUserId(JsonParser.getString(joData, "userId", ""));
                item.setName(JsonParser.getString(joData, "fullName", ""));
                item.setExist(JsonParser.getString(joData, "exist", "false"));

                item.setRosterData(JsonParser.getJSONObject(joData.toString(), "rosterData").toString());

                list.add(item);
            }
        }
        return list;
    }

    public void setKey(String key )
    {
        this.key = key;
    }

    public void setFragment(FragmentMelralor fragment)
    {
        this.fragment = fragment;
    }
}
