/*
 * Serializable record of one subject in a student's academic history: name, period, credits, type,
 * up to four grade fields, opportunities, identifiers, cycle, code, activity and group. Every
 * value is kept as a String exactly as given, with no parsing, validation or derived fields, so
 * callers decide how to read or format them. Because instances are written through Java
 * serialization, the field set and serialVersionUID together decide whether stored records still
 * load.
 */
package com.melralor.es.ue.historicalcourses.model;

import java.io.Serializable;

/**
 * One subject of the academic record. Persisted inside the serialized HistoricalCoursesModel
 * file.
 */
public class HistoricalCourse implements Serializable {

    /**
     * Stored records deserialize only while this value matches. Changing it, or making an
     * incompatible change to the fields, makes earlier files fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5636096204158903888L;

    private String subjectName;
    private String periodYear;
    private String credits;
    private String type;
    /**
     * Grades are Strings, so a value such as "8.5" or a non-numeric mark is stored verbatim.
     * Nothing here converts, compares or checks them.
     */
    private String grade1;
    private String grade2;
    private String grade3;
    private String grade4;
    private String opportunities;
    private String subjectId;
    private String subjectNr;
    private String cycleNumber;
    private String code;
    private String activity;
    private String group;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGrade1() {
        return grade1;
    }

    public void setGrade1(String grade1) {
        this.grade1 = grade1;
    }

    public String getGrade2() {
        return grade2;
    }

    public void setGrade2(String grade2) {
        this.grade2 = grade2;
    }

    public String getGrade3() {
        return grade3;
    }

    public void setGrade3(String grade3) {
        this.grade3 = grade3;
    }

    public void setGrade4(String grade4) {
        this.grade4 = grade4;
    }

    public String getOpportunities() {
        return opportunities;
    }

    public void setOpportunities(String opportunities) {
        this.opportunities = opportunities;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectNr(String subjectNr) {
        this.subjectNr = subjectNr;
    }

    public void setCycleNumber(String cycleNumber) {
        this.cycleNumber = cycleNumber;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
