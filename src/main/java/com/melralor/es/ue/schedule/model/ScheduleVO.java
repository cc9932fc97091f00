/*
 * Serializable value object for one schedule entry, shared by the week grid and the grouped list.
 */
package com.melralor.es.ue.schedule.model;

import java.io.Serializable;

/**
 * One class of a schedule, or a day header (level 0, only day set) in a grouped list.
 * row and column are the 1-based module and day of the week grid.
 */
public class ScheduleVO implements Serializable {

    /**
     * Changing this value makes previously serialized entries fail to deserialize.
     */
    private static final long serialVersionUID = -3184523904129870528L;

    /**
     * Times, places and people are kept as text exactly as set, with no parsing or checks.
     */
    private String startTime;
    private String endTime;
    private String classroom;
    private String day;
    private String classroomType;
    private String courseCode;
    private String courseName;
    private String professor;
    private String campus;
    /**
     * row and column are text, so a caller must parse them to index the grid; for example, a row
     * of "1" means the first module.
     */
    private String row;
    private String column;
    private String note;
    /**
     * Has a setter but no getter in this class.
     */
    private String cellId;
    /**
     * A new object starts at level 0, which is the header level, until setLevel is called; class
     * entries in a grouped list therefore need an explicit level.
     */
    private int level;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getClassroomType() {
        return classroomType;
    }

    public void setClassroomType(String classroomType) {
        this.classroomType = classroomType;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getProfessor() {
        return professor;
    }

    public void setProfessor(String professor) {
        this.professor = professor;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
