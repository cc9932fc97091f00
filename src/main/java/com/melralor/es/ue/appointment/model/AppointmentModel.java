/*
 * Caches appointment lists and appointment category lists in memory, one entry per string key, and
 * each entry is a map holding the list, the time it was stored, two refresh flags and an extra map
 * from the caller. A single instance, created on first request, loads the whole cache from a
 * private app file, and persistData writes it back, so edits are kept across restarts only after
 * persistData runs. Getters return defaults for absent keys or fields: an empty list, an empty
 * map, the epoch date or false. setAppointment prepends to a key's existing list, and removeData
 * drops an entry depending on how long ago it was last updated.
 */
package com.melralor.es.ue.appointment.model;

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

public class AppointmentModel implements Serializable {

    private static final long serialVersionUID = -8905146797889329944L;
    public static final String LIST = "list";
    private static final String LAST_UPDATE = "lastUpdate";
    public static final String EXTRA = "extra";
    private static final String IS_REFRESH = "isRefresh";
    private static final String FORCE_REFRESH = "forceRefresh";
    private static String FILENAME = "appointmentModel.fwd";
    private static String TAG = "AppointmentModel";
    /**
     * Set twice during first creation: loadData points it at the object read from disk, then
     * getInstance replaces it with the instance being built, which by then holds the loaded map;
     * persistData serializes whatever this references.
     */
    private static volatile AppointmentModel sAppointmentModel;

    /**
     * Outer key is the caller's cache key; inner keys are the LIST, LAST_UPDATE, IS_REFRESH,
     * FORCE_REFRESH and EXTRA constants, whose values have mixed types and are read back by
     * casting.
     */
    private HashMap<String, HashMap<String, Object>> appointmentModel = new HashMap<String, HashMap<String, Object>>();


    private AppointmentModel() {
        loadData();
    }

    /**
     * Double-checked locking on the volatile field lets only one thread run the constructor and
     * its file read.
     */
    public static AppointmentModel getInstance() {
        if (sAppointmentModel == null) {
            synchronized (AppointmentModel.class) {
                if (sAppointmentModel == null) {
                    sAppointmentModel = new AppointmentModel();
                }
            }
        }
        return sAppointmentModel;
    }


    /**
     * A missing, empty or unreadable file is only logged and leaves the map empty; the nested
     * finally blocks close the object stream even when readObject throws, before the file stream.
     */
    private void loadData() {

        try {

            // Reading the object from a file
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream objectIn = new ObjectInputStream(fileIn);
                try {
                    // Method for deserialization of object
                    sAppointmentModel = (AppointmentModel) objectIn.readObject();
                } finally {
                    objectIn.close();
                }
            } finally {
                fileIn.close();
            }
            // Only the map is taken from the deserialized object; the object itself is dropped
            // once getInstance reassigns the static field.
            appointmentModel = sAppointmentModel.appointmentModel;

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
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                // Writes the static instance rather than this; the two are the same object once
                // getInstance has returned.
                objectOut.writeObject(sAppointmentModel);
                objectOut.close();

            } catch (IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }


