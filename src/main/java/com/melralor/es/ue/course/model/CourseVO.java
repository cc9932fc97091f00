/*
 * Holds one course's fields as strings, a professor list, a raw JSON text and a level, and is
 * written to disk and cloned by CourseModel. CourseModel sorts these by course name, calls getters
 * by name through reflection to group and filter them, and clones a course to make each group
 * header.
 */
package com.melralor.es.ue.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseVO implements Serializable, Cloneable{

    /**
     * Kept fixed so the file written by CourseModel can still be read after the class changes; on
     * a mismatch reading fails, CourseModel logs it and starts with an empty map.
     */
    private static final long serialVersionUID = 8657778619781346328L;
    private String courseId;
    private String courseNC;
    private String typeId;
    private String type;
    private String courseIdLMS;
    private String courseCodeDisplay;
    private String courseName;
    private ArrayList<HashMap<String, String>> professorList;
    private String courseData;
    /**
     * Header depth that CourseModel sets on clones, 0 for the outermost group and one more for
     * each further grouping method; courses added as themselves keep whatever level they already
     * had.
     */
    private int level;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseNC() {
        return courseNC;
    }

    public void setCourseNC(String courseNC) {
        this.courseNC = courseNC;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCourseIdLMS() {
        return courseIdLMS;
    }

    public void setCourseIdLMS(String courseIdLMS) {
        this.courseIdLMS = courseIdLMS;
    }

    public String getCourseCodeDisplay() {
        return courseCodeDisplay;
    }

    public void setCourseCodeDisplay(String courseCodeDisplay) {
        this.courseCodeDisplay = courseCodeDisplay;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public ArrayList<HashMap<String, String>> getProfessorList() {
        return professorList;
    }

    public void setProfessorList(ArrayList<HashMap<String, String>> professorList) {
        this.professorList = professorList;
    }

    /**
     * The stored text is parsed again on each call, so edits to the returned object are not kept;
     * malformed JSON gives an empty object instead of an error.
     */
    public JSONObject getCourseData() {
        JSONObject response = null;
        try {
            response = new JSONObject(courseData);
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        return response;
    }

    public void setCourseData(String courseData) {
        this.courseData = courseData;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares its professor list with the source,
     * and CourseModel changes only level on clones.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
