package com.melralor.es.ue.appointment.model;

import java.io.Serializable;

/**
 * A day that has free timeslots, cached in AppointmentCalendarModel and passed in bundles.
 */
public class TimeslotDay implements Serializable {

    private static final long serialVersionUID = -6021178840551933371L;
    /**
     * "yyyy-MM-dd"
     */
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
