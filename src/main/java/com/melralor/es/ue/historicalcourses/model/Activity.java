/*
 * Serializable value object that holds one activity's subject name, period year and credits as
 * text, with a getter and setter for each field, so activity lists can be stored and saved inside
 * the course model.
 */
package com.melralor.es.ue.historicalcourses.model;

import java.io.Serializable;

public class Activity implements Serializable{
    private static final long serialVersionUID = -9181687907647440755L;

    private String subjectName;
    private String periodYear;
    /**
     * Credits are kept as text like the other fields, and nothing here parses or checks them.
     */
    private String credits;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getPeriodYear() {
        return periodYear;
    }

    public void setPeriodYear(String periodYear) {
        this.periodYear = periodYear;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }
}
