/*
 * Caches staff lists by key in one shared instance, saved to a private app file with Java
 * serialization. getInstance creates the instance, whose constructor loads the saved copy and
 * adopts its map. Callers then read or update entries, and must call persistData for changes to
 * survive a restart. Each key maps to an inner map holding the list under "staffList", its
 * timestamp under "lastUpdate" and a flag under "isRefresh". A getter or setter used on an unknown
 * key first creates a default entry, and removeModel empties both the file and memory.
 */
package com.melralor.es.ue.staff.model;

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

public class StaffModel implements Serializable {
    /**
     * Must stay fixed so files written earlier still deserialize; a mismatch makes loadData fail
     * with an IOException and start with an empty map.
     */
    private static final long serialVersionUID = 2412693533054249754L;
    private static String FILENAME = "StaffModel.fwd";
    private static StaffModel sStaffModel;
    private static String TAG = "StaffModel";
    private HashMap<String, HashMap<String, Object>> staffList = new HashMap<String, HashMap<String, Object>>();

    /**
     * Deserialization does not run this constructor, so the object read in loadData does not
     * trigger another load.
     */
    private StaffModel() {
        loadData();
    }

    public static StaffModel getInstance() {
        if (sStaffModel == null) {
            synchronized (StaffModel.class) {
                // The constructor's loadData has already set sStaffModel to the deserialized
                // object. This assignment then replaces it with the new instance, which shares the
                // loaded map.
                sStaffModel = new StaffModel();
            }
        }
        return sStaffModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sStaffModel = (StaffModel) ois.readObject();
            ois.close();
            fis.close();
            // Only the map is kept from the object read. A missing file or unreadable contents
            // leave the empty map from the field initializer.
            staffList = sStaffModel.staffList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void persistData() {
        FileOutputStream fos = null;

        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Serializes the shared singleton; static fields are not written, so the file
                // holds only its staffList map.
                os.writeObject(sStaffModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Truncates the file and writes only a stream header with no object. A later loadData
            // then hits end of stream, logs the IOException and starts with an empty map.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream outputStream = new ObjectOutputStream(fos);
            outputStream.reset();
            outputStream.close();
            staffList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any entry for key and marks it fresh: lastUpdate becomes now and isRefresh goes
     * back to false.
     */
    public void setStaffList(String key, List<StaffVO> list) {
        HashMap<String, Object> entryMap = new HashMap<String, Object>();
        entryMap.put("staffList", list);
        entryMap.put("lastUpdate", new Date());
        entryMap.put("isRefresh", false);
        staffList.put(key, entryMap);
    }

    @SuppressWarnings("unchecked")
    public List<StaffVO> getStaffList(String key) {
        checkIfKeyExists(key);
        return (List<StaffVO>) staffList.get(key).get("staffList");
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) staffList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        staffList.get(key).put("lastUpdate", new Date());
    }

    public void setIsRefresh(String key, Boolean refresh) {
        checkIfKeyExists(key);
        staffList.get(key).put("isRefresh", refresh);
    }

    public boolean getIsRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) staffList.get(key).get("isRefresh");
    }

    /**
     * Creates a default entry so every getter can cast without a null check. The entry holds an
     * empty list, isRefresh false and a lastUpdate of epoch 0, which is older than any real update
     * time.
     */
    private void checkIfKeyExists(String key) {
        if (!staffList.containsKey(key)) {
            HashMap<String, Object> entryMap = new HashMap<String, Object>();
            entryMap.put("lastUpdate", new Date(0));
            entryMap.put("staffList", new ArrayList<StaffVO>());
            entryMap.put("isRefresh", false);
            staffList.put(key, entryMap);
        }
    }
}
