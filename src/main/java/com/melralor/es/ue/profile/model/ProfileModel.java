/*
 * Keeps, for each user key, a map of profile values and lookup lists in one process-wide instance
 * that is saved to a private file with Java serialization. The first getInstance call builds the
 * instance, and its constructor reads the saved object and takes over its profileList. persistData
 * writes the shared instance back, and removeModel empties both the file and the map. Each inner
 * map uses the keys "profile", "lastUpdate" and "isRefresh", plus "provinceList", "countryList"
 * and "vialList" when written by setDataList. Single-value getters first insert a default entry
 * for an unknown user, while list getters return an empty list instead.
 */
package com.melralor.es.ue.profile.model;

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
 * Stores profile data per user and persists it to a private file.
 * 
 */
public class ProfileModel implements Serializable {

    private static String TAG = "ProfileModel";

    /**
     * Name of the file in the app's private storage that loadData reads and persistData
     * overwrites.
     */
    private static String FILENAME = "ProfileModel.fwd";
    /**
     * Fixed so that a file written earlier still deserializes as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 5637846962633230043L;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ProfileModel sProfileModel;
    /**
     * The only instance field, so it is all the saved file holds. A missing or unreadable file
     * leaves it empty.
     */
    private HashMap<String, HashMap<String, Object>> profileList = new HashMap<String, HashMap<String, Object>>();

    private ProfileModel() {
		// Needs Constants.CONTEXT to already hold a Context, since the file is opened through it.
		loadData();
    }

    public static ProfileModel getInstance() {
        if (sProfileModel == null) {
            synchronized (ProfileModel.class) {
                if (sProfileModel == null) {
                    sProfileModel = new ProfileModel();
                }
            }
        }
        return sProfileModel;
    }

    /**
     * A missing file surfaces as FileNotFoundException, which is an IOException, so the first run
     * only logs and keeps the empty map.
     */
    private void loadData() {
        try {
            FileInputStream fi = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream oi = new ObjectInputStream(fi);
                // Briefly points the static field at the deserialized copy. getInstance replaces
                // it with the new instance once the constructor returns.
                sProfileModel = (ProfileModel) oi.readObject();
                oi.close();
            } finally {
                fi.close();
            }
            // Copies the loaded map into the instance under construction.
            profileList = ((ProfileModel)sProfileModel).profileList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

	public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes the shared instance rather than this. Closing the object stream also
                // closes the file stream, so fos is closed separately only on a write failure.
                oos.writeObject(sProfileModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening in MODE_PRIVATE truncates the file and discards the saved data. The map is cleared
     * only after the stream closes without error, and any exception is merely logged.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.reset();
            } finally {
                fos.close();
            }
            profileList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }
    
	/**
	 * Replaces the whole entry for this user, so lists stored by setDataList under the same key
	 * are dropped, and setDataList likewise drops the profile.
	 */
	public void setProfile(String userdata, ProfileVO profile){
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("profile", profile);
		user.put("lastUpdate", new Date());
		user.put("isRefresh", false);
		profileList.put(userdata, user);
	}

	public void setDataList(String userdata, List<HashMap<String, String>> provinceList, List<HashMap<String, String>> countryList, List<HashMap<String, String>> vialList){
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("provinceList", provinceList);
		user.put("countryList", countryList);
		user.put("vialList", vialList);
		user.put("lastUpdate", new Date());
		user.put("isRefresh", false);
		profileList.put(userdata, user);
	}
	
	public List<HashMap<String, String>> getCountryList(String userdata) {
		return getItemLit(userdata, "countryList");
	}

	public List<HashMap<String, String>> getProvinceList(String userdata) {
		return getItemLit(userdata, "provinceList");
	}

	public List<HashMap<String, String>> getVialList(String userdata) {
		return getItemLit(userdata, "vialList");
	}

	/**
	 * A linear scan that returns the name of the first entry whose "id" equals id, or null when
	 * none matches. Every entry must carry an "id" value.
	 */
	public String getCountryName(String userdata, String id) {
		String countryName = null;
		for (HashMap<String, String> country: getCountryList(userdata)){
			if (country.get("id").equals(id)) {
				countryName = country.get("name");
				break;
			}
		}

		return countryName;
	}

	/**
	 * Same lookup as getCountryName, run over the province list.
	 */
	public String getProvinceName(String userdata, String id){
		String provinceName = null;
		for (HashMap<String, String> province: getProvinceList(userdata))
			if (province.get("id").equals(id)) {
				provinceName = province.get("name");
				break;
			}

		return provinceName;
	}

	/**
	 * Returns the stored list itself, not a copy. An unknown user or a missing item yields a new
	 * empty list.
	 */
	private List<HashMap<String, String>> getItemLit(String userdata, String itemName){
		List<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		if (profileList != null && profileList.containsKey(userdata)) {
			HashMap<String, Object> profile = profileList.get(userdata);
			if (profile != null && profile.containsKey(itemName))
				userList = (List<HashMap<String, String>>) profile.get(itemName);
		}
		return userList;
	}

	/**
	 * An unknown user gets a default entry, so this returns null rather than throwing.
	 */
	public ProfileVO getProfile(String userdata) {
		checkIfKeyExists(userdata);
		return (ProfileVO) profileList.get(userdata).get("profile");
	}
	
	/**
	 * For a user never updated this is Date(0), the epoch, so it compares earlier than any real
	 * update time.
	 */
	public Date getLastUpdate(String userdata) {
		checkIfKeyExists(userdata);
		return (Date) profileList.get(userdata).get("lastUpdate");
	}
	
	public void setLastUpdate(String userdata) {
		checkIfKeyExists(userdata);
		profileList.get(userdata).put("lastUpdate", new Date());
	}

	/**
	 * Unlike the other accessors it does not create a default entry, so the user must already have
	 * one.
	 */
	public void setLastRefresh(String userdata, Boolean refresh) {
		profileList.get(userdata).put("isRefresh", refresh);
	}

	public boolean getLastRefresh(String userdata) {
		checkIfKeyExists(userdata);
		return (Boolean) profileList.get(userdata).get("isRefresh");
	}

	/**
	 * The default entry holds the epoch as update time, no profile and a refresh flag of false. An
	 * existing entry is left untouched.
	 */
	private void checkIfKeyExists(String userdata) {
		if (!profileList.containsKey(userdata)) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("lastUpdate", new Date(0));
			user.put("profile", null);
			user.put("isRefresh", false);
			profileList.put(userdata, user);
		}
	}

}
