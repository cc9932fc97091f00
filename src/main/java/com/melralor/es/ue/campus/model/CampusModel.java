package com.melralor.es.ue.campus.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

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

/**
 * Model campus.
 * Saves DTO Campus info.
 */
public class CampusModel implements Serializable {
    private static final long serialVersionUID = -5916079339443803143L;
    /**
     * Each caller key maps to its own entry holding "campusList" (the CampusVO list or null),
     * "isRefresh" (Boolean) and "lastUpdate" (Date).
     */
    private HashMap<String, HashMap<String, Object>> campusList = new HashMap<>();
    private static volatile CampusModel sCampusModel;
    private static String FILENAME = "CampusModel.fwd";
    private static String TAG = "CampusModel";

    private CampusModel() {
        loadData();
    }

    /**
     * The constructor loads whatever was saved in FILENAME, so the first call reads from disk. The
     * instance built here is the one kept; loadData only adopts the saved map.
     */
    public static CampusModel getInstance() {
        if (sCampusModel == null) {
            synchronized (CampusModel.class) {
                if (sCampusModel == null) {
                    sCampusModel = new CampusModel();
                }
            }
        }

        return sCampusModel;
    }

    /**
     * The map is reset first, so a missing or unreadable file leaves an empty model. On success
     * the saved instance's map is adopted.
     */
    private void loadData() {
        campusList = new HashMap<>();
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            CampusModel saved;
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                saved = (CampusModel) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            campusList = saved.campusList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Writes the shared instance. MODE_PRIVATE replaces the previous file contents instead of
     * appending.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(sCampusModel);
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
     * Opening with MODE_PRIVATE truncates the saved file. The in-memory map is cleared only if
     * that open succeeds.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            fos.close();
            campusList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Saves the campus list with a key in campusList in a map.
     *
     * @param key          String
     * @param campusObject CampusVO list
     */
    public void setCampusList(String key, List<CampusVO> campusObject) {
        // A null list is stored as null, which getCampusList returns as an empty list. Saving
        // always resets isRefresh to false and stamps lastUpdate with now.
        HashMap<String, Object> values = new HashMap<>();

        values.put("campusList", null);
        if (campusObject != null) {
            values.put("campusList", campusObject);
        }
        values.put("isRefresh", false);
        values.put("lastUpdate", new Date());

        campusList.put(key, values);
    }

    /**
     * Returns a campusObject from a specific key.
     *
     * @param key String
     * @return CampusVO list
     */
    public List<CampusVO> getCampusList(String key) {
        // Creates a placeholder entry for unknown keys, so the lookup below always finds a map.
        checkIfKeyExists(key);

        List<CampusVO> campusVO = (List<CampusVO>) campusList.get(key).get("campusList");
        if (campusVO != null) return campusVO;
        else return new ArrayList<>();
    }

    /**
     * Returns lastUpdate from a specific key.
     *
     * @param key String
     * @return Date
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);

        return (Date) campusList.get(key).get("lastUpdate");
    }

    /**
     * Set lastUpdate from a specific key.
     *
     * @param key String
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);

        campusList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Set lastRefresh
     * @param key String
     * @param refresh Boolean
     */
    public void setLastRefresh(String key, Boolean refresh) {
        // The key must already have an entry (from setCampusList or a getter). An unknown key
        // throws NullPointerException.
        campusList.get(key).put("isRefresh", refresh);
    }

    /**
     * Gets lastRefresh
     * @return Boolean
     */
    public boolean getLastRefresh(String key) {
        // Same precondition as setLastRefresh. The stored Boolean is unboxed, so it must not be
        // null.
        return (Boolean) campusList.get(key).get("isRefresh");
    }

    /**
     * Verifies if exists the key, to avoid nullPointerExceptions or crashes.
     *
     * @param key String
     */
    private void checkIfKeyExists(String key) {
        if (!campusList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<>();
            // Epoch zero marks "never updated". CertificateActivity.updateLastUpdate shows the
            // "never" text for this value.
            values.put("lastUpdate", new Date(0));
            values.put("isRefresh", false);
            values.put("campusList", null);

            campusList.put(key, values);
        }
    }
}
