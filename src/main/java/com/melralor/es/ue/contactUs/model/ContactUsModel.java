package com.melralor.es.ue.contactUs.model;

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
 * Singleton cache of contact lists by key. Each key maps to a small map holding the list, its last
 * update date and a refresh flag. The whole object is saved to a private app file with Java
 * serialization.
 */
public class ContactUsModel implements Serializable {

    //region variables

    private static String FILENAME = "ContactUsModel.fwd";
    private static String TAG = "ContactUsModel";
    private static ContactUsModel sContactUsModel;
    /**
     * Keep this value fixed so files already saved still deserialize. Changing it makes loadData
     * fail with an IOException and start from an empty map.
     */
    private static final long serialVersionUID = 9145238617123226465L;

    private HashMap<String, HashMap<String, Object>> contactUsList;

    //endregion variables

    //region constructor

    private ContactUsModel() {
        // The map must exist before loadData runs. A missing or unreadable file then leaves an
        // empty cache instead of a null field.
        contactUsList = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    /**
     * Get instance of this
     *
     * @return ContactUsModel instance
     */
    public static ContactUsModel getInstance() {

        if (sContactUsModel == null) {
            synchronized (ContactUsModel.class) {
                if (sContactUsModel == null) {
                    sContactUsModel = new ContactUsModel();
                }
            }
        }
        return sContactUsModel;
    }

    //endregion constructor

    /**
     * Load object saved
     */
    private void loadData() {

        FileInputStream fis = null;

        try {

            // On first run nothing is saved yet, so this throws FileNotFoundException (an
            // IOException). It is logged and the cache stays empty.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sContactUsModel = (ContactUsModel) ois.readObject();

            ois.close();
            fis.close();

            // Only the stored map is taken over. On any read or deserialization error, the empty
            // map from the constructor is kept.
            this.contactUsList = sContactUsModel.contactUsList;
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

    /**
     * Save object
     */
    public void persistData() {

        try {
            // Mode 0 is MODE_PRIVATE, which replaces the previous file contents.
            FileOutputStream os = Constants.CONTEXT.openFileOutput(FILENAME, 0);

            try {

                ObjectOutputStream oos = new ObjectOutputStream(os);
                // Writes every key's list, date and flag at once. Nothing set through the setters
                // survives a restart until this runs.
                oos.writeObject(sContactUsModel);
                oos.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();

            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * delete object
     */
    public void removeModel() {
        try {
            // Opening in mode 0 truncates the saved file before the in-memory lists are cleared.
            // If opening fails, the map is left untouched and the exception is only logged.
            FileOutputStream os = Constants.CONTEXT.openFileOutput(FILENAME, 0);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.reset();
            oos.close();
            this.contactUsList.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Error trying delete file ");
        }


    }

    /**
     * Save contacUS contacUSList
     *
     * @param key   key of the list
     * @param list1 list of contacts
     */

    public void setContactUsList(String key, List<ContactUsVO> list1) {

        // Replaces any earlier entry for the key. The date is stamped now and the refresh flag is
        // reset to false.
        HashMap<String, Object> new_hash = new HashMap<String, Object>();
        new_hash.put("contactUsList", list1);
        new_hash.put("lastUpdate", new Date());
        new_hash.put("isRefresh", false);
        this.contactUsList.put(key, new_hash);
    }

    /**
     * Retrieves the contactUsList stored under a key
     *
     * @param key key of the list
     * @return List of contacts
     */

    @SuppressWarnings("unchecked")
    public List<ContactUsVO> getContactUsList(String key) {
        // Never returns null for an unknown key: checkIfKeyExists first adds an empty list.
        checkIfKeyExists(key);
        return (List<ContactUsVO>) this.contactUsList.get(key).get("contactUsList");
    }

    /**
     * Returns the last_update date of a key, this helps us to know if is necessary to refresh the data
     *
     * @param key key of the list
     * @return Date
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // An unknown key returns the epoch (time 0), so it is older than any real update and reads
        // as stale.
        return (Date) this.contactUsList.get(key).get("lastUpdate");

    }

    /**
     * Saves the current date as last_update date
     *
     * @param key key of the list
     */
    @SuppressWarnings("unused")
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.contactUsList.get(key).put("lastUpdate", new Date());
    }

    /**
     * @param key key of the list
     * @param b   is a boolean to know when a list needs to be refreshed
     */
    @SuppressWarnings("unused")
    public void setIsRefresh(String key, Boolean b) {
        checkIfKeyExists(key);
        this.contactUsList.get(key).put("isRefresh", b);
    }

    /**
     * @param key key of the list to be looked for
     * @return if a list need to update return true  in otherwise will be false
     */
    @SuppressWarnings("unused")
    public boolean getIsRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) this.contactUsList.get(key).get("isRefresh");
    }

    /**
     * if the given key is not in the HashMap, create it (key) with default values
     *
     * @param k key of the list to be looked for
     */
    private void checkIfKeyExists(String k) {

        // The getters call this, so reading an unknown key adds a default entry to the map.
        if (!this.contactUsList.containsKey(k)) {
            HashMap<String, Object> new_hash = new HashMap<String, Object>();
            new_hash.put("lastUpdate", new Date((long) 0));
            new_hash.put("contactUsList", new ArrayList<ContactUsVO>());
            new_hash.put("isRefresh", false);
            this.contactUsList.put(k, new_hash);
        }
    }
}
