/*
 * Stores support-mode state in one shared instance, saved to a private app file with Java
 * serialization. Two top-level keys are used: userData holds a snapshot of a user's preference
 * values, and support holds the isSupport and isDummyLogin flags. Setters change only memory until
 * persistData is called. restoreData writes the snapshot back into a SharedPreferences, and
 * removeModel empties both the file and memory.
 */
package com.melralor.es.ue.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class SupportModel implements Serializable {
    public static final String KEY_SUPPORT = "support";
    public static final String KEY_USER_DATA = "userData";
    public static final String IS_SUPPORT = "isSupport";
    public static final String IS_DUMMY_LOGIN = "isDummyLogin";
    /**
     * Must stay fixed so saved files still deserialize; a mismatch makes loadData fail and start
     * with an empty map.
     */
    private static final long serialVersionUID = -8905146797889329944L;
    private static String FILENAME = "supportModel.fwd";
    private static SupportModel sSupportModel;
    private static String TAG = "SupportModel";
    private HashMap<String, HashMap<String, Object>> supportModel = new HashMap<String, HashMap<String, Object>>();

    private SupportModel() {
        loadData();
    }

    public static SupportModel getInstance() {
        if (sSupportModel == null) {
            synchronized (SupportModel.class) {
                // loadData has already set sSupportModel to the object it read and copied that
                // object's map; this line then stores the new instance in its place.
                sSupportModel = new SupportModel();
            }
        }
        return sSupportModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sSupportModel = (SupportModel) ois.readObject();
            ois.close();
            fis.close();
            // Only the map is kept from the object read; a missing or unreadable file leaves an
            // empty map.
            supportModel = sSupportModel.supportModel;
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
                os.writeObject(sSupportModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            // Closes the file even when writing failed partway.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream outputStream = new ObjectOutputStream(fos);
            // The file is left with only a stream header, so the next load finds no object, logs
            // the error and starts empty.
            outputStream.reset();
            outputStream.close();
            supportModel.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setUserData(HashMap<String, Object> userData) {
        supportModel.put(KEY_USER_DATA, userData);
    }

    /**
     * Returns null until setUserData has stored a map.
     */
    public HashMap<String, Object> getUserData() {
        if (supportModel.containsKey(KEY_USER_DATA)) {
            return supportModel.get(KEY_USER_DATA);
        } else {
            return null;
        }
    }

    /**
     * getEntryMap may return a new map that is not stored, so the entry is put back under support
     * to keep the flag.
     */
    public void setIsSupport(boolean isSupport) {
        HashMap<String, Object> entryMap = getEntryMap(KEY_SUPPORT);
        entryMap.put(IS_SUPPORT, isSupport);
        supportModel.put(KEY_SUPPORT, entryMap);
    }

    /**
     * False both when the flag was never set and when the support entry is missing.
     */
    public boolean isSupport() {
        HashMap<String, Object> entryMap = getEntryMap(KEY_SUPPORT);
        if (entryMap.containsKey(IS_SUPPORT)) {
            return (boolean) entryMap.get(IS_SUPPORT);
        } else {
            return false;
        }
    }

    public void setIsDummyLogin(boolean isDummyLogin) {
        HashMap<String, Object> entryMap = getEntryMap(KEY_SUPPORT);
        entryMap.put(IS_DUMMY_LOGIN, isDummyLogin);
        supportModel.put(KEY_SUPPORT, entryMap);
    }

    public boolean isDummyLogin() {
        HashMap<String, Object> entryMap = getEntryMap(KEY_SUPPORT);
        if (entryMap.containsKey(IS_DUMMY_LOGIN)) {
            return (boolean) entryMap.get(IS_DUMMY_LOGIN);
        } else {
            return false;
        }
    }

    /**
     * Returns the stored map itself, so edits to it change the model, or else a fresh empty map
     * that is not stored until a setter puts it.
     */
    private HashMap<String, Object> getEntryMap(String key) {
        HashMap<String, Object> entryMap = new HashMap<>();
        if (supportModel.containsKey(key)) {
            entryMap = supportModel.get(key);
        }
        return entryMap;
    }

    /**
     * Expects getUserData to be non-null, as it is after a successful support login. Boolean
     * values are written as booleans and every other value as its toString text: for example,
     * login true stays a boolean and userId stays its string.
     */
    public void restoreData(SharedPreferences user) {
        HashMap<String, Object> userData = getUserData();
        Iterator<String> iterator = userData.keySet().iterator();
        SharedPreferences.Editor editor = user.edit();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            Object obj = userData.get(key);
            if (obj instanceof Boolean) {
                editor.putBoolean(key, (boolean) obj);
            } else {
                editor.putString(key, obj.toString());
            }
        }
        // apply saves asynchronously. The editor is not cleared first, so keys absent from the
        // snapshot keep their current values.
        editor.apply();
    }
}
