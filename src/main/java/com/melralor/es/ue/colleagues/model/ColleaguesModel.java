/*
 * Keeps a process-wide, file-backed cache of colleague lists, one entry per string key, each entry
 * a small map of list, last update time, refresh flag and refresh interval. getInstance builds the
 * single instance lazily; its constructor reloads the last saved copy from the app's private
 * storage and adopts that copy's map, so the static field and the live instance share one map.
 * Setters change only memory, and persistData writes the whole object back. Getters first add a
 * placeholder for unknown keys, so they never meet a missing entry.
 */
package com.melralor.es.ue.colleagues.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.es.ue.directory.model.DirectoryVO;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ColleaguesModel implements Serializable {

    private static String TAG = "ColleaguesModel";
    private static String FILENAME = "ColleaguesModel.fwd";

    private static final long serialVersionUID = 2412693533054849754L;
    private static ColleaguesModel sColleaguesModel;

    /**
     * Maps each key to an entry holding "colleagueList", "lastUpdate", "isRefresh" and, only when
     * filled through setColleagueList, "secondsToRefresh".
     */
    private HashMap<String, HashMap<String, Object>> colleagueList;

    private ColleaguesModel() {
        colleagueList = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    /**
     * The second check inside the class lock means the constructor runs at most once; later calls
     * return the stored object without locking.
     */
    public static ColleaguesModel getInstance() {
        if (ColleaguesModel.sColleaguesModel == null) {
            synchronized (ColleaguesModel.class) {
                if (ColleaguesModel.sColleaguesModel == null) {
                    ColleaguesModel.sColleaguesModel = new ColleaguesModel();
                }
            }
        }
        return ColleaguesModel.sColleaguesModel;
    }

    private void loadData() {

        try {

            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // Deserializing does not run this class's constructor, so reading the saved object
                // does not recurse into loadData. The static field points at the read copy only
                // until getInstance stores the instance under construction.
                ColleaguesModel.sColleaguesModel = (ColleaguesModel) is.readObject();
                is.close();
            } finally {
                fis.close();
            }

            // Because the live instance takes over the read copy's map, persistData, which writes
            // the static instance, writes this same map.
            colleagueList = ColleaguesModel.sColleaguesModel.colleagueList;

        } catch (IOException e) {
            // A missing file on first run also lands here, and the instance keeps the empty map
            // made in the constructor.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }

    }

    /**
     * Failures while opening or writing are only logged; the in-memory cache stays as it was.
     */
    public void persistData() {


        try {

            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {

                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(ColleaguesModel.sColleaguesModel);
                out.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Empties the cache in memory and on disk: opening the file in private mode truncates it and
     * no object is written to it, so the next load fails and starts from an empty map.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.reset();
                colleagueList.clear();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setColleagueList(String key, List<DirectoryVO> biographyList, String secondsToRefresh) {
        HashMap<String, Object> colleagueItem = new HashMap<String, Object>();
        colleagueItem.put("colleagueList", biographyList);
        colleagueItem.put("lastUpdate", new Date());
        colleagueItem.put("isRefresh", false);
        colleagueItem.put("secondsToRefresh", secondsToRefresh);
        colleagueList.put(key, colleagueItem);
    }

    /**
     * Returns the interval in milliseconds, e.g. a stored "300" gives 300000. Any failure (unknown
     * key, a placeholder entry without the field, or non-numeric text) returns the default
     * constant unscaled.
     */
    public long getSecondsToRefresh(String key) {

        long secondsToRefresh;

        try {
            secondsToRefresh = Long.parseLong(colleagueList.get(key).get("secondsToRefresh").toString());
        } catch (Exception e) {
            return Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
        }

        return (secondsToRefresh * 1000);

    }

    public List<DirectoryVO> getColleagueList(String key) {
        checkIfKeyExists(key);

        @SuppressWarnings("unchecked")
        List<DirectoryVO> colleagueList = (List<DirectoryVO>) this.colleagueList.get(key).get("colleagueList");
        return colleagueList;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) colleagueList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        colleagueList.get(key).put("lastUpdate", new Date());
    }

    public void setIsRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        colleagueList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getIsRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) colleagueList.get(key).get("isRefresh");
    }

    /**
     * Placeholders use the epoch as last update, so they look older than any refresh interval,
     * plus an empty list and a false flag; they carry no "secondsToRefresh".
     */
    private void checkIfKeyExists(String key) {
        if (!colleagueList.containsKey(key)) {
            HashMap<String, Object> colleagueItem = new HashMap<String, Object>();
            colleagueItem.put("lastUpdate", new Date(0));
            colleagueItem.put("colleagueList", new ArrayList<DirectoryVO>());
            colleagueItem.put("isRefresh", false);
            colleagueList.put(key, colleagueItem);
        }

    }

}
