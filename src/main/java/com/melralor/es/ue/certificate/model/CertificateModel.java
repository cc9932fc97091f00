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
 * Cached certificate data, persisted to a private file.
 */
public class CertificateModel implements Serializable {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1193358135123581222L;
    /**
     * The key constants below name the fields of each per-key entry map, and persisted files hold
     * entries under these strings. Renaming one means entries already on disk are no longer found.
     */
    private static final String LIST = "list";
    private static final String EXTRA = "extra";
    private static final String LAST_UPDATE = "lastUpdate";
    private static final String IS_REFRESH = "isRefresh";

    /**
     * Holds the shared instance. During construction loadData briefly points this at the
     * deserialized copy before getInstance overwrites it.
     */
    private static CertificateModel sCertificateModel;
    private static String FILENAME = "CertificateModel.fwd";
    private static String TAG = CertificateModel.class.getSimpleName();

    /**
     * Map of the cached data, grouped by entry key
     */
    private HashMap<String, HashMap<String, Object>> certificateList;


    /**
     * Constructor. Initializes All the variables
     */
    private CertificateModel() {
        super();
        this.certificateList = new HashMap<>();
        // Runs while the object is still being built. On success only the restored map is kept by
        // this instance. On any read failure the map stays empty.
        CertificateModel.this.loadData();
    }

    /**
     * Returns the certificate model singleton instance
     *
     * @return the certificate model singleton instance
     */
    public static CertificateModel getInstance() {
        // Created on the first call, so that first call also does the file read in loadData.
        if (CertificateModel.sCertificateModel == null) {
            synchronized (CertificateModel.class) {
                // This assignment happens after the constructor returns, so it replaces the
                // deserialized object that loadData stored. The returned instance is the new one,
                // which shares the restored map.
                if (CertificateModel.sCertificateModel == null) {
                    CertificateModel.sCertificateModel = new CertificateModel();
                }
            }
        }
        return CertificateModel.sCertificateModel;
    }

