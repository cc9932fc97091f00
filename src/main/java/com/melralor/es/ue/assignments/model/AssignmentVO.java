/*
 * Holds one assignment's data as plain strings, with a getter and setter for each field. The
 * fields cover an id, name, description, course id and type, and start and end dates and times in
 * both a display form and a schedule form. Two further strings hold formats under add-to-calendar
 * names. No value is parsed or checked. The class is Serializable because lists of these objects
 * are saved inside AssignmentModel's file.
 */
package com.melralor.es.ue.assignments.model;

import java.io.Serializable;

/**
 * The model value object for Assignments.
 */
public class AssignmentVO implements Serializable {

    /**
     * Kept fixed so that saved AssignmentModel files still deserialize; a different value makes
     * loading fail and the model start empty.
     */
    private static final long serialVersionUID = -9064621014426898422L;
    /**
     * Every field stays null until its setter is called, and each getter returns the value exactly
     * as it was stored.
     */
    private String assignmentId;
    private String assignmentName;
    private String startDateDisplay;
    private String startTimeDisplay;
    private String endDateDisplay;
    private String endTimeDisplay;
    /**
     * The schedule fields are separate from the display fields, so setting one form never updates
     * the other.
     */
    private String startDateSchedule;
    private String startTimeSchedule;
    private String endDateSchedule;
    private String endTimeSchedule;
    private String assignmentDescription;
    private String assignmentCourseId;
    /**
     * Stored as given; this class does not apply these formats to any date or time field.
     */
    private String addToCalendarDateFormat;
    private String addToCalendarTimeFormat;
    private String assignmentType;

    /**
     * Leaves every field null; instances are filled through the setters.
     */
    public AssignmentVO() {
    }

    public String getStartTimeSchedule() {
        return startTimeSchedule;
    }

    public void setStartTimeSchedule(String startTimeSchedule) {
        this.startTimeSchedule = startTimeSchedule;
    }

    public String getStartDateSchedule() {
        return startDateSchedule;
    }

    public void setStartDateSchedule(String startDateSchedule) {
        this.startDateSchedule = startDateSchedule;
    }

    public String getAssignmentDescription() {
        return assignmentDescription;
    }

    public void setAssignmentDescription(String assignmentDescription) {
        this.assignmentDescription = assignmentDescription;
    }

    public String getEndTimeDisplay() {
        return endTimeDisplay;
    }

    /**
     * Stores into endTimeDisplay, whatever the parameter is called.
     */
    public void setEndTimeDisplay(String startTimeDisplay) {
        this.endTimeDisplay = startTimeDisplay;
    }

    public String getAssignmentCourseId() {
        return assignmentCourseId;
    }

    public void setAssignmentCourseId(String assignmentCourseId) {
        this.assignmentCourseId = assignmentCourseId;
    }

    public String getEndDateDisplay() {
        return endDateDisplay;
    }

    public void setEndDateDisplay(String endDate) {
        this.endDateDisplay = endDate;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getStartTimeDisplay() {
        return startTimeDisplay;
    }

    /**
     * Stores into startTimeDisplay, whatever the parameter is called.
     */
    public void setStartTimeDisplay(String dueTime) {
        this.startTimeDisplay = dueTime;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public void setStartDateDisplay(String startDateDisplay) {
        this.startDateDisplay = startDateDisplay;
    }

    public String getEndDateSchedule() {
        return endDateSchedule;
    }

    public void setEndDateSchedule(String endDateSchedule) {
        this.endDateSchedule = endDateSchedule;
    }

    public String getAddToCalendarTimeFormat() {
        return addToCalendarTimeFormat;
    }

    public void setAddToCalendarTimeFormat(String addToCalendarTimeFormat) {
        this.addToCalendarTimeFormat = addToCalendarTimeFormat;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName) {
        this.assignmentName = assignmentName;
    }

    public String getEndTimeSchedule() {
        return endTimeSchedule;
    }

    public void setEndTimeSchedule(String endTimeSchedule) {
        this.endTimeSchedule = endTimeSchedule;
    }

    public String getAddToCalendarDateFormat() {
        return addToCalendarDateFormat;
    }

    public void setAddToCalendarDateFormat(String addToCalendarDateFormat) {
        this.addToCalendarDateFormat = addToCalendarDateFormat;
    }
}
