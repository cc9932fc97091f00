/*
 * Keeps shopping-cart certificate lists in memory, keyed by an entry key, and saves them with Java
 * serialization to a private app file so they survive restarts. The first getInstance call builds
 * the single instance, whose constructor reads the file back, and persistData later writes the
 * whole instance out again. Each key maps to a small map holding the list, a last-update Date and
 * a refresh flag. Getters create a placeholder entry for an unknown key, but setLastRefresh and
 * getLastRefresh expect the key to exist already.
 */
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

/**
 * Cached shopping cart certificates, persisted to a private file.
 */
public class CertificateShoppingCartModel implements Serializable {

    /**
     * Must stay the same for files written earlier to load; a changed value makes readObject throw
     * InvalidClassException, which loadData catches as an IOException, so the cart starts empty.
     */
    private static final long serialVersionUID = -489813726092132431L;
    private static final String LIST = "list";
    private static final String EXTRA = "extra";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String IS_REFRESH = "isRefresh";

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile CertificateShoppingCartModel sCertificateModel;
    private static String FILENAME = "CertificateShoppingModel.fwd";
    private static String TAG = CertificateShoppingCartModel.class.getSimpleName();

    /**
     * Map of the cached data, grouped by entry key
     */
    private HashMap<String, HashMap<String, Object>> certificateList;


    /**
     * Deserialization does not run this constructor, because the first non-serializable superclass
     * is Object, so reading the file back never calls loadData again.
     */
    private CertificateShoppingCartModel() {
        super();
        this.certificateList = new HashMap<String, HashMap<String, Object>>();
        this.loadData();
    }

    /**
     * Returns the certificate model singleton instance
     *
     * @return the certificate model singleton instance
     */
    public static CertificateShoppingCartModel getInstance() {
        if (CertificateShoppingCartModel.sCertificateModel == null) {
            synchronized (CertificateShoppingCartModel.class) {
                if (CertificateShoppingCartModel.sCertificateModel == null) {
                    CertificateShoppingCartModel.sCertificateModel = new CertificateShoppingCartModel();
                }
            }
        }
        return CertificateShoppingCartModel.sCertificateModel;
    }

    private void loadData() {
        FileInputStream fileInput = null;
        try {
            // If the file does not exist yet, this throws FileNotFoundException, which is logged,
            // and the empty map from the constructor stays.
            fileInput = Constants.CONTEXT.openFileInput(CertificateShoppingCartModel.FILENAME);
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            CertificateShoppingCartModel loaded = (CertificateShoppingCartModel) objectInput.readObject();
            objectInput.close();
            fileInput.close();
            // Only the restored map is kept. getInstance then sets the static reference to
            // this new object.
            this.certificateList = loaded.certificateList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void persistData() {
        try {
            FileOutputStream fileOutput;
            fileOutput = Constants.CONTEXT.openFileOutput(CertificateShoppingCartModel.FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
                // Writes the static instance, which is this same singleton; every stored value
                // must be serializable, or a NotSerializableException is caught here and logged.
                objectOutput.writeObject(sCertificateModel);
                objectOutput.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fileOutput.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the file, leaving no saved object, so the next
            // loadData hits an IOException and starts from an empty map.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            oos.close();
            this.certificateList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * @param key        Entry identifier
     */
    public void setCertificateList(String key,  List<CertificateVO> certificateVO) {
        // Replaces the whole entry for the key, so any earlier values under it are dropped and the
        // refresh flag goes back to false.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("certificateList", certificateVO);
        values.put(LAST_UPDATE, new Date());
        values.put(IS_REFRESH, false);
        this.certificateList.put(key, values);
    }

    /**
     * @param key Entry identifier
     * @return HashMap extra data
     */
    public HashMap<String, String> getExtra(String key) {
        checkIfKeyExists(key);
        // The unchecked cast returns whatever is stored under EXTRA for the entry.
        return (HashMap<String, String>) this.certificateList.get(key).get(EXTRA);
    }

    /**
     * @param key Entry identifier
     */
    private void checkIfKeyExists(String key) {
        if (!this.certificateList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            // Time 0 ms is older than any stamp made with new Date(), so a never-loaded key reads
            // as the oldest possible update.
            values.put(LAST_UPDATE, new Date(0));
            values.put("certificateList", null);
            values.put(IS_REFRESH, false);
            this.certificateList.put(key, values);
        }
    }

    @SuppressWarnings("unchecked")
    public List<CertificateVO> getCertificateList(String key) {
        checkIfKeyExists(key);
        List<CertificateVO> list = (List<CertificateVO>) this.certificateList.get(key).get("certificateList");
        // The stored list is returned by reference, so changes to it land in the cache and are
        // saved by the next persistData.
        if (list != null) {
            return list;
        }
        // This fresh list is not stored, so adding to it leaves the cache unchanged.
        return new ArrayList<CertificateVO>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.certificateList.get(key).get(LAST_UPDATE);
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.certificateList.get(key).put(LAST_UPDATE, new Date());
    }

    public void setLastUpdate(String key, Date value) {
        checkIfKeyExists(key);
        this.certificateList.get(key).put(LAST_UPDATE, value);
    }

    public void setLastRefresh(String key, Boolean isForceFeach) {
        // No placeholder is created here; for an unknown key get returns null and this throws
        // NullPointerException.
        this.certificateList.get(key).put(IS_REFRESH, isForceFeach);
    }

    public boolean getLastRefresh(String key) {
        // Unboxing throws NullPointerException if the key is unknown or if null was stored through
        // setLastRefresh.
        return (boolean) this.certificateList.get(key).get(IS_REFRESH);
    }

}
