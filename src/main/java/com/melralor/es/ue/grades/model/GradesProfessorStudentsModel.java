package com.melralor.es.ue.grades.model;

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
 * Caches student lists per transaction key and writes this whole object to an app-private file
 * with Java serialization, so a change to its fields must keep older saved files readable.
 */
public class GradesProfessorStudentsModel implements Serializable {

    /**
     * Serial id for serialization
     */
    private static final long serialVersionUID = -6799247319639138738L;

    /**
     * File name of the persistence file
     */
    private static final String FILENAME = "GradesProfessorStudentsModel.fwd";

    /**
     * Tag used to log exceptions and messages
     */
    private static String TAG = GradesProfessorStudentsModel.class.getSimpleName();

    /**
     * Singleton
     */
    private static GradesProfessorStudentsModel sStudentsModel;

    /**
     * Function that returns a singleton class for GradesProfessorStudentsModel
     * @return sStudentsModel
     */
    public static GradesProfessorStudentsModel getInstance() {
        // Created on the first call, and the constructor reads the persisted file, so the first
        // call does disk I/O.
        if (sStudentsModel == null) {
            synchronized (GradesProfessorStudentsModel.class) {
                if (sStudentsModel == null) {
                    sStudentsModel = new GradesProfessorStudentsModel();
                }
            }
        }
        return sStudentsModel;
    }

    /**
     * Contains the information with all the transactions done
     * Each transaction contains: a list of StudentsVO, the last update done by the user
     * and a flag used to determine if information should be refreshed or not
     * True: information was already refreshed
     * False: information waits until refresh to get new information
     */
    private HashMap<String, HashMap<String, Object>> studentsList;

    /**
     * Empty Constructor
     */
    private GradesProfessorStudentsModel() {
        // The map is created before loading, so the instance still works with no entries when the
        // file is missing or cannot be read.
        studentsList = new HashMap<>();
        loadData();
    }

    /**
     * Function that loads the persisted data
     * If there's any error, it will be logged
     */
    private void loadData() {
        try {
            // Constants.CONTEXT must be set before the first getInstance() call. A missing file
            // raises FileNotFoundException, which is an IOException, so a first run only logs and
            // keeps the empty map.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                sStudentsModel = (GradesProfessorStudentsModel) is.readObject();
                is.close();
            } finally {
                fis.close();
            }
            this.studentsList = sStudentsModel.studentsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Function that persists the model
     * If there's any error, it will be logged
     */
    public void persistData(){
        try {
            // MODE_PRIVATE replaces the previous file contents, and the file then holds the whole
            // map for every key.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sStudentsModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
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
     * Function that removes the persisted model
     */
    public void removeModel() {
        try {
            // Opening the file for output truncates what was saved before. The in-memory map is
            // cleared only if opening succeeds.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            fos.close();
            studentsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Function to set the values for a specific transaction (key)
     * @param key Transaction key
     * @param studentsList List of StudentsVO
     */
    public void setStudentsList(final String key, final List<StudentsVO> studentsList) {
        // Storing a list stamps lastUpdate with the current time and resets isRefresh to false for
        // that key.
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("list", studentsList);
        temp.put("lastUpdate", new Date());
        temp.put("isRefresh", false);
        this.studentsList.put(key, temp);
    }

    /**
     * Function to retrieve the list of StudentsVO for a specific transaction (key)
     * @param key Transaction key
     * @return A list of StudentsVO for a specific transaction or an empty list
     */
    public List<StudentsVO> getStudentsList(final String key) {
        checkIfKeyExists(key);
        // Entries made by checkIfKeyExists hold a null list. The empty list returned for them is
        // not stored back into the map.
        List<StudentsVO> result = (List<StudentsVO>)studentsList.get(key).get("list");
        return result != null ? result : new ArrayList<StudentsVO>();
    }

    /**
     * Function to check if a specific transaction (key) exists. If not, it will create it
     * @param key Transaction key
     */
    private void checkIfKeyExists(final String key) {
        // A placeholder lastUpdate of Date(0), the epoch, marks a key whose list was never stored.
        if (!studentsList.containsKey(key)) {
            HashMap temp = new HashMap();
            temp.put("lastUpdate", new Date(0));
            temp.put("isRefresh", false);
            temp.put("list", null);
            studentsList.put(key, temp);
        }
    }

    /**
     * Function to get the last update done by the user for a specific transaction (key)
     * @param key Transaction key
     * @return The last update saved
     */
    public Date getLastUpdate(final String key) {
        checkIfKeyExists(key);
        return (Date) studentsList.get(key).get("lastUpdate");
    }

    /**
     * Function to save the last update done by the user for a specific transaction (key)
     * @param key Transaction key
     */
    public void setLastUpdate(final String key) {
        checkIfKeyExists(key);
        studentsList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Function to get the last refresh state done by the user for a specific transaction (key)
     * @param key Transaction key
     * @return The last refresh state saved
     */
    public boolean getLastRefresh(final String key) {
        // This does not call checkIfKeyExists, so the key must already have an entry. A null
        // stored value fails when it is unboxed.
        return (boolean) studentsList.get(key).get("isRefresh");
    }

    /**
     * Function to save the last refresh state done by the user for a specific transaction (key)
     * @param key Transaction key
     */
    public void setLastRefresh(final String key, final Boolean refresh) {
        // The key must already exist. A null refresh is stored as given and later breaks
        // getLastRefresh.
        studentsList.get(key).put("isRefresh", refresh);
    }

}
