/*
 * Serializable holder of one timeslot's id, start and end, all kept as strings with no parsing or
 * checks. Setters overwrite the fields and getters return them as stored.
 */
package com.melralor.es.ue.appointment.model;

import java.io.Serializable;

/**
 * A free timeslot of one day, cached in AppointmentCalendarModel and passed in bundles.
 */
public class Timeslot implements Serializable {

    /**
     * Fixed serialization id. Changing it stops data serialized under this value from being read
     * back.
     */
    private static final long serialVersionUID = 7329086317560147522L;
    private String id;
    private String startDate;
    private String endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