    /**
     * Truncates the file and writes only a stream header, so a later loadData finds no object,
     * gets an IOException and starts empty; the in-memory map is cleared only if opening and
     * writing did not throw.
     */
    public void removeModel() {

        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.reset();
            objectOut.close();
            appointmentModel.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Error trying delete file ");
        }

    }


    /**
     * Replaces any existing entry for the key entirely, stamping the current time and resetting
     * both flags to false.
     */
    public void setAppointmentList(String key, List<Appointment> list, HashMap<String, Object> extraMap) {
        HashMap<String, Object> entryMap = new HashMap<>();

        entryMap.put(LIST, list);
        entryMap.put(LAST_UPDATE, new Date());
        entryMap.put(IS_REFRESH, false);
        entryMap.put(FORCE_REFRESH, false);
        entryMap.put(EXTRA, extraMap);

        appointmentModel.put(key, entryMap);

    }


    /**
     * Inserts at index 0 of the list object already held in the cache, or of a new list for an
     * unknown key. The rest of the entry, EXTRA included, is kept, while the time and both flags
     * are reset. For example, a key holding two appointments ends up with three, the new one
     * first.
     */
    public void setAppointment(String key, Appointment appointment) {

        HashMap<String, Object> entryMap = getEntryMap(key);
        List<Appointment> appointmentList = getAppointmentList(key);

        appointmentList.add(0, appointment);

        entryMap.put(LIST, appointmentList);
        entryMap.put(LAST_UPDATE, new Date());
        entryMap.put(IS_REFRESH, false);
        entryMap.put(FORCE_REFRESH, false);

        appointmentModel.put(key, entryMap);

    }


    public List<Appointment> getAppointmentList(String key) {

        HashMap<String, Object> entryMap = getEntryMap(key);

        if (entryMap.containsKey(LIST)) {
            return (List<Appointment>) entryMap.get(LIST);
        } else {
            return new ArrayList<>();
        }
    }


    public void setCategoryList(String key, List<AppointmentCategory> list, HashMap<String, Object> extraMap) {
        HashMap<String, Object> entryMap = new HashMap<>();

        entryMap.put(LIST, list);
        entryMap.put(LAST_UPDATE, new Date());
        entryMap.put(IS_REFRESH, false);
        entryMap.put(FORCE_REFRESH, false);
        entryMap.put(EXTRA, extraMap);

        appointmentModel.put(key, entryMap);
    }


    /**
     * Replaces the whole entry with one that has no LIST, so a list stored earlier under the key
     * is dropped and the list getters then return a new empty list.
     */
    public void setExtraMap(String key, HashMap<String, Object> extraMap) {

        HashMap<String, Object> entryMap = new HashMap<>();

        entryMap.put(LAST_UPDATE, new Date());
        entryMap.put(IS_REFRESH, false);
        entryMap.put(FORCE_REFRESH, false);
        entryMap.put(EXTRA, extraMap);

        appointmentModel.put(key, entryMap);
    }



    /**
     * Shares the LIST slot with appointments and the cast is unchecked, so the element type is
     * whatever the setter last used for this key stored.
     */
    public List<AppointmentCategory> getCategoryList(String key) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        if (entryMap.containsKey(LIST)) {
            return (List<AppointmentCategory>) entryMap.get(LIST);
        } else {
            return new ArrayList<AppointmentCategory>();
        }
    }


    public HashMap<String, Object> getExtraMap(String key) {

        HashMap<String, Object> entryMap = getEntryMap(key);

        if (entryMap.containsKey(EXTRA)) {
            return (HashMap<String, Object>) entryMap.get(EXTRA);
        }

        return new HashMap<>();
    }


    public void removeEntryMap(String key) {
        appointmentModel.remove(key);
    }


    /**
     * For an unknown key this returns a new map that is not in the cache, so reads get defaults
     * and setters must put it back to store anything.
     */
    private HashMap<String, Object> getEntryMap(String key) {
        HashMap<String, Object> temp = new HashMap<>();

        if (appointmentModel.containsKey(key)) {
            temp = appointmentModel.get(key);
        }

        return temp;
    }


    public Date getLastUpdate(String key) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        if (entryMap.containsKey(LAST_UPDATE)) {
            return (Date) entryMap.get(LAST_UPDATE);
        } else {
            // The epoch, so any age check treats a missing entry as very old.
            return new Date(0);
        }
    }


    /**
     * On an unknown key this creates an entry holding only LAST_UPDATE, so the list getters still
     * return an empty list for it.
     */
    public void setLastUpdate(String key, Date date) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        entryMap.put(LAST_UPDATE, date);
        appointmentModel.put(key, entryMap);
    }


    public boolean isRefresh(String key) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        if (entryMap.containsKey(IS_REFRESH)) {
            // Unboxes the stored Boolean; a null passed to setIsRefresh would make this throw
            // NullPointerException.
            return (boolean) entryMap.get(IS_REFRESH);
        } else {
            return false;
        }
    }


    public void setIsRefresh(String key, Boolean isRefresh) {

        HashMap<String, Object> entryMap = getEntryMap(key);

        entryMap.put(IS_REFRESH, isRefresh);
        appointmentModel.put(key, entryMap);
    }


    public boolean forceRefresh(String key) {

        HashMap<String, Object> entryMap = getEntryMap(key);

        if (entryMap.containsKey(FORCE_REFRESH)) {
            return (boolean) entryMap.get(FORCE_REFRESH);
        } else {
            return false;
        }
    }


    public void setForceRefresh(String key, Boolean forceRefresh) {

        HashMap<String, Object> entryMap = getEntryMap(key);

        entryMap.put(FORCE_REFRESH, forceRefresh);
        appointmentModel.put(key, entryMap);
    }


    /**
     * Removes the entry when the time since its last update, counted in milliseconds, is greater
     * than Constants.DEFAULT_SECONDS_TO_REFRESH_LIST. A key with no entry reads as updated at the
     * epoch, so it passes the check and the removal does nothing.
     */
    public void removeData(String key) {

        Date lastUpdate = getLastUpdate(key);
        Date currentDate = new Date();
        long differntInMillis = currentDate.getTime() - lastUpdate.getTime();

        if (differntInMillis > Constants.DEFAULT_SECONDS_TO_REFRESH_LIST) {
            removeEntryMap(key);
        }
    }

}
