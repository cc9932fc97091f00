/*
 * Caches lists of timeslot days or timeslots in memory, one entry per string key, and each entry
 * is a map holding the list, the time it was stored, two refresh flags and an extra map from the
 * caller. A single instance, created on first request, loads the whole cache from a private app
 * file. persistData writes it back, so changes made through the setters survive a restart only if
 * persistData is called afterwards. Getters fall back to defaults when the key or field is absent:
 * an empty list, an empty map, the epoch date or false. Single-field setters create the entry when
 * it is missing.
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

public class AppointmentCalendarModel implements Serializable {

    private static final long serialVersionUID = -8905146797889329944L;
    public static final String LIST = "list";
    private static final String LAST_UPDATE = "lastUpdate";
    public static final String EXTRA = "extra";
    private static final String IS_REFRESH = "isRefresh";
    private static final String FORCE_REFRESH = "forceRefresh";
    private static String FILENAME = "appointmentCalendarModel.fwd";
    private static String TAG = "AppointmentCalendarModel";
    /**
     * Set twice during first creation: loadData points it at the object read from disk, then
     * getInstance replaces it with the instance being built, which by then holds the loaded map;
     * persistData serializes whatever this references.
     */
    private static volatile AppointmentCalendarModel sCalendarModel;

    /**
     * Outer key is the caller's cache key; inner keys are the LIST, LAST_UPDATE, IS_REFRESH,
     * FORCE_REFRESH and EXTRA constants, whose values have mixed types and are read back by
     * casting.
     */
    private HashMap<String, HashMap<String, Object>> calendarModel = new HashMap<String, HashMap<String, Object>>();


    private AppointmentCalendarModel() {
        loadData();
    }

    /**
     * Double-checked locking on the volatile field lets only one thread run the constructor and
     * its file read.
     */
    public static AppointmentCalendarModel getInstance() {
        if (sCalendarModel == null) {
            synchronized (AppointmentCalendarModel.class) {
                if (sCalendarModel == null) {
                    sCalendarModel = new AppointmentCalendarModel();
                }
            }
        }
        return sCalendarModel;
    }


    /**
     * A missing, empty or unreadable file is only logged and leaves the map empty, so the first
     * run starts with no entries.
     */
    private void loadData() {

        try {

            // Reading the object from a file
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream objectIn = new ObjectInputStream(fileIn);

                // Method for deserialization of object
                sCalendarModel = (AppointmentCalendarModel) objectIn.readObject();

                objectIn.close();
            } finally {
                fileIn.close();
            }
            // Only the map is taken from the deserialized object; the object itself is dropped
            // once getInstance reassigns the static field.
            calendarModel = sCalendarModel.calendarModel;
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
                objectOut.writeObject(sCalendarModel);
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
     * writing the file did not throw.
     */
    public void removeModel() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.reset();
            objectOut.close();
            calendarModel.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Error trying delete file ");
        }

    }


    /**
     * Replaces any existing entry for the key entirely, stamping the current time and resetting
     * both flags to false.
     */
    public void setTimeslotDayList(String key, List<TimeslotDay> list, HashMap<String, Object> extraMap) {
        HashMap<String, Object> entryMap = new HashMap<>();

        entryMap.put(LIST, list);
        entryMap.put(LAST_UPDATE, new Date());
        entryMap.put(IS_REFRESH, false);
        entryMap.put(FORCE_REFRESH, false);
        entryMap.put(EXTRA, extraMap);
        calendarModel.put(key, entryMap);
    }


    public List<TimeslotDay> getDayList(String key) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        if (entryMap.containsKey(LIST)) {
            return (List<TimeslotDay>) entryMap.get(LIST);
        } else {
            return new ArrayList<>();
        }
    }


    public void setTimeslotList(String key, List<Timeslot> list, HashMap<String, Object> extraMap) {
        HashMap<String, Object> entryMap = new HashMap<>();
        entryMap.put(LIST, list);
        entryMap.put(LAST_UPDATE, new Date());
        entryMap.put(IS_REFRESH, false);
        entryMap.put(FORCE_REFRESH, false);
        entryMap.put(EXTRA, extraMap);
        calendarModel.put(key, entryMap);
    }


    public List<Timeslot> getTimeslotList(String key) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        if (entryMap.containsKey(LIST)) {
            return (List<Timeslot>) entryMap.get(LIST);
        } else {
            return new ArrayList<Timeslot>();
        }
    }


    /**
     * Reads an int number of seconds from the extra map under property and turns it into
     * milliseconds, e.g. 30 becomes 30000; the stored value must be an Integer for the cast, and
     * an absent property falls back to the constant.
     */
    public long getMillisecondsToRefresh(String key, String property) {

        HashMap<String, Object> extraMap = getExtraMap(key);
        long secondsToRefresh = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;

        if (extraMap.containsKey(property)) {
            secondsToRefresh = ((int) extraMap.get(property)) * 1000;
        }

        return secondsToRefresh;
    }


    public HashMap<String, Object> getExtraMap(String key) {

        HashMap<String, Object> entryMap = getEntryMap(key);

        if (entryMap.containsKey(EXTRA)) {
            return (HashMap<String, Object>) entryMap.get(EXTRA);
        }

        return new HashMap<>();
    }


    public void removeEntryMap(String key) {
        calendarModel.remove(key);
    }


    /**
     * For an unknown key this returns a new map that is not in the cache, so reads get defaults
     * and setters must put it back to store anything.
     */
    private HashMap<String, Object> getEntryMap(String key) {
        HashMap<String, Object> temp = new HashMap<>();

        if (calendarModel.containsKey(key)) {
            temp = calendarModel.get(key);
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
     * On an unknown key this creates an entry holding only LAST_UPDATE, so getDayList still
     * returns an empty list for it.
     */
    public void setLastUpdate(String key, Date date) {
        HashMap<String, Object> entryMap = getEntryMap(key);
        entryMap.put(LAST_UPDATE, date);
        calendarModel.put(key, entryMap);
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
        calendarModel.put(key, entryMap);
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
        calendarModel.put(key, entryMap);
    }
}
