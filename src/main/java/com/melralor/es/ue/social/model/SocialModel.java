/*
 * Keeps, per string key, a cached list of SocialVO items together with a "lastUpdate" date and an
 * "isRefresh" flag, and saves the whole object to an app-private file using Java serialization.
 * The first getInstance call builds the object, and its constructor reads the file back.
 * persistData must be called after the setters for changes to survive a restart. Each key maps to
 * a small map of named fields, and any getter that calls checkIfKeyExists first creates a
 * placeholder entry for an unknown key.
 */
package com.melralor.es.ue.social.model;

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

public class SocialModel implements Serializable {
    private static final long serialVersionUID = 65848554070686305L;
    private static String FILENAME = "SocialModel.fwd";
    private static SocialModel sLoginSocialModel;
    private static String TAG = SocialModel.class.getSimpleName();

    /**
     * The outer key is the caller's key; the inner map holds "socialList" (a List of SocialVO or
     * null), "isRefresh" (a Boolean) and "lastUpdate" (a Date).
     */
    private java.util.HashMap<java.lang.String, HashMap<java.lang.String, Object>> socialList;

    private SocialModel() {
        socialList = new java.util.HashMap<>();
        loadData();
    }

    /**
     * The instance is created only while the static field is null. During construction, loadData
     * may point the field at the deserialized copy, but this assignment then replaces it with the
     * new object, which shares that copy's map.
     */
    public static SocialModel getInstance() {
        if (sLoginSocialModel == null) {
            synchronized (SocialModel.class) {
                sLoginSocialModel = new SocialModel();
            }
        }
        return sLoginSocialModel;
    }

    private void loadData() {
        // Starts from an empty map so that a missing, truncated or unreadable file leaves the
        // model empty rather than null.
        socialList = new java.util.HashMap<>();
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // Deserialization does not run the private constructor, so reading the stored object
            // does not call loadData again.
            sLoginSocialModel = (SocialModel) is.readObject();
            is.close();
            fis.close();
            // Only the map is taken from the stored object; the instance under construction keeps
            // using it from then on.
            socialList = sLoginSocialModel.socialList;
        } catch (java.io.IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (java.lang.ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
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

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Writes the static singleton, which getInstance has set to this object, so the
                // whole socialList map is saved.
                os.writeObject(sLoginSocialModel);
                os.close();
            } catch (java.io.IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        } catch (java.io.FileNotFoundException ex) {
            Log.e(TAG, "Error while writing the file ");
            ex.printStackTrace();
        }

    }

    public void removeModel() {
        try {
            FileOutputStream fos;
            // Opening in private mode truncates the file, and the stream writes only its header
            // and a reset marker, so a later loadData read fails and starts with an empty map.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            // The in-memory data is cleared only after the file was rewritten; if opening or
            // writing throws, both stay as they were.
            socialList.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for the key, resets "isRefresh" to false and stamps "lastUpdate"
     * with the current time.
     */
    public void setSocialList(String mKey, List<SocialVO> slist) {
        java.util.HashMap<java.lang.String, Object> keyList = new java.util.HashMap<>();
        keyList.put("socialList", slist);
        keyList.put("isRefresh", false);
        keyList.put("lastUpdate", new Date());
        this.socialList.put(mKey, keyList);
    }

    /**
     * For a key never set, checkIfKeyExists stores a null list, so the caller gets a new empty
     * ArrayList that is not kept in the map. For example, a first call with an unseen key returns
     * an empty list and leaves an entry dated at the epoch.
     */
    public List<SocialVO> getSocialList(String mKey) {
        checkIfKeyExists(mKey);
        List<SocialVO> list = (List<SocialVO>) this.socialList.get(mKey).get("socialList");
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public void setLastUpdate(String mKey) {
        checkIfKeyExists(mKey);
        this.socialList.get(mKey).put("lastUpdate", new Date());
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.socialList.get(key).get("lastUpdate");
    }

    /**
     * Unlike the getters above, this does not create a missing entry, so the key must already be
     * present.
     */
    public void setLastRefresh(String mKey, Boolean isRefresh) {
        this.socialList.get(mKey).put("isRefresh", isRefresh);
    }

    /**
     * Unboxes the stored Boolean. The key must already have an entry, made by setSocialList or by
     * a getter that calls checkIfKeyExists.
     */
    public boolean getLastRefresh(String mKey) {
        return (boolean) this.socialList.get(mKey).get("isRefresh");
    }

    // Creates an empty entry for the key, dated at the epoch so it is refreshed first
    private void checkIfKeyExists(String key) {
        if (!this.socialList.containsKey(key)) {
            HashMap<String, Object> keyList = new HashMap<>();
            keyList.put("lastUpdate", new Date(0));
            keyList.put("isRefresh", false);
            keyList.put("socialList", null);
            this.socialList.put(key, keyList);
        }
    }
}
