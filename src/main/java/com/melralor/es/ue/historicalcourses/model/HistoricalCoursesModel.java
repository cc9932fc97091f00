/*
 * Keeps a process-wide cache of course data, keyed by a locale string, and saves it to a private
 * app file with Java serialization. Each locale maps to a small map that holds a payload under
 * "list" or "info", the time it was stored under "lastUpdate" and an "isRefresh" flag. The single
 * instance reads the file when it is first built. Callers must call persistData to write changes
 * back, and removeModel empties both the file and the copy in memory. Constants.CONTEXT must be
 * set before the first getInstance call.
 */
package com.melralor.es.ue.historicalcourses.model;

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

public class HistoricalCoursesModel implements Serializable{


    private static final long serialVersionUID = -4047221825571088072L;
    /**
     * The outer key is the locale, and the inner maps are built by the setters or by
     * checkIfKeyExists, so every entry has "lastUpdate" and "isRefresh" keys.
     */
    private HashMap<String, HashMap<String, Object>> historicalCoursesList = new HashMap<>();
    /**
     * volatile so that the double-checked test in getInstance sees a fully built instance from
     * other threads.
     */
    private static volatile HistoricalCoursesModel sHistoricalCoursesModel;
    private static String FILENAME = "HistoricalCoursesModel.fwd";
    private static String TAG = "HistoricalCoursesModel";

    /**
     * Private, so instances come only from getInstance, and building one reads the saved file at
     * once.
     */
    private HistoricalCoursesModel(){loadData();}
    /**
     * Method to obtain the instance of the model.
     * @return HistoricalCoursesModel
     * */
    public static HistoricalCoursesModel getInstance() {
        // The first test skips the lock once the instance exists; the second test, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sHistoricalCoursesModel == null) {
            synchronized (HistoricalCoursesModel.class) {
                if (sHistoricalCoursesModel == null) {
                    sHistoricalCoursesModel = new HistoricalCoursesModel();
                }
            }
        }
        return sHistoricalCoursesModel;
    }

    /**
     * Method to Read de information in the file and charge in the object
     * */
    private void  loadData() {
        FileInputStream fis = null;
        // If the file is missing or unreadable, the catch blocks only log, and the map stays as
        // the empty one set where it is declared.
        try {
            ObjectInputStream ois;
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            // The stored copy is read into a local. Only its map is kept, and
            // getInstance then sets the field to this instance.
            HistoricalCoursesModel stored = (HistoricalCoursesModel) ois.readObject();
            ois.close();
            fis.close();
            this.historicalCoursesList = stored.historicalCoursesList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch(ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            // This close matters when reading fails part way and leaves the stream open.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }

    /**
     * Method to Serialize the object and Store in the file
     * */
    public void persistData() {
        FileOutputStream fos;
        try {
            ObjectOutputStream os;
            // MODE_PRIVATE replaces any earlier content, so each call writes the whole model
            // afresh.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Constants.CONTEXT.MODE_PRIVATE);
            try {
                os = new ObjectOutputStream(fos);
                // Writes the singleton field, so the whole locale map is saved as one object.
                os.writeObject(sHistoricalCoursesModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch(FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }
    public void removeModel(){
        FileOutputStream fos;
        try {
            // The file is truncated and only a stream header is written, so the next loadData
            // reaches the end of the data, logs it and starts with an empty map.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Constants.CONTEXT.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            out.close();
            // If any earlier step throws, this clear is skipped.
            this.historicalCoursesList.clear();
        } catch(Exception ex){
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole entry for the locale, so it also drops any activity list or credits info
     * stored under the same key; isRefresh goes back to false and lastUpdate is set to now.
     */
    public void setHistoricalCoursesList(String locale, List<HistoricalCourse> list) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("list",list);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        historicalCoursesList.put(locale,map);
    }

    public List<HistoricalCourse> getHistoricalCoursesList(String locale) {

        // Ensures an entry exists so the lookup below never gets null; a locale not seen before
        // gets an empty default entry.
        checkIfKeyExists(locale);
        List<HistoricalCourse> list = (List<HistoricalCourse>)historicalCoursesList.get(locale).get("list");
        // An entry made by setCreditsInformation has no "list" key, so this branch returns a fresh
        // empty list that is not stored.
        if(list != null){
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public void setActivityList(String locale, List<Activity> list) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("list",list);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        historicalCoursesList.put(locale,map);
    }

    public List<Activity> getActivityList(String locale) {

        checkIfKeyExists(locale);
        // The cast is unchecked, so whatever a setter last stored under "list" for this locale is
        // returned.
        List<Activity> list = (List<Activity>)historicalCoursesList.get(locale).get("list");
        if(list != null){
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public void setCreditsInformation(String locale, HashMap<String, HashMap<String, String>> info) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("info",info);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        historicalCoursesList.put(locale,map);
    }

    public HashMap<String, HashMap<String, String>> getCreditsInfo(String locale) {

        // Unlike the other getters, this one creates no entry: an unknown locale gives an empty
        // map, while an entry with no "info" key gives null.
        HashMap<String, HashMap<String, String>> map = new HashMap<>();
        if (historicalCoursesList != null && historicalCoursesList.containsKey(locale)){
            map = (HashMap<String, HashMap<String, String>>) historicalCoursesList.get(locale).get("info");
        }
        return map;
    }

    public Date getLastUpdate(String locale) {
        // A new locale's default entry has Date(0), the epoch, so it compares as older than any
        // real update time.
        checkIfKeyExists(locale);
        return (Date) historicalCoursesList.get(locale).get("lastUpdate");
    }

    public void setIsRefresh(String locale, Boolean refresh) {
        // Expects an entry for the locale to exist already; unlike the getters, it does not create
        // one.
        historicalCoursesList.get(locale).put("isRefresh", refresh);
    }

    public boolean getIsRefresh(String locale) {
        checkIfKeyExists(locale);
        return (Boolean) historicalCoursesList.get(locale).get("isRefresh");
    }

    private void checkIfKeyExists(String locale){
        if (!historicalCoursesList.containsKey(locale)){
            HashMap<String, Object> info = new HashMap<>();
            // The default entry has no "info" key, an empty list, lastUpdate at time zero and
            // isRefresh false.
            info.put("lastUpdate",new Date(0));
            info.put("list", new ArrayList<>());
            info.put("isRefresh", false);
            historicalCoursesList.put(locale,info);
        }
    }
}
