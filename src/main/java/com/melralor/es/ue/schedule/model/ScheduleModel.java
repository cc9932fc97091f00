/*
 * Keeps schedule data per key in a map of maps and saves it as one serialized object in
 * app-private storage. getInstance builds the single instance, and its constructor reads the saved
 * object back. Setters replace whole entries, persistData writes the singleton to the file, and
 * removeModel empties both the file and the map. Getters first create a default entry for an
 * unknown key, so they return empty lists rather than failing. getScheduleGroupedList turns a flat
 * list into one with header rows, using the getter names from ScheduleConstants through
 * reflection.
 */
package com.melralor.es.ue.schedule.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.es.ue.schedule.ScheduleConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleModel implements Serializable {

    /**
     * The fixed UID lets a file written by an earlier build still deserialize while the field
     * layout stays compatible; only scheduleList is written, because static fields are not
     * serialized.
     */
    private static final long serialVersionUID = 9145238612123206465L;
    private static String FILENAME = "ScheduleModel.fwd";
    private static ScheduleModel sScheduleModel;

    private static String TAG = "ScheduleModel";

    /**
     * The outer key is the caller's key; the inner keys are "scheduleList", "scheduleGrid",
     * "dayList", "moduleList", "moreData", "lastUpdate" and "isRefresh", and the getters cast each
     * value back to its type.
     */
    private HashMap<String, HashMap<String, Object>> scheduleList = new HashMap<>();

    private ScheduleModel() {
        loadData();
    }

    public static ScheduleModel getInstance() {

        if (sScheduleModel == null) {
            synchronized (ScheduleModel.class) {
                // The constructor's loadData sets sScheduleModel to the deserialized copy, but
                // this assignment then replaces it with the new instance, which has already taken
                // the loaded map.
                sScheduleModel = new ScheduleModel();
            }
        }
        return sScheduleModel;
    }


    /**
     * Reads the file through Constants.CONTEXT, so that context must be set before the first
     * getInstance call; on a missing file, a read error or an unknown class the error is only
     * logged and scheduleList stays the empty initial map.
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fis);
            sScheduleModel = (ScheduleModel) in.readObject();
            in.close();
            fis.close();
            // Takes the loaded object's map reference, so the loaded copy and this instance share
            // one map.
            scheduleList = sScheduleModel.scheduleList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Error while deserializing");
            cnfe.printStackTrace();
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
     * Writes sScheduleModel, and MODE_PRIVATE overwrites rather than appends; write failures are
     * only logged, so callers get no signal.
     */
    public void persistData() {
        try {

            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(sScheduleModel);
                oos.close();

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
     * Truncates the file and writes only a stream header with no object, then clears the map; the
     * next loadData fails in readObject, logs it and starts empty.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.reset();
            oos.close();
            scheduleList.clear();

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the key's whole inner map, so any grid, day, module or extra data stored earlier
     * under this key is dropped; lastUpdate becomes now and isRefresh false.
     */
    public void setScheduleList(String key, List<ScheduleVO> items) {
        HashMap<String, Object> aux = new HashMap<>();
        if (items == null) {
            aux.put("scheduleList", null);
        } else {
            aux.put("scheduleList", items);
        }
        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        scheduleList.put(key, aux);
    }

    /**
     * Also replaces the whole entry; "scheduleList" is absent afterwards, so getSizeList returns 0
     * and getScheduleList returns an empty list.
     */
    public void setScheduleGrid(String key, List<ScheduleVO> items,
                                List<DayVO> dayList, List<ModuleVO> moduleList, HashMap<String, String> moreData) {
        HashMap<String, Object> aux = new HashMap<>();
        aux.put("scheduleGrid", items);
        aux.put("dayList", dayList);
        aux.put("moduleList", moduleList);
        aux.put("lastUpdate", new Date());
        aux.put("isRefresh", false);
        aux.put("moreData", moreData);
        scheduleList.put(key, aux);
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getMoreData(String key) {
        checkIfKeyExists(key);
        // Returns null when the entry came from setScheduleList, which stores no "moreData"; only
        // a default entry from checkIfKeyExists holds an empty map.
        return (HashMap<String, String>) scheduleList.get(key).get("moreData");
    }

    /**
     * Counts only the "scheduleList" value, not the grid; an unknown key gives 0.
     */
    public int getSizeList(String key) {
        checkIfKeyExists(key);
        @SuppressWarnings("unchecked")
        List<ScheduleVO> result = (List<ScheduleVO>) scheduleList.get(key).get("scheduleList");
        if (result != null) {
            return result.size();
        } else {
            return 0;
        }
    }

    public List<ScheduleVO> getScheduleGrid(String key) {
        checkIfKeyExists(key);
        @SuppressWarnings("unchecked")
        List<ScheduleVO> result = (List<ScheduleVO>) scheduleList.get(key).get("scheduleGrid");
        if (result != null) {
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public List<DayVO> getDayList(String key) {
        checkIfKeyExists(key);
        @SuppressWarnings("unchecked")
        List<DayVO> result = (List<DayVO>) scheduleList.get(key).get("dayList");
        if (result != null) {
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public List<ModuleVO> getModuleList(String key) {
        checkIfKeyExists(key);
        @SuppressWarnings("unchecked")
        List<ModuleVO> result = (List<ModuleVO>) scheduleList.get(key).get("moduleList");
        if (result != null) {
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public List<ScheduleVO> getScheduleList(String key) {
        checkIfKeyExists(key);
        @SuppressWarnings("unchecked")
        List<ScheduleVO> result = (List<ScheduleVO>) scheduleList.get(key).get("scheduleList");
        if (result != null) {
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Invokes the public no-argument method of that name and casts the result to String; a
     * missing, inaccessible or throwing method gives null after the stack trace is printed.
     */
    private String getMethodResult(ScheduleVO vo, String methodName) {
        String result = null;
        try {
            Method method = vo.getClass().getMethod(methodName);

            try {
                result = (String) method.invoke(vo);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null list means the stored "scheduleList" for key is used. Example with two levels and
     * items (Mon,A), (Mon,B), (Tue,A): the output is L0 and L1 headers, item1, an L1 header,
     * item2, L0 and L1 headers, item3.
     */
    public List<ScheduleVO> getScheduleGroupedList(String key, List<ScheduleVO> list) {
        List<ScheduleVO> resultList = new ArrayList<>();
        String valueTmp;
        if (list == null) {
            list = getScheduleList(key);
        }
        if (list.size() == 0 || list.isEmpty()) {
            return new ArrayList<>();
        }

        // Current value for each grouping level
        List<String> dataList = new ArrayList<>();
        ScheduleVO vo_new;
        // level matches the index in METHOD_TO_GROUP, so each header row carries the depth it
        // groups at.
        int level = 0;
        for (String methodName : ScheduleConstants.METHOD_TO_GROUP) {
            valueTmp = getMethodResult(list.get(0), methodName);
            dataList.add(valueTmp);
            vo_new = new ScheduleVO();
            vo_new.setLevel(level);
            vo_new.setDay(valueTmp);
            resultList.add(vo_new);

            level++;
        }

        // Set the other titles
        for (ScheduleVO vo : list) {
            for (int j = 0; j < ScheduleConstants.METHOD_TO_GROUP.length; j++) {
                valueTmp = getMethodResult(vo, ScheduleConstants.METHOD_TO_GROUP[j]);

                // A change at level j invalidates every deeper level, so headers for j and each
                // deeper level are added and their current values reset from vo; later j for this
                // item then compare equal and add nothing.
                if (!dataList.get(j).equals(valueTmp)) {
                    for (int i = j; i < ScheduleConstants.METHOD_TO_GROUP.length; i++) {
                        vo_new = new ScheduleVO();
                        vo_new.setLevel(i);
                        vo_new.setDay(valueTmp);
                        resultList.add(vo_new);
                        dataList.set(i, getMethodResult(vo, ScheduleConstants.METHOD_TO_GROUP[i]));
                    }
                }
            }
            // The item always comes after any headers added for it.
            resultList.add(vo);
        }

        return resultList;

    }

    /**
     * For a key never set, this is the epoch Date(0) from the default entry.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) scheduleList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        scheduleList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String key, Date date) {
        checkIfKeyExists(key);
        scheduleList.get(key).put("lastUpdate", date);
    }

    /**
     * Default entry so getters never read a missing inner map: the epoch as lastUpdate, null lists
     * (read back as empty lists) and an empty moreData map.
     */
    private void checkIfKeyExists(String key) {
        if (!scheduleList.containsKey(key)) {
            HashMap<String, Object> aux = new HashMap<>();
            aux.put("lastUpdate", new Date(0));
            aux.put("scheduleList", null);
            aux.put("scheduleGrid", null);
            aux.put("dayList", null);
            aux.put("moduleList", null);
            aux.put("isRefresh", false);
            aux.put("moreData", new HashMap<>());
            scheduleList.put(key, aux);
        }
    }

    /**
     * Does not call checkIfKeyExists, so the key must already have an entry, otherwise this throws
     * NullPointerException.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        scheduleList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Same precondition; the stored Boolean is unboxed, so a null stored through setLastRefresh
     * throws NullPointerException.
     */
    public boolean getLastRefresh(String key) {
        return (Boolean) scheduleList.get(key).get("isRefresh");
    }

}
