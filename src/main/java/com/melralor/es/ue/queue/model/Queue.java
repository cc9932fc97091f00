/*
 * Serializable value object for one row of the queue list, holding site, queue and ticket data
 * together, with schedule lists attached. Only the fields that fit the row's cellId are expected
 * to be filled.
 */
package com.melralor.es.ue.queue.model;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the queue list: cellId "site" is a site header, "category" a queue of a site and
 * "ticket" a ticket the user holds. Cached in QueueModel and passed in bundles.
 */
public class Queue implements Serializable {

    /**
     * Changing this value makes previously serialized rows fail to deserialize.
     */
    private static final long serialVersionUID = 2531659992164738863L;

    private String id;
    private String siteId;
    private String name;
    private String cellId;
    /**
     * Counts, times and numbers are kept as text, so callers must parse them before doing
     * arithmetic.
     */
    private String queueLength;
    private String averageDurationOfService;
    private String code;
    /**
     * latitude and longitude are primitives, so an unset row reads as 0.0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String currentTicketNumber;
    private String assignedCounters;
    private String averageWaitingTime;
    private String lastServedNumber;
    private String status;
    private String ticketNumber;
    /**
     * Both lists are held by reference and must be serializable list types, such as ArrayList, for
     * the row to be serialized.
     */
    private List<ScheduleDay> scheduleList;
    private List<ScheduleDay> todaySchedule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getQueueLength() {
        return queueLength;
    }

    public void setQueueLength(String queueLength) {
        this.queueLength = queueLength;
    }

    public String getAverageDurationOfService() {
        return averageDurationOfService;
    }

    public void setAverageDurationOfService(String averageDurationOfService) {
        this.averageDurationOfService = averageDurationOfService;
    }

    /**
     * code, latitude, longitude and assignedCounters have setters but no getters in this class.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCurrentTicketNumber() {
        return currentTicketNumber;
    }

    public void setCurrentTicketNumber(String currentTicketNumber) {
        this.currentTicketNumber = currentTicketNumber;
    }

    public void setAssignedCounters(String assignedCounters) {
        this.assignedCounters = assignedCounters;
    }

    public String getAverageWaitingTime() {
        return averageWaitingTime;
    }

    public void setAverageWaitingTime(String averageWaitingTime) {
        this.averageWaitingTime = averageWaitingTime;
    }

    public String getLastServedNumber() {
        return lastServedNumber;
    }

    public void setLastServedNumber(String lastServedNumber) {
        this.lastServedNumber = lastServedNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public List<ScheduleDay> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<ScheduleDay> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public List<ScheduleDay> getTodaySchedule() {
        return todaySchedule;
    }

    public void setTodaySchedule(List<ScheduleDay> todaySchedule) {
        this.todaySchedule = todaySchedule;
    }
}
