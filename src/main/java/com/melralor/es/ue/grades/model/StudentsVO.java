/*
 * Serializable value object holding a student's identifier, display name and picture address.
 * Fields are set and read through plain getters and setters, with no validation or derived state.
 */
package com.melralor.es.ue.grades.model;

import java.io.Serializable;

/**
 * A student of a course; url is the picture address ("" for the default picture).
 */
public class StudentsVO implements Serializable {

    /**
     * Fixed serial version: changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4127683049150766233L;

    private String studentId;
    private String studentName;
    private String url;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
