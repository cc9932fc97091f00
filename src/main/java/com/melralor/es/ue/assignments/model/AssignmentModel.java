/*
 * Keeps assignment lists in memory under string keys, each with the time it was stored and a
 * refresh flag, and saves the whole object to an app-private file by Java serialization. One
 * shared instance is created lazily, and its constructor reads the saved file and adopts the saved
 * map. Callers store a list with setTaskList and then save with persistData. The getters create a
 * default entry for an unknown key, but the refresh accessors need the entry to exist already.
 * removeModel truncates the file and empties the map.
 */
package com.melralor.es.ue.assignments.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.UtilsMelralor;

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
 * The main model for assignments.
 */
public class AssignmentModel implements Serializable {

    private static String TAG = AssignmentModel.class.getSimpleName();
    /**
     * Volatile so the double-checked lock in getInstance sees a fully built instance; persistData
     * serializes whatever this field holds.
     */
    private static volatile AssignmentModel sAssignmentModel;
    /**
     * Name of the file in the app's private files directory; if it changes, data saved under the
     * old name is never read.
     */
    private static String FILENAME = "TasktModel.fwd";
    /**
     * Must stay unchanged: otherwise reading the saved file fails with InvalidClassException, an
     * IOException, and the model starts empty.
     */
    private static final long serialVersionUID = 5637846962633130043L;

    /**
     * Maps each key to an entry holding "taskList" (a List of AssignmentVO, or null), "lastUpdate"
     * (a Date) and "isRefresh" (a Boolean).
     */
    private HashMap<String, HashMap<String, Object>> taskList;

    private AssignmentModel() {
        taskList = new HashMap<String, HashMap<String, Object>>();
        // Runs after the empty map is set, so the model stays usable with no entries when the file
        // is missing or unreadable.
        loadData();
    }

    public static AssignmentModel getInstance() {
        if (sAssignmentModel == null) {
            synchronized (AssignmentModel.class) {
                // Checked again inside the lock so that two racing threads build only one
                // instance.
                if (sAssignmentModel == null) {
                    // loadData briefly points the field at the deserialized copy; this assignment
                    // then replaces it with the new instance, which shares that copy's map.
                    sAssignmentModel = new AssignmentModel();
                }
            }
        }

        return sAssignmentModel;
    }

    private void loadData() {
        try {
            // Constants.CONTEXT must be set before the first getInstance call, because the file is
            // opened through it.
            FileInputStream in = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream oin = new ObjectInputStream(in);
                // readObject does not run this class's constructor, so loading does not recurse
                // into loadData.
                sAssignmentModel = (AssignmentModel) oin.readObject();
                oin.close();
            } finally {
                in.close();
            }
            // Reached only on success; a missing file throws FileNotFoundException, an
            // IOException, and the map stays empty.
            taskList = sAssignmentModel.taskList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(sAssignmentModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                UtilsMelralor.closeQuietly(fos);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Removing all data
     */
     public void removeModel() {
        try {
            // Opening with MODE_PRIVATE truncates the file, so no saved object remains for the
            // next load.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.reset();
                // Runs only if the file opened; on any failure the exception is logged and the
                // in-memory entries are kept.
                taskList.clear();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }


    public void setTaskList(String key, List<AssignmentVO> taskList) {
        HashMap<String, Object> mHashObjects = new HashMap<String, Object>();
        // The "taskList" key is always present and holds null when no list is given, so
        // getTaskList then returns an empty list.
        mHashObjects.put("taskList", null);
        if (taskList != null) {
            mHashObjects.put("taskList", taskList);
        }
        mHashObjects.put("lastUpdate", new Date());
        mHashObjects.put("isRefresh", false);
        // Replaces any earlier entry, resetting lastUpdate to now and isRefresh to false.
        this.taskList.put(key, mHashObjects);
    }

    public List<AssignmentVO> getTaskList(String key) {
        // An unknown key first gets a default entry, so this never returns null; the empty list
        // returned for a null entry is new and not stored.
        checkIfKeyExists(key);
        List<AssignmentVO> mList = (List<AssignmentVO>) taskList.get(key).get("taskList");
        if (mList != null){
            return mList;
        }else {
            return new ArrayList<AssignmentVO>();
        }
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) taskList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        taskList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        // Does not create the entry: for an unknown key, taskList.get(key) is null and a
        // NullPointerException follows.
        taskList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        // Unboxes the stored Boolean, so this throws NullPointerException if null was set or the
        // key has no entry.
        return (Boolean) taskList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!taskList.containsKey(key)) {
            HashMap<String, Object> mHashObject = new HashMap();
            // The epoch marks a key that has never been stored; it is earlier than any real update
            // time.
            mHashObject.put("lastUpdate", new Date(0));
            mHashObject.put("taskList", null);
            mHashObject.put("isRefresh", false);
            taskList.put(key, mHashObject);
        }
    }
}
