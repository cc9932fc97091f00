package com.melralor.es.ue.grades.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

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
 * Shared storage of the grades caches. Each key holds a list, the last update (Date(0) when the
 * list was never stored) and the in-flight flag "isRefresh". The whole object is written to an
 * app-private file with Java serialization, as GradesProfessorStudentsModel does.
 */
abstract class GradesListModel implements Serializable {

    private static final long serialVersionUID = 3516742230158047119L;

    private static final String TAG = "GradesListModel";

    private HashMap<String, HashMap<String, Object>> lists = new HashMap<>();

    /**
     * Reads the instance saved in the file. Returns null when there is none (first run) or it
     * cannot be read; the error is only logged.
     */
    static Object loadData(String filename) {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            Object saved = is.readObject();
            is.close();
            fis.close();
            return saved;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file " + filename);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Overwrites the file with this instance. Failures are only logged.
     */
    void persistData(String filename) {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(this);
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file " + filename);
        }
    }

    /**
     * Truncates the file, then clears every key.
     */
    void removeModel(String filename) {
        try {
            Constants.CONTEXT.openFileOutput(filename, Context.MODE_PRIVATE).close();
            lists.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file " + filename);
        }
    }

    /**
     * Creates the entry of an unknown key: no list, never updated, not refreshing.
     */
    private HashMap<String, Object> getEntry(String key) {
        if (!lists.containsKey(key)) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("lastUpdate", new Date(0));
            entry.put("isRefresh", false);
            entry.put("list", null);
            lists.put(key, entry);
        }
        return lists.get(key);
    }

    /**
     * The list stored for the key, or an empty one (not stored) when none was saved yet.
     */
    @SuppressWarnings("unchecked")
    <T> List<T> getList(String key) {
        List<T> result = (List<T>) getEntry(key).get("list");
        return result != null ? result : new ArrayList<T>();
    }

    /**
     * Stores the list for the key, stamps it with the current time and clears the in-flight flag.
     */
    <T> void setList(String key, List<T> list) {
        HashMap<String, Object> entry = getEntry(key);
        entry.put("list", list);
        entry.put("lastUpdate", new Date());
        entry.put("isRefresh", false);
    }

    public Date getLastUpdate(String key) {
        return (Date) getEntry(key).get("lastUpdate");
    }

    /**
     * True while a request for the key is in flight.
     */
    public boolean getLastRefresh(String key) {
        return (Boolean) getEntry(key).get("isRefresh");
    }

    public void setLastRefresh(String key, Boolean refresh) {
        getEntry(key).put("isRefresh", refresh);
    }
}
