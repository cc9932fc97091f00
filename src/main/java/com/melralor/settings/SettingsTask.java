/*
 * Subclass of MelralorTask that records which action it was started for, calls the named mashup,
 * and handles the response according to that action. For a fetch, it parses the catNotification
 * list into SettingsNotificationVO objects and hands them to the registered SettingsListFragment
 * when the status is "OK". For a save, it shows either a confirmation or an error toast. The
 * action, the fragment and the inherited response fields tie each response to the request that
 * started it.
 */
package com.melralor.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.settings.model.SettingsNotificationVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTask extends MelralorTask
{
    /**
     * Set by executeTask and read in mashupFinishedWithResponse to choose how the response is
     * handled.
     */
    private String action;

    /**
     * Used only by the fetch action, and must then be a SettingsListFragment because of the cast.
     */
    private Fragment fragment;



    public SettingsTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> data)
    {
        this.action = action;
        showError = true;
        return (callMashup(mashup, data));
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException
    {
        super.mashupFinishedWithResponse(mashupResponse);

        // Starting at "ERR" means a missing or malformed catNotification never counts as "OK".
        String status = "ERR";

        switch (action) {
            case "ACTION_GET_NOTIFICATION_PREFERENCES":

                JSONArray aList = new JSONArray();
                try {
                    JSONObject oCatNotif = response.getJSONObject("catNotification");
                    status = oCatNotif.getString("status");
                    // A response without "list" yields an empty array and therefore an empty
                    // category screen.
                    if(oCatNotif.has("list")) {
                        aList = oCatNotif.getJSONArray("list");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only "OK" opens the notifications screen. Any other status does nothing here.
                if("OK".equals(status))
                {
                    List<SettingsNotificationVO>  listVo = getListNotificationCategories(aList);
                    ((SettingsListFragment) fragment).notificationSettings(listVo);
                }
                break;

            case "ACTION_SAVE_NOTIFICATION_PREFERENCES":
                JSONObject oSave = response.optJSONObject("catNotification");
                // If "status" cannot be read, the passed default keeps it at "ERR".
                status = JsonParser.getString(oSave, "status", status);
                if ("OK".equals(status)) {
                    showToast(getContext().getString(R.string.settings_notif_save_changes));
                } else {
                    // "NOK" shows the server's "message", falling back to the generic error text.
                    // Every other non-OK status shows the generic error.
                    showToast("NOK".equals(status) ? JsonParser.getString(oSave, "message", getContext().getString(R.string.defaultError))
                            : getContext().getString(R.string.defaultError));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Turns each array element into a VO. "checked" equal to "1" means checked, and any other
     * value or a missing key means unchecked. Name and id default to "". For example,
     * {"id":"7","name":"News","checked":"1"} becomes a checked VO with category "News" and id "7".
     */
    private List<SettingsNotificationVO> getListNotificationCategories(JSONArray notifications)
    {
        List<SettingsNotificationVO> listVo = new ArrayList<SettingsNotificationVO>();
        for(int ind=0; ind<notifications.length(); ind++)
        {
            JSONObject item = null;
            try {
                item = notifications.getJSONObject(ind);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SettingsNotificationVO notifVo = new SettingsNotificationVO();
            notifVo.setIsChecked(JsonParser.getString(item, "checked", "0").equals("1") ? true : false);
            notifVo.setNotificationCategory(JsonParser.getString(item, "name", ""));
            notifVo.setNotificationId(JsonParser.getString(item, "id", ""));

            listVo.add(notifVo);
        }

        return listVo;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
