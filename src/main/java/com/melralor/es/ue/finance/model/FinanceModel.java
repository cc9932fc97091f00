/*
 * Keeps finance data in memory as a map from a caller-chosen key to an entry map, and saves the
 * whole object to a private app file with Java serialization. getInstance creates the single
 * instance lazily, and its constructor loads the file if one exists and adopts the stored map.
 * Setters replace a key's entry with its LIST or EXTRA data, a fresh timestamp and a cleared
 * refresh flag. Getters unwrap those entries with unchecked casts and fall back to empty lists,
 * empty maps or the epoch when a key or field is absent. Changes reach the disk only when
 * persistData is called.
 */
package com.melralor.es.ue.finance.model;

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

public class FinanceModel implements Serializable {
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // CONSTANTS
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private static final long serialVersionUID = 5637846967453230043L;

    /**
     * Name of the file in the app's private storage that holds the serialized model.
     */
    private static String FILENAME = "FinanceModel.fwd";
    /**
     * The four keys used inside every entry map.
     */
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String IS_REFRESH = "isRefresh";
    private static final String LIST = "list";
    private static final String EXTRA = "extra";

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // STATIC vars
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private static String TAG = FinanceModel.class.getSimpleName();
    /**
     * The shared instance, and also the object that persistData writes.
     */
    private static FinanceModel sFinanceModel;

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // CLASS vars
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private HashMap<String, HashMap<String, Object>> financeModel = new HashMap<>();

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // CONSTRUCTOR
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    private FinanceModel() {
        // Loading runs inside the constructor, so the file is read when getInstance first creates
        // the instance.
        loadData();
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // SINGLETON
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    public static FinanceModel getInstance() {
        if (sFinanceModel == null) {

            synchronized (FinanceModel.class) {
                // Checked again under the class lock so that two threads racing on first access do
                // not both construct and load the model.
                if (sFinanceModel == null) {
                    sFinanceModel = new FinanceModel();
                }
            }

        }

        return sFinanceModel;
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // PERSISTENCE
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private void loadData() {
        FileInputStream fis = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the model
            // then starts with an empty map.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // The deserialized object is stored in sFinanceModel here, but getInstance then
            // overwrites that field with the instance being built; copying the map below carries
            // the loaded data into that instance.
            sFinanceModel = (FinanceModel) is.readObject();
            is.close();
            fis.close();

            financeModel = sFinanceModel.financeModel;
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
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes sFinanceModel with every list and extra map, so all stored values must be
     * Serializable; a value that is not makes writeObject throw, and that error is only logged.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sFinanceModel);
                os.close();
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

    /**
     * Opening the file in MODE_PRIVATE truncates it to a bare stream header, and the in-memory map
     * is cleared; a later load then fails to read an object, logs the error and starts empty.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            financeModel.clear();
            os.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // ACCESSORS
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


    //Pending
    public void setPendingList(String key, List<Pending> pendingList) {
        // Each setter builds a new entry, so any earlier list, extra map or refresh flag under the
        // key is dropped.
        HashMap<String, Object> pending = new HashMap<>();

        pending.put(LIST, pendingList);
        pending.put(LAST_UPDATE, new Date());
        pending.put(IS_REFRESH, false);

        financeModel.put(key, pending);
    }

    /**
     * Same as the setter above, with the extra map stored alongside the list.
     */
    public void setPendingList(String key, List<Pending> pendingList, HashMap<String, Object> extra) {
        HashMap<String, Object> pending = new HashMap<>();

        pending.put(LIST, pendingList);
        pending.put(LAST_UPDATE, new Date());
        pending.put(IS_REFRESH, false);
        pending.put(EXTRA, extra);

        financeModel.put(key, pending);
    }

    public List<Pending> getPendingList(String key) {
        HashMap<String, Object> pending = getEntryMap(key);

        // An unknown key yields an empty map from getEntryMap, so the caller gets a new empty list
        // that is not stored.
        if (pending.containsKey(LIST)) {
            return (List<Pending>) pending.get(LIST);
        } else {
            return new ArrayList<>();
        }
    }


    //Payments
    public void setPaymentsList(String key, List<Payments> paymentsList, HashMap<String, Object> extra) {
        HashMap<String, Object> payments = new HashMap<>();

        payments.put(LIST, paymentsList);
        payments.put(LAST_UPDATE, new Date());
        payments.put(IS_REFRESH, false);
        payments.put(EXTRA, extra);

        financeModel.put(key, payments);
    }

    public List<Payments> getPaymentsList(String key) {
        HashMap<String, Object> pending = getEntryMap(key);

        if (pending.containsKey(LIST)) {
            return (List<Payments>) pending.get(LIST);
        } else {
            return new ArrayList<>();
        }
    }


    //Details
    public void setDetailInformation(String key, HashMap<String, Object> extra) {
        // Detail entries hold no LIST; the tuition and month lists are read from their extra map
        // instead.
        HashMap<String, Object> detail = new HashMap<>();

        detail.put(LAST_UPDATE, new Date());
        detail.put(IS_REFRESH, false);
        detail.put(EXTRA, extra);

        financeModel.put(key, detail);
    }

    public List<Tuition> getTuitionList(String key) {
        HashMap<String, Object> extra = getExtraMap(key);

        // The tuition list lives inside the key's extra map under tuitionList, not under LIST.
        if (extra.containsKey("tuitionList")) {
            return (List<Tuition>) extra.get("tuitionList");
        } else {
            return new ArrayList<>();
        }
    }

    public List<Month> getMonthList(String key) {
        HashMap<String, Object> extra = getExtraMap(key);

        if (extra.containsKey("monthList")) {
            return (List<Month>) extra.get("monthList");
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the stored extra map itself when present, so edits to it change the model; otherwise
     * it returns a new empty map.
     */
    public HashMap<String, Object> getExtraMap(String key) {
        HashMap<String, Object> detail = getEntryMap(key);

        if (detail.containsKey(EXTRA)) {
            return (HashMap<String, Object>) detail.get(EXTRA);
        } else {
            return new HashMap<>();
        }
    }

    /**
     * An unknown key returns a new map that is not stored, so reads never add keys to the model.
     */
    private HashMap<String, Object> getEntryMap(String key) {
        HashMap<String, Object> entry = new HashMap<String, Object>();

        if (financeModel.containsKey(key)) {
            entry = financeModel.get(key);
        }

        return entry;
    }

    public Date getLastUpdate(String key) {
        HashMap<String, Object> map = getEntryMap(key);

        if (map.containsKey(LAST_UPDATE)) {
            return (Date) map.get(LAST_UPDATE);
        } else {
            // The epoch stands for never updated, so any age computed from it is as large as
            // possible.
            return new Date(0);
        }
    }

    public boolean isRefresh(String tag) {
        HashMap<String, Object> map = getEntryMap(tag);

        // The check tests LAST_UPDATE, not IS_REFRESH, so an entry created only by setIsRefresh
        // returns false. Example: setIsRefresh("k", true) on an unknown key, then isRefresh("k")
        // gives false.
        if (map.containsKey(LAST_UPDATE)) {
            return (Boolean) map.get(IS_REFRESH);
        } else {
            return false;
        }
    }

    public void setIsRefresh(String tag, Boolean isRefresh) {
        HashMap<String, Object> map = getEntryMap(tag);

        // For a known key this edits the stored entry in place; for an unknown key the put below
        // stores a new entry holding only the flag.
        map.put(IS_REFRESH, isRefresh);

        financeModel.put(tag, map);
    }

}
