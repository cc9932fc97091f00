/*
 * Keeps one process-wide cache entry per directory key and mirrors the whole object to a private
 * file through Java serialization. The first getInstance call builds the object, and its
 * constructor reads the saved copy and adopts that copy's map. persistData writes the object back,
 * and removeModel truncates the file and empties the map. The getters first create any missing
 * entry, dated at the epoch, so they never return null for an unknown key; such entries reach the
 * file only at the next persistData.
 */
package com.melralor.es.ue.directory.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.UtilsMelralor;

import org.json.JSONObject;

import java.io.FileInputStream;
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
 * Singleton cache of the directory filters (courses and graduation range), one entry per key,
 * saved to a private file. Each entry is a map holding "courseList", "graduationRange" (JSON
 * text) and "lastUpdate".
 */
public class DirectoryModel implements Serializable {

    private static String TAG = "DirectoryModel";
    private static String FILENAME = "DirectoryModel.fwd";

    private static final long serialVersionUID = 5190235548117062301L;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DirectoryModel sDirectoryModel;

    /**
     * The only instance field, so the file holds just this map; static fields are not serialized.
     */
    private HashMap<String, HashMap<String, Object>> directoryList;

    private DirectoryModel() {
        directoryList = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    public static DirectoryModel getInstance() {
        if (DirectoryModel.sDirectoryModel == null) {
            synchronized (DirectoryModel.class) {
                if (DirectoryModel.sDirectoryModel == null) {
                    DirectoryModel.sDirectoryModel = new DirectoryModel();
                }
            }
        }
        return DirectoryModel.sDirectoryModel;
    }

    /**
     * Takes over the map of the stored object; read errors are only logged and the map stays empty.
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // For a moment the static points at the copy read from the file. getInstance then
            // overwrites it with the instance being built, which keeps the read map through the
            // next line.
            DirectoryModel.sDirectoryModel = (DirectoryModel) is.readObject();
            is.close();
            fis.close();
            directoryList = DirectoryModel.sDirectoryModel.directoryList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
        } finally {
            UtilsMelralor.closeQuietly(fis);
        }
    }

    public void persistData() {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            // Writes the whole singleton, so every key's entry, with its dates and lists, goes
            // into the one file on each call.
            out.writeObject(DirectoryModel.sDirectoryModel);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
        } finally {
            UtilsMelralor.closeQuietly(fos);
        }
    }

    public void removeModel() {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // Opening in MODE_PRIVATE truncates the file, so the next load hits the end of the
            // stream, logs it and starts empty. The map is cleared only if the file opened without
            // error.
            new ObjectOutputStream(fos).reset();
            directoryList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            UtilsMelralor.closeQuietly(fos);
        }
    }

    /**
     * Replaces the entry of the key and stamps lastUpdate with now.
     */
    public void setCourseList(String key, List<HashMap<String, String>> courseList, String graduationRange) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        // Copies the outer list so later changes to the caller's list leave the cache alone; the
        // row maps inside are still shared, and a null list throws here.
        item.put("courseList", new ArrayList<HashMap<String, String>>(courseList));
        item.put("graduationRange", graduationRange);
        item.put("lastUpdate", new Date());
        directoryList.put(key, item);
    }

    public ArrayList<HashMap<String, String>> getCourseList(String key) {
        checkIfKeyExists(key);
        // Returns the cached list itself, so edits by the caller change the stored entry.
        return (ArrayList<HashMap<String, String>>) directoryList.get(key).get("courseList");
    }

    /**
     * The stored range as a JSON object with "first" and "last"; empty when none is stored.
     */
    public JSONObject getGraduationRange(String key) {
        checkIfKeyExists(key);
        return JsonParser.createJSONObject((String) directoryList.get(key).get("graduationRange"));
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) directoryList.get(key).get("lastUpdate");
    }

    // Adds an empty entry dated at the epoch, so it is refreshed first
    private void checkIfKeyExists(String key) {
        if (!directoryList.containsKey(key)) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("lastUpdate", new Date(0));
            item.put("courseList", new ArrayList<HashMap<String, String>>());
            item.put("graduationRange", null);
            directoryList.put(key, item);
        }
    }
}
