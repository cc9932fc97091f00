package com.melralor.es.ue.event.model;

import java.io.Serializable;

/**
 * One course event, kept in the lists of EventModel. The announcements of a course are kept the
 * same way, without end date or place. Dates come as the mashup sends them.
 */
public class EventVO implements Serializable {

    private static final long serialVersionUID = 1964480352219631877L;

    private String title;
    private String description;
    private String date;
    private String endDate;
    private String place;
    private String courseName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
