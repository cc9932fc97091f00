/*
 * Carries one ticket as a serializable bean of nine string fields, set and read through plain
 * accessors. Every value, dates and delay included, is kept exactly as set, with no parsing,
 * conversion or validation.
 */
package com.melralor.es.ue.tickets.model;

import java.io.Serializable;

/**
 * A ticket (service request) of the user; desc and solution are HTML.
 */
public class Ticket implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized tickets readable by later builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -6083364713940120475L;

    private String id;
    /**
     * Kept as text as received; nothing here parses or orders dates.
     */
    private String date;
    private String delay;
    private String solution;
    private String level;
    private String subject;
    private String exp;
    private String status;
    private String desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
