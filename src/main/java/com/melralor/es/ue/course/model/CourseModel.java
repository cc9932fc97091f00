package com.melralor.es.ue.course.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.es.ue.course.CourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton cache of course lists, one entry per key. Each entry is a map holding "courseList",
 * "lastUpdate" and "isRefresh". The whole instance is serialized to a private app file.
 */
public class CourseModel implements Serializable {

    private static volatile CourseModel sCourseListModel;
    private HashMap<String, HashMap<String, Object>> courseList;
    private static String FILENAME = "CourseModel.fwd";
    private static String TAG = "CourseModel";
    /**
     * Changing this value makes files already saved fail to read with InvalidClassException.
     * loadData catches that as an IOException and starts with an empty cache.
     */
    private static final long serialVersionUID = 9145581238127206465L;

    /**
     * The file is read in the constructor, so the first getInstance call does file I/O and needs
     * Constants.CONTEXT to be set already.
     */
    private CourseModel() {
        courseList = new HashMap<>();
        loadData();
    }

    public static CourseModel getInstance() {
        if (sCourseListModel == null) {
            synchronized (CourseModel.class) {
                if (sCourseListModel == null) {
                    sCourseListModel = new CourseModel();
                }
            }
        }
        return sCourseListModel;
    }

    /**
     * On a good read, the deserialized instance replaces sCourseListModel and its map is adopted.
     * If the file is missing (first run) or unreadable, the error is logged and the empty map from
     * the constructor stays.
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(fis);
                sCourseListModel = (CourseModel) is.readObject();
            } finally {
                if (is != null) {
                    is.close();
                }
                fis.close();
            }
            courseList = sCourseListModel.courseList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with the instance held in sCourseListModel. Failures are only logged, so
     * callers cannot tell whether the save happened.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sCourseListModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening in MODE_PRIVATE truncates the saved file before the in-memory lists are cleared. If
     * opening throws, the map is left as it was.
     */
    public void removeModel() {
        try {
            FileOutputStream outStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream fileOut = new ObjectOutputStream(outStream);
                fileOut.reset();
                courseList.clear();
            } finally {
                outStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for key and stamps it with the current time, so saving a list
     * also resets isRefresh to false.
     */
    public void setCourseList(String key, List<CourseVO> courseList) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("courseList", courseList);
        data.put("lastUpdate", new Date());
        data.put("isRefresh", false);
        this.courseList.put(key, data);
    }

    /**
     * An unknown key first gets an empty entry, so this returns an empty list rather than null.
     * The list returned is the stored one itself.
     */
    public List<CourseVO> getCourseList(String key) {
        checkIfKeyExists(key);
        return (List<CourseVO>) this.courseList.get(key).get("courseList");
    }

    /**
     *  This method takes the original list of CourseVO and create a new list grouping by the methods specified
     *  in the CourseConstants. You can also filter the courses by the result of METHOD_TO_FILTER, to do so you have
     *  to pass a value different to null to filterValue.
     * @param key - The Key used to save the original list
     * @param myCourses - The list to group instead of the saved one, null to use the list saved under key
     * @param filterValue - The value used to filter the list
     * @return the List<CourseVO> grouped
     */
    public List<CourseVO> getCourseGroupedList(String key, List<CourseVO> myCourses, String filterValue) {
        // The sort below works in place, so it also reorders the list stored under key, or the
        // caller's list.
        List<CourseVO> listGroup = myCourses != null?myCourses:getCourseList(key);

        //First add the order, sorting by course name
        Collections.sort(listGroup, new Comparator<CourseVO>(){
            public int compare(CourseVO o1, CourseVO o2){
                // A course with a null name throws NullPointerException here.
                return o1.getCourseName().compareTo(o2.getCourseName());
            }
        });

        List<CourseVO> orderedList = new ArrayList<>();

        if (listGroup.size() == 0 || listGroup.isEmpty()) {
            return orderedList;
        }

        //First step, add the first element as the header of every group level
        ArrayList<String> elementList = new ArrayList<>();
        // Get into the list to group by items
        int level = 0;
        // The headers are seeded from the first course that passes the filter, if any.
        CourseVO firstItem = listGroup.get(0);
        for(CourseVO element: listGroup) {
            if (filterValue == null || getMethodResult(element, CourseConstants.METHOD_TO_FILTER).equals(filterValue)) {
                firstItem = element;
                break;
            }
        }
        // Seeds one header per grouping level from that course, with levels counting up from 0.
        for(String methodName: CourseConstants.METHOD_TO_GROUP) {
            CourseVO courseItem = firstItem;
            if (filterValue == null || getMethodResult(courseItem, CourseConstants.METHOD_TO_FILTER).equals(filterValue)) {
                elementList.add(getMethodResult(courseItem, methodName));
                CourseVO item = null;
                try {
                    // Headers are shallow clones that differ only in level. CourseVO implements
                    // Cloneable, so this catch is not expected to run.
                    item = (CourseVO) courseItem.clone();
                    item.setLevel(level);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                orderedList.add(item);
                level++;
            }
        }

        for(CourseVO element: listGroup) {
            if(filterValue != null && !getMethodResult(element, CourseConstants.METHOD_TO_FILTER).equals(filterValue)) {
                continue;
            }
            // Example with two levels and stored values [A, X]: a course with [B, X] emits headers
            // at levels 0 and 1 and stores [B, X]. The check at level 1 then matches, so no second
            // header is added.
            for(level = 0; level<CourseConstants.METHOD_TO_GROUP.length; level++) {
                String methodValue = getMethodResult(element, CourseConstants.METHOD_TO_GROUP[level]);
                boolean isNewLevel = !elementList.get(level).equals(methodValue);
                if(isNewLevel) {
                    for(int j=level; j<CourseConstants.METHOD_TO_GROUP.length; j++) {
                        CourseVO methodClone = null;
                        try {
                            methodClone = (CourseVO) element.clone();
                            methodClone.setLevel(j);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        orderedList.add(methodClone);
                        elementList.set(j, getMethodResult(element, CourseConstants.METHOD_TO_GROUP[j]));
                    }
                }
            }
            // The course follows its headers with its own level left unchanged.
            orderedList.add(element); // Add the course itself

        }

        return orderedList;
    }

    /**
     * The method get the string value of a method, which the method its in the parameter. Get the method from the
     * courseItem object and execute it.
     * @param courseItem: The item which we are going to get the method's value for group.
     * @param methodName: The method name in string format, this will be used to get the method and execute it.
     * @return The method's value if any problem return an empty string.
     */
    private String getMethodResult(CourseVO courseItem, String methodName) {
        String returnValue = "";
        try {
            Method method = courseItem.getClass().getMethod(methodName);
            returnValue = (String) method.invoke(courseItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     * An unknown key gets an empty entry, so this returns 0.
     */
    public int getSizeList(String key) {
        checkIfKeyExists(key);
        List<CourseVO> list = (List<CourseVO>) this.courseList.get(key).get("courseList");
        return list.size();
    }

    /**
     * An unknown key gets the epoch as its date, so a key that was never loaded looks as old as
     * possible.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.courseList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.courseList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String key, Date lastUpdate) {
        checkIfKeyExists(key);
        this.courseList.get(key).put("lastUpdate", lastUpdate);
    }

    /**
     * Unlike the other accessors, this does not create the entry, so an unknown key throws
     * NullPointerException.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        this.courseList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * An unknown key throws NullPointerException here as well.
     */
    public boolean getIsRefresh(String key) {
        return (Boolean) this.courseList.get(key).get("isRefresh");
    }

    /**
     * Creates the default entry used by the getters: epoch date, empty list and isRefresh false.
     */
    private void checkIfKeyExists(String key) {
        if(!this.courseList.containsKey(key)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("lastUpdate", new Date(0));
            data.put("courseList", new ArrayList<CourseVO>());
            data.put("isRefresh", false);
            this.courseList.put(key, data);
        }
    }
}
