/*
 * Keeps one process-wide map from a caller's key to a cached service list, its last update time
 * and an in-progress refresh flag, and saves the whole object to a private app file with Java
 * serialization. getInstance builds the object on first use, and the constructor reads the saved
 * file so the map survives restarts. Callers change entries through the setters and must call
 * persistData for a change to reach disk, while removeModel empties both the file and the map.
 * Constants.CONTEXT must be set before the first getInstance call, because loading and saving open
 * files through it.
 */
package com.melralor.es.ue.services.model;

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

public class ServicesModel implements Serializable {

    private static final long serialVersionUID = 5637816917453230043L;
    private static String TAG = "ServicesModel";
    private static String FILENAME = "ServicesModel.fwd";

    private static ServicesModel sServicesModel;

    /**
     * Each inner map is created with three entries: "list" (a List<ServiceVO>, null for a
     * placeholder), "lastUpdate" (a Date) and "isRefresh" (a Boolean).
     */
    private HashMap<String, HashMap<String, Object>> serviceList;

    public static ServicesModel getInstance() {
        if (sServicesModel == null) {
            synchronized (ServicesModel.class) {
                // The constructor may already have pointed sServicesModel at the object read from
                // disk; this assignment replaces it with the new instance, which by then holds
                // that object's serviceList map.
                sServicesModel = new ServicesModel();
            }
        }
        return sServicesModel;
    }

    private ServicesModel() {
        serviceList = new HashMap<>();
        loadData();
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);

            ObjectInputStream ois = new ObjectInputStream(fis);
            // On success the deserialized copy is adopted below. On any failure, including the
            // missing file on first run (a FileNotFoundException, which is an IOException), the
            // empty map from the constructor stays.
            sServicesModel = (ServicesModel) ois.readObject();
            ois.close();
            fis.close();
            serviceList = sServicesModel.serviceList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // Also closes the stream when reading failed after the file was opened.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes sServicesModel rather than this, so the saved object is whatever instance
                // getInstance hands out; MODE_PRIVATE overwrites the previous file.
                oos.writeObject(sServicesModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Only the stream header is written, so the file then holds no object, and the next
            // loadData fails in readObject and starts from an empty map.
            oos.reset();
            oos.close();
            // The map is cleared only after the file was rewritten; if opening or writing throws,
            // the entries stay in memory.
            serviceList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for key, stamping the current time and clearing the refresh
     * flag.
     */
    public void setServiceList(String key, List<ServiceVO> list) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("list", list);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        serviceList.put(key, map);
    }

    public List<ServiceVO> getServiceList(String key) {
        checkIfKeyExists(key);

        // Unchecked cast. A placeholder from checkIfKeyExists has a null list, so an unknown key
        // yields a new empty ArrayList, never null.
        List<ServiceVO> list = (List<ServiceVO>) serviceList.get(key).get("list");
        return list != null ? list : new ArrayList<ServiceVO>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);

        return (Date) serviceList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);

        serviceList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        // Unlike the getters above, this does not create the entry, so key must already be present
        // or get(key) returns null.
        serviceList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        // Unboxes the stored Boolean, so the key must already have an entry.
        return (boolean) serviceList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!serviceList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            // The epoch date (new Date(0)) makes a placeholder look older than any real update.
            map.put("lastUpdate", new Date(0));
            map.put("list", null);
            map.put("isRefresh", false);
            serviceList.put(key, map);
        }
    }
}
