/*
 * A plain data holder. Each setter stores the reference without checks, so any field may be null.
 * All values, dates included, are kept as strings.
 */
package com.melralor.es.ue.appointment.model;

import java.io.Serializable;

/**
 * One booked appointment. It is kept in the AppointmentModel lists and passed in bundles, so it
 * must stay Serializable with a fixed serialVersionUID.
 */
public class Appointment implements Serializable {

    /**
     * Changing this value makes copies serialized earlier unreadable: deserializing them throws
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3164929847211055318L;
    /**
     * With the fixed UID, removed fields found in older data are ignored on reading, and fields
     * added later come back null.
     */
    private String siteId;
    private String categoryId;
    private String categoryName;
    private String code;
    /**
     * Sent and received as "codeInBarCode".
     */
    private String codeInBarcode;
    /**
     * startDate and endDate are kept as they arrive; nothing here parses them or checks that the
     * start comes before the end.
     */
    private String startDate;
    private String endDate;
    private String notifQueueId;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeInBarcode() {
        return codeInBarcode;
    }

    public void setCodeInBarcode(String codeInBarcode) {
        this.codeInBarcode = codeInBarcode;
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

    public String getNotifQueueId() {
        return notifQueueId;
    }

    public void setNotifQueueId(String notifQueueId) {
        this.notifQueueId = notifQueueId;
    }
}
