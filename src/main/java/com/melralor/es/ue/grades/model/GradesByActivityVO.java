/*
 * Carries one student's result in an activity: name parts, full name, user name, grade text, grade
 * color, attempts and image, all as strings set from outside.
 */
package com.melralor.es.ue.grades.model;

import java.io.Serializable;

/**
 * One student's grade in an activity.
 */
public class GradesByActivityVO implements Serializable {

    /**
     * These objects are written inside ActivitiesVO lists to the activities cache file; changing
     * this value makes loadData fail to read it, so that model starts empty.
     */
    private static final long serialVersionUID = 2903305915437461802L;

    private String familyName;
    private String studentFullName;
    private String grade;
    private String userName;
    private String givenName;
    private String gradeColor;
    /**
     * attempts is text, not a number, and stays null until set.
     */
    private String attempts;
    private String image;

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getStudentFullName() {
        return studentFullName;
    }

    public void setStudentFullName(String studentFullName) {
        this.studentFullName = studentFullName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setGradeColor(String gradeColor) {
        this.gradeColor = gradeColor;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