    /**
     * Restores the persisted model from the private file, if any
     */
    private void loadData() {
        try {
            // Before anything has been persisted no file exists. The FileNotFoundException is an
            // IOException, so it lands in the first catch and the cache starts empty.
            FileInputStream fileInput = Constants.CONTEXT.openFileInput(CertificateModel.FILENAME);
            try {
                ObjectInputStream objectInput = new ObjectInputStream(fileInput);
                // Java deserialization does not run this class's constructor, so reading the object
                // does not call loadData again.
                CertificateModel.sCertificateModel = (CertificateModel) objectInput.readObject();
                objectInput.close();
            } finally {
                fileInput.close();
            }
            this.certificateList = CertificateModel.sCertificateModel.certificateList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Writes the singleton instance to the private file
     */
    public void persistData() {
        try {
            FileOutputStream fileOutput;
            // MODE_PRIVATE replaces any previous file content, so each call stores a full snapshot
            // rather than appending.
            fileOutput = Constants.CONTEXT.openFileOutput(CertificateModel.FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
                // Writes the static instance, which after getInstance is the same object as this
                // one. Every value put into an entry must be Serializable. Otherwise writeObject
                // throws NotSerializableException, which is an IOException and is only logged
                // below.
                objectOutput.writeObject(CertificateModel.sCertificateModel);
                objectOutput.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Truncates the private file and clears the cached data
     */
    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the file. The next loadData then finds no complete
            // object, fails with an IOException and starts with an empty map.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(CertificateModel.FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            // Reached only if the file could be opened. If opening fails, the in-memory data is
            // kept.
            this.certificateList.clear();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * @param key        Entry identifier
     * @param provinceVO List of provinces
     */
    public void setCertificateList(String key, List<ProvinceVO> provinceVO, List<CertificateVO> certificateVO,
                                   List<CountryVO> countryVO, List<VialVO> vialVO,
                                   List<DeliveryVO> deliveryVO, List<CampusVO> campusVO, HashMap<String, String> extra) {
        // Replaces the whole entry for the key. The refresh flag goes back to false and the last
        // update becomes now. Null lists are stored as given, and the getters turn them into empty
        // lists.
        HashMap<String, Object> values = new HashMap<>();
        values.put("provinceList", provinceVO);
        values.put("certificateList", certificateVO);
        values.put("countryList", countryVO);
        values.put("vialList", vialVO);
        values.put("deliveryList", deliveryVO);
        values.put("campusList", campusVO);
        // If extra is null, getExtra returns null for this key, because the default entry is added
        // only for keys that are absent.
        values.put(EXTRA, extra);
        values.put(LAST_UPDATE, new Date());
        values.put(IS_REFRESH, false);
        this.certificateList.put(key, values);
    }

    /**
     * @param key Entry identifier
     * @return HashMap extra data
     */
    public HashMap<String, String> getExtra(String key) {
        // Reading a missing key adds a default entry to the map, and that entry is written out by
        // the next persistData.
        checkIfKeyExists(key);
        return (HashMap<String, String>) this.certificateList.get(key).get(EXTRA);
    }

    /**
     * @param key Entry identifier
     */
    private void checkIfKeyExists(String key) {
        // In a default entry the last update is Date(0), the epoch, so it compares older than any
        // real update time. Every list is null and extra is an empty map.
        if (!this.certificateList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<>();
            values.put(LAST_UPDATE, new Date(0));
            values.put("provinceList", null);
            values.put("certificateList", null);
            values.put("countryList", null);
            values.put("vialList", null);
            values.put("deliveryList", null);
            values.put("campusList", null);
            values.put(EXTRA, new HashMap<String, String>());
            values.put(IS_REFRESH, false);
            this.certificateList.put(key, values);
        }
    }

    /**
     * @param key Entry identifier
     * @return The List of provinces or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<ProvinceVO> getProvinceList(String key) {
        checkIfKeyExists(key);
        List<ProvinceVO> list = (List<ProvinceVO>) this.certificateList.get(key).get("provinceList");
        // Returns the cached list itself, so caller changes alter the cache. The empty fallback is
        // a new list that is never stored, so anything added to it is lost.
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @param key Entry identifier
     * @return The List of certificates or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<CertificateVO> getCertificateList(String key) {
        checkIfKeyExists(key);
        List<CertificateVO> list = (List<CertificateVO>) this.certificateList.get(key).get("certificateList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @param key Entry identifier
     * @return The List of countries or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<CountryVO> getCountryList(String key) {
        checkIfKeyExists(key);
        List<CountryVO> list = (List<CountryVO>) this.certificateList.get(key).get("countryList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @param key Entry identifier
     * @return The List of vials or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<VialVO> getVialList(String key) {
        checkIfKeyExists(key);
        List<VialVO> list = (List<VialVO>) this.certificateList.get(key).get("vialList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @param key Entry identifier
     * @return The List of deliveries or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<DeliveryVO> getDeliveryList(String key) {
        checkIfKeyExists(key);
        List<DeliveryVO> list = (List<DeliveryVO>) this.certificateList.get(key).get("deliveryList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @param key Entry identifier
     * @return The List of campuses or an empty List if not exists
     */
    @SuppressWarnings("unchecked")
    public List<CampusVO> getCampusList(String key) {
        checkIfKeyExists(key);
        List<CampusVO> list = (List<CampusVO>) this.certificateList.get(key).get("campusList");
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @return The Date of the last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.certificateList.get(key).get(LAST_UPDATE);
    }

    /**
     * Sets the last update to now
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.certificateList.get(key).put(LAST_UPDATE, new Date());
    }

    /**
     * @param value Date of the last update
     */
    public void setLastUpdate(String key, Date value) {
        checkIfKeyExists(key);
        this.certificateList.get(key).put(LAST_UPDATE, value);
    }

    /**
     * @param key          Entry identifier
     * @param isForceFeach Refresh flag
     */
    public void setLastRefresh(String key, Boolean isForceFeach) {
        // Does not create the entry. The key must already exist, otherwise this throws
        // NullPointerException.
        this.certificateList.get(key).put(IS_REFRESH, isForceFeach);
    }

    /**
     * @param key Entry identifier
     * @return isForceFeach
     */
    public boolean getLastRefresh(String key) {
        // The stored Boolean is unboxed. A missing key or a stored null flag throws
        // NullPointerException.
        return (boolean) this.certificateList.get(key).get(IS_REFRESH);
    }

}
