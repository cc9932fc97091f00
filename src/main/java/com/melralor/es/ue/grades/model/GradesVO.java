/*
 * Carries one grade row as strings: grade, its name, course id, color and cellId; GradesModel and
 * GradesProfessorGradesByStudentModel store lists of it per key.
 */
package com.melralor.es.ue.grades.model;

import java.io.Serializable;

/**
 * One row of a grade list: a grade, or a section header when cellId is "section".
 */
public class GradesVO implements Serializable {

    /**
     * Changing it makes both grade cache files unreadable, and those models then start empty.
     */
    private static final long serialVersionUID = -1735590213316264511L;

    private String grade;
    private String gradeName;
    private String courseId;
    private String gradeColor;
    /**
     * All fields stay null until their setters run.
     */
    private String cellId;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }
}
