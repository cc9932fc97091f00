package com.melralor.es.ue.certificate.model;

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

public class RequestModel implements Serializable {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -49338321357574289L;

    /**
     * Holds the shared instance. loadData sets it to the deserialized copy, and then getInstance
     * replaces it with the newly built object.
     */
    private static RequestModel sRequestListModel;
    private static String FILENAME = "RequestModel.fwd";
    private static String TAG = RequestModel.class.getSimpleName();

    /**
     * Map of the cached requests, grouped by entry key
     */
    private HashMap<String, HashMap<String, Object>> requestList;

    /**
     * Constructor. Initializes All the variables
     */
    private RequestModel() {
        super();
        this.requestList = new HashMap<>();
        RequestModel.this.loadData();
    }

    /**
     * Returns the request model singleton instance
     *
     * @return the request model singleton instance
     */
    public static RequestModel getInstance() {
        if (RequestModel.sRequestListModel == null) {
            synchronized (RequestModel.class) {
                // Assigned after construction, so the returned object is the new one, which
                // carries the map restored from the file.
                if (RequestModel.sRequestListModel == null) {
                    RequestModel.sRequestListModel = new RequestModel();
                }
            }
        }
        return RequestModel.sRequestListModel;
    }

    /**
     * Restores the persisted model from the private file, if any
     */
    private void loadData() {
        // Before the first persistData no file exists. The resulting FileNotFoundException is
        // caught as an IOException and the map stays empty.
        try (FileInputStream fileInput = Constants.CONTEXT.openFileInput(RequestModel.FILENAME);
             ObjectInputStream objectInput = new ObjectInputStream(fileInput)) {
            // Deserialization skips the constructor, so this does not call loadData again.
            RequestModel.sRequestListModel = (RequestModel) objectInput.readObject();
            objectInput.close();
            fileInput.close();
            this.requestList = RequestModel.sRequestListModel.requestList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Writes the singleton instance to the private file
     */
    public void persistData() {
        try {
            FileOutputStream fileOutput;
            // MODE_PRIVATE overwrites the previous snapshot. RequestVO values must be Serializable
            // for writeObject to succeed.
            fileOutput = Constants.CONTEXT.openFileOutput(RequestModel.FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
                objectOutput.writeObject(RequestModel.sRequestListModel);
                objectOutput.close();
            } catch (IOException e) {
                Log.e(RequestModel.TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(RequestModel.TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Truncates the private file and clears the cached data
     */
    public void removeModel() {
        // Truncates the file so the next load starts empty. The map is cleared only if opening
        // succeeded.
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(RequestModel.FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.reset();
            this.requestList.clear();
        } catch (Exception e) {
            Log.e(RequestModel.TAG, "Error trying delete file ");
        }
    }

    /**
     * @param key   Entry identifier
     * @param value List of requests
     */
    public void setRequestList(String key, List<RequestVO> value) {
        // Replacing the entry resets the refresh flag to false and stamps the current time.
        HashMap<String, Object> values = new HashMap<>();
        values.put("requestList", value);
        values.put("lastUpdate", new Date());
        values.put("isRefresh", false);
        this.requestList.put(key, values);
    }

    /**
     * @param key Entry identifier
     * @return The List of requests or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<RequestVO> getRequestList(String key) {
        this.checkIfKeyExists(key);
        // Returns the cached list itself. The empty fallback is a new, unstored list.
        List<RequestVO> list = (List<RequestVO>) this.requestList.get(key).get("requestList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @return The Date of the last update
     */
    public Date getLastUpdate(String key) {
        this.checkIfKeyExists(key);
        return (Date) this.requestList.get(key).get("lastUpdate");
    }

    /**
     * @param key Entry identifier
     */
    public void setLastUpdate(String key) {
        this.checkIfKeyExists(key);
        this.requestList.get(key).put("lastUpdate", new Date());
    }

    /**
     * @param key          Entry identifier
     * @param isForceFeach Refresh flag
     */
    public void setLastRefresh(String key, Boolean isForceFeach) {
        // Unlike getLastRefresh, this does not create the entry. The key must already exist,
        // otherwise this throws NullPointerException.
        this.requestList.get(key).put("isRefresh", isForceFeach);
    }

    /**
     * @param key Entry identifier
     * @return Refresh flag
     */
    public boolean getLastRefresh(String key) {
        // Because a default entry is created first, a missing key returns false.
        this.checkIfKeyExists(key);
        return (boolean) this.requestList.get(key).get("isRefresh");
    }

    /**
     * @param key Entry identifier
     */
    private void checkIfKeyExists(String key) {
        if (!this.requestList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("lastUpdate", new Date(0));
            // The default entry has no "requestList" value, so getRequestList on a new key gets
            // null and returns a fresh empty list. Its last update is the epoch, Date(0).
            values.put("courseList", new ArrayList<>());
            values.put("isRefresh", false);
            this.requestList.put(key, values);
        }
    }
}
