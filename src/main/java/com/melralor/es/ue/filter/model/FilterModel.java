/*
 * Keeps filter lists per module and saved filter strings in one process-wide instance, and stores
 * that instance as a serialized object in the app's private files. The first getInstance call
 * builds it, and its constructor reads the file and adopts the stored maps. persistData writes the
 * shared instance back, and removeModel empties both the file and the maps. Getters first create
 * an empty placeholder for an unknown module through checkIfKeyExists. Constants.CONTEXT must be
 * set before the first call, because every file access goes through it.
 */
package com.melralor.es.ue.filter.model;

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

public class FilterModel implements Serializable {
    private static FilterModel sFilterModel;
    private static String FILENAME = "FilterModel.fwd";

    private static String TAG = "FilterModel";
    private static final long serialVersionUID = -4047221829581088072L;

    /**
     * Maps a module key to that module's entry map. Values have mixed types (a List<Filter> under
     * the caller's key, a Date, a Boolean, a String), so readers cast by entry name.
     */
    private HashMap<String, HashMap<String, Object>>  filterList;
    private HashMap<String, String> savedFilters;

    private FilterModel() {
        filterList  = new HashMap<>();
        savedFilters = new HashMap<>();
        // Runs last so the loaded maps replace the empty ones just created; if reading fails, the
        // empty maps stay.
        loadData();
        
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner check
     * stops two threads from both constructing one.
     */
    public static FilterModel getInstance(){
        if (sFilterModel == null) {
            synchronized (FilterModel.class) {
                if (sFilterModel == null) {
                    sFilterModel = new FilterModel();
                }
            }
        }
        return sFilterModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Deserializing does not run this private constructor, so there is no recursion.
            // sFilterModel points to the read copy only until getInstance assigns the new
            // instance, which by then holds the same maps.
            sFilterModel = (FilterModel)  ois.readObject();
            ois.close();
            fis.close();
            filterList = sFilterModel.filterList;
            savedFilters = sFilterModel.savedFilters;

        } catch (IOException e) {
            Log.e( TAG, "Error while reading the file " );
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e( TAG, "Error while deserializing" );
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void  persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream( fos );
                // Writes the shared singleton, not necessarily this, with both maps; write errors
                // are only logged.
                os.writeObject(sFilterModel);
                os.close();
            } catch (IOException e) {
                Log.e( TAG, "Error while writing the file " );
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e( TAG, "Error while writing the file " );
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // MODE_PRIVATE truncates the file and only a stream header is written, so a later
            // loadData finds no object, logs the read error and starts with empty maps.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream( fos );
            os.reset();
            os.close();
            // The maps are cleared only after the file steps succeed; any failure is just logged.
            filterList.clear();
            savedFilters.clear();
        } catch (Exception e) {
            Log.e( TAG, "Error trying delete file " );
        }
    }

    /**
     * Replaces the module's whole entry map, so a list stored under another key of the same module
     * is dropped, isRefresh goes back to false and lastUpdate becomes now.
     */
    public void setFilterList(String moduleKey, String key,
                              List<Filter> list, String secondsToRefresh) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(key, list);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);
        hashMap.put("secondsToRefresh", secondsToRefresh);
        filterList.put(moduleKey, hashMap);
    }

    public List<Filter> getFilterList (String moduleKey, String key)
    {
        // A placeholder is made only when the module is missing; if the module exists without this
        // key, get yields null and an empty list is returned.
        checkIfKeyExists(moduleKey, key);
        List<Filter> filterList = (List<Filter>) this.filterList.get(moduleKey).get(key);
        if (filterList != null) {
            return filterList;
        } else {
            return new ArrayList<>();
        }
    }

    public long getSecondsToRefresh(String moduleKey) {
        long value;
        try {
            // The value is stored as text in seconds and returned in milliseconds, for example
            // "30" gives 30000.
            value = Long.parseLong(filterList.get(moduleKey).get("secondsToRefresh").toString());

        } catch (Exception e) {
            // A missing module or entry, or text that is not a number, returns the default as is,
            // without the times-1000 scaling; placeholder modules have no secondsToRefresh, so
            // they get it.
            return Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
        }
        return value * 1000;
    }

    public boolean filterIsSelected (String moduleKey, String key, String id) {
        checkIfKeyExists(moduleKey, key);
        List<Filter> list = (List<Filter>) filterList.get(moduleKey).get(key);
        for (Filter filter : list) {
            if (filter.getId().equals(id)) {
                return filter.isSelected();
            }
        }
        return false;
    }

    public void setFiler(String key, String filter) {
        savedFilters.put(key, filter);
    }

    public String getFilter(String key) {
        String filter = savedFilters.get(key);
        // Drops the last character, for example "abc" becomes "ab"; null and the empty string come
        // back unchanged.
        if (filter!=null && filter.length()>0) {
            return filter.substring(0 , filter.length() - 1);
        }else {
            return filter;
        }
    }

    public Date getLastUpdate(String moduleKey, String key) {
        checkIfKeyExists(moduleKey, key);
        // key only matters for building a placeholder, whose lastUpdate is new Date(0), older than
        // any real update.
        return (Date) filterList.get(moduleKey).get("lastUpdate");
    }

    /**
     * Expects the module to exist already, through setFilterList or a getter that ran
     * checkIfKeyExists.
     */
    public void setIsRefresh(String moduleKey, Boolean isRefresh) {
        filterList.get(moduleKey).put("isRefresh", isRefresh);
    }

    public boolean getIsRefresh(String moduleKey) {
        return (Boolean) filterList.get(moduleKey).get("isRefresh");
    }

    private void checkIfKeyExists(String moduleKey, String key) {
        if (!filterList.containsKey(moduleKey)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put(key, new ArrayList<Filter>());
            hashMap.put("isRefresh", false);
            filterList.put(moduleKey, hashMap);
        }
    }
}
