/*
 * Keeps, per string key, a cached event list with its last-update time and a refresh-in-progress
 * flag, and saves that map to a private app file. getInstance builds one shared instance whose
 * constructor reads the file back, so the cache survives restarts. Changes made through the
 * setters reach disk only when persistData is called. Any getter or updater called with a key that
 * has no entry first creates a default entry for it.
 */
package com.melralor.es.ue.event.model;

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
 * This class contains or interact with list of elements.
 */
public class EventModel implements Serializable{

    /**
     * Fixed so that a file written earlier still deserializes after the class is recompiled, as
     * long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -4019864409775976800L;
    private static String TAG = "EventModel";
    private static EventModel sEventModel;
    private static String FILENAME = "EventModel.fwd";

    /**
     * Maps each key to a record with the entries eventList (List of EventVO), lastUpdate (Date)
     * and isRefresh (Boolean). The getters cast these back, so any other type stored under those
     * names fails with ClassCastException.
     */
    private HashMap<String, HashMap<String, Object>> eventList = new HashMap<String, HashMap<String, Object>>();

    private EventModel() {
        loadData();
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from each
     * building, and each loading, their own instance.
     */
    public static EventModel getInstance() {
        if (sEventModel == null) {
            synchronized (EventModel.class) {
                if (sEventModel == null) {
                    sEventModel = new EventModel();
                }
            }

        }
        return sEventModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the first
            // run only logs and keeps the empty map.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            in = new ObjectInputStream(fis);
            // readObject returns a separate object; getInstance then assigns the new
            // instance to sEventModel.
            EventModel saved = (EventModel) in.readObject();
            eventList = saved.eventList;
        } catch (IOException i) {
            Log.e(TAG,"Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG,"Error while deserializing");
            c.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the file stream beneath it, so fis is
            // closed directly only when wrapping it failed.
            try {
                if (in != null) {
                    in.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.e(TAG,"Error while closing the file ");
            }
        }
    }
    public void persistData () {
        FileOutputStream fos = null;

        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(fos);
                // Writes the shared instance, so its whole map, with every key, replaces the
                // file's previous content.
                out.writeObject(sEventModel);
                out.close();

            } catch (IOException e) {
                Log.e(TAG,"Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG,"Error while closing the file ");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG,"Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel () {
        FileOutputStream fos = null;
        try {
            // Opening in MODE_PRIVATE truncates the existing file. The map is cleared only if this
            // open succeeds, because any exception skips the clear.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            eventList.clear();
        } catch (Exception e) {
            Log.e(TAG,"Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG,"Error while closing the file ");
                }
            }
        }
    }

    /**
     * Replaces any previous entry for the key, stamps it with the current time and marks no
     * refresh as in progress.
     */
    public void setEventList (String key, List<EventVO> listModel) {
        HashMap<String, Object> list = new HashMap<>();
        list.put("eventList",listModel);
        list.put("lastUpdate",new Date());
        list.put("isRefresh",false);
        eventList.put(key, list);
    }

    public List<EventVO> getEventList (String key) {
        checkIfKeyExists(key);
        return (List<EventVO>)eventList.get(key).get("eventList");
    }

    public Date getLastUpdate (String key) {
        checkIfKeyExists(key);
        return (Date)eventList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        eventList.get(key).put("lastUpdate",new Date());
    }

    public void setIsRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        eventList.get(key).put("isRefresh",isRefresh);
    }

    /**
     * Unboxes the stored flag, so a null passed to setIsRefresh makes this throw
     * NullPointerException.
     */
    public boolean getIsRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean)eventList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if(!eventList.containsKey(key)) {
            HashMap<String, Object> list = new HashMap<>();
            // Date(0) is the epoch, so a key that was never loaded looks as old as possible to any
            // staleness check on lastUpdate.
            list.put("lastUpdate",new Date(0));
            list.put("eventList",new ArrayList<EventVO>());
            list.put("isRefresh",false);
            eventList.put(key, list);
        }
    }
}
