/*
 * Fetches the colleague list from a mashup endpoint, stores it in ColleaguesModel under a key and
 * opens ColleaguesActivity. executeTask chooses between waiting on a refresh already running,
 * calling the endpoint when the cached list is stale or a refresh is forced, and opening the
 * activity straight from cached data. The response callback parses the list, stores it with its
 * refresh interval and persists the model, while the error callbacks clear the refresh markers.
 * setKey, and setForceRefresh when needed, must be called before executeTask, since the key is
 * read there.
 */
package com.melralor.es.ue.colleagues;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.colleagues.model.ColleaguesModel;
import com.melralor.es.ue.directory.model.DirectoryVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColleaguesTask extends MelralorTask {

    private String key;
    private boolean forceRefresh;

    /**
     * Static, so it is shared by every task in the process and starts empty after a restart;
     * executeTask waits only when both this set and the model's persisted flag mark the key, so a
     * persisted flag alone falls through to the refresh check.
     */
    private static final HashSet<String> IN_FLIGHT_KEYS = new HashSet<>();

    public ColleaguesTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String taskId, String endPoint, HashMap<String, Object> requestHashMap) {
        showError = true;
        Date lastUsserUpdate = ColleaguesModel.getInstance().getLastUpdate(key);
        // When both markers are set, only the progress dialog is shown and the method returns
        // false without a second call.
        if(ColleaguesModel.getInstance().getIsRefresh(key) && IN_FLIGHT_KEYS.contains(key)){
            dialog.show();
        }else if(isTimeToRefresh(lastUsserUpdate) || forceRefresh){
            // Only a successful call start marks the key as in flight and returns true; if the
            // call does not start, false is returned and the activity is not opened.
            if(callMashup(endPoint, requestHashMap)){
                setIsRefresh(true);
                return true;
            }
        }else{
            loadColleaguesActivity();
        }
        return false;
    }

    @Override
    protected boolean isTimeToRefresh(Date lastUpdate) {
        // lastUpdate must be non-null; the elapsed milliseconds are compared directly with the
        // threshold stored in the model for this key.
        long mills = new Date().getTime() - lastUpdate.getTime();
        return (mills>ColleaguesModel.getInstance().getSecondsToRefresh(key));
    }

    private void loadColleaguesActivity(){
        Intent i = new Intent(context, ColleaguesActivity.class);
        context.startActivity(i);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // Defaults to an empty array, so a response without a "list" still stores an empty list
        // and opens the map with no markers.
        JSONArray array = new JSONArray();
        if(null!=response){
            try {
                JSONObject object = response.getJSONObject("colleaguesResponse");
                if(object.has("list")){
                    array = object.getJSONArray("list");
                }
                // A missing status throws JSONException, which is caught and printed, so nothing
                // is stored and no toast is shown.
                String status = object.getString("status");
                if("OK".equals(status)){
                    List<DirectoryVO> colleagueList = getColleageList(array);
                    // When the response has no secondsToRefresh, the default interval from
                    // Constants is stored as text.
                    String seconds = JsonParser.getString(object, "secondsToRefresh", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST.toString());
                    ColleaguesModel.getInstance().setColleagueList(key, colleagueList, seconds);
                    loadColleaguesActivity();
                }else if("NOK".equals(status)){
                    // A NOK status shows the server's message, falling back to the generic error
                    // text.
                    showToast(JsonParser.getString(object, "message", getContext().getString(R.string.defaultError)));
                }else{
                    showToast(getContext().getString(R.string.defaultError));
                }
            } catch (JSONException e) { e.printStackTrace();}
            // Runs after every parsed or failed response as long as one exists, clearing the
            // model's refresh flag and saving it.
            ColleaguesModel.getInstance().setIsRefresh(key, false);
            ColleaguesModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        setIsRefresh(false);
    }

    /**
     * Builds one DirectoryVO per array element; missing text fields become empty, exist becomes
     * "false", and missing lat or long become 0, so such a colleague is placed at (0, 0).
     * courseList and rosterData are kept as JSON text.
     */
    private List<DirectoryVO> getColleageList(JSONArray array) throws JSONException {
        List<DirectoryVO> colleageList = new ArrayList<>();
        if(array.length()>0){
            for(int i=0; i<array.length(); i++){
                DirectoryVO vo = new DirectoryVO();
                JSONObject colleagueJSON = array.getJSONObject(i);
                vo.setUserImage(JsonParser.getString(colleagueJSON, "userImage", ""));
                vo.setCourseList(JsonParser.getJSONArray(colleagueJSON.toString(), "courseList").toString());
                vo.setPhone(JsonParser.getString(colleagueJSON, "phone", ""));
                vo.setEmail(JsonParser.getString(colleagueJSON, "email", ""));
                vo.setUserId(JsonParser.getString(colleagueJSON, "userId", ""));
                vo.setName(JsonParser.getString(colleagueJSON, "fullName", ""));
                vo.setExist(JsonParser.getString(colleagueJSON, "exist", "false"));
                vo.setRosterData(JsonParser.getJSONObject(colleagueJSON.toString(), "rosterData").toString());
                vo.setDescription(JsonParser.getString(colleagueJSON, "description", ""));
                vo.setLongitude(Double.parseDouble(JsonParser.getString(colleagueJSON, "long", "0")));
                vo.setLatitude(Double.parseDouble(JsonParser.getString(colleagueJSON, "lat", "0")));
                colleageList.add(vo);
            }
        }
        return colleageList;
    }

    /**
     * Keeps the in-process set and the model's flag in step and persists the model each time.
     */
    private void setIsRefresh(boolean isRefresh){
        if (isRefresh) {
            IN_FLIGHT_KEYS.add(key);
        } else {
            IN_FLIGHT_KEYS.remove(key);
        }
        ColleaguesModel.getInstance().setIsRefresh(key, isRefresh);
        ColleaguesModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
