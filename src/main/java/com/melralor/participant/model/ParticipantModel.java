/*
 * Keeps participant lists in memory per key, each held in a map with the list, the time of its
 * last update and a refresh flag, and saves the whole object to a private app file through Java
 * serialization. getInstance builds one shared instance lazily, its constructor reads the saved
 * file back, and persistData writes the shared instance out. The list and last-update getters
 * first add a default entry for an unknown key. Constants.CONTEXT must be set before first use.
 */
package com.melralor.participant.model;

import android.content.Context;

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

public class ParticipantModel implements Serializable {
    private static String FILENAME = "ParticipantList.fwd";
    
    private static final long serialVersionUID = -6537372145602247960L;
    
    /**
     * Volatile so that, with the locked second check, other threads see a fully built instance.
     */
    private static volatile ParticipantModel sParticipantListModel;
    
    private HashMap<String, HashMap<String, Object>> participantList;
    
    /**
     * Constructor
     */
    private ParticipantModel() {
        loadData();
    }
    
    public static ParticipantModel getInstance() {
        // if instance is null, initialize
        if (sParticipantListModel == null) {
            synchronized (ParticipantModel.class) {
                // Checked again under the lock so two threads that both passed the first check
                // build only one instance.
                if (sParticipantListModel == null) {
                    sParticipantListModel = new ParticipantModel();
                }
            }
        }
        
        return sParticipantListModel;
    }
    
    /**
     * load data from the file
     */
    @SuppressWarnings("resource")
    private void loadData() {
        // Starts empty so the model still works when the file is missing or unreadable; the
        // exception is only printed.
        participantList = new HashMap<>();
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            
            // The read object briefly becomes the shared instance; its map is then adopted here,
            // so the instance getInstance stores afterwards holds the saved data.
            sParticipantListModel = (ParticipantModel) ois.readObject();
            ois.close();
            fis.close();
            participantList = sParticipantListModel.participantList;
        } catch (IOException | ClassNotFoundException e) {
            // fail to load the data
            e.printStackTrace();
        }
    }
    
    /**
     * persist the data over the file
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try (FileOutputStream stream = fos;
                 ObjectOutputStream oos = new ObjectOutputStream(stream)) {
                // Writes the shared instance, whose map is the same one this instance uses after
                // loading.
                oos.writeObject(sParticipantListModel);
                oos.close();
            } catch (IOException e) {
                // fail to persist data
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // if file is not found
            e.printStackTrace();
        }
    }
    
    /**
     * Remove this model from the memory and its data
     */
    public void removeModel() {
        // MODE_PRIVATE replaces the file, leaving only a stream header, so the next load reads no
        // object and starts empty.
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.reset();
            
            participantList.clear();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Replaces any existing entry for the key, so the refresh flag resets to false and the last
     * update becomes now.
     */
    public void setParticipantList(String key, List<ParticipantVO> participantVO) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("list", participantVO);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);
        participantList.put(key, hashMap);
    }

    @SuppressWarnings("unchecked")
    public List<ParticipantVO> getParticipantList(String key) {
        checkIfKeyExists(key);
        // Null only if null was stored; the empty list returned then is not kept in the map.
        List<ParticipantVO> voList = (List<ParticipantVO>) (Object) participantList.get(key).get("list");
        if (voList != null) {
            return voList;
        } else {
            return new ArrayList<>();
        }
    }
    
    /**
     * get the last update
     * @param key
     * @return
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) participantList.get(key).get("lastUpdate");
    }
    
    /**
     * Update the last update
     * @param key
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        participantList.get(key).put("lastUpdate", new Date());
    }
    
    /**
     * Unlike the other accessors, the key must already have an entry.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        participantList.get(key).put("isRefresh", isRefresh);
    }
    
    public boolean getIsRefresh(String key) {
        return (Boolean) participantList.get(key).get("isRefresh");
    }
    
    /**
     * check if the key exists on the model
     * @param key
     */
    private void checkIfKeyExists(String key) {
        if (!participantList.containsKey(key)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // Epoch time marks the entry as never updated.
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put("list", new ArrayList<ParticipantVO>());
            hashMap.put("isRefresh", false);
            participantList.put(key, hashMap);
        }
    }
}
