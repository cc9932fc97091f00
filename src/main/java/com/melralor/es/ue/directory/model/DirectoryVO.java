/*
 * Carries one directory person as text plus a map position; the nested course and roster data stay
 * as JSON text for the reader to parse.
 */
package com.melralor.es.ue.directory.model;

import java.io.Serializable;

/**
 * A person of the alumni directory, also used for the colleagues map pins. courseList holds
 * the JSON array of courses as text, rosterData the JSON object handed on to the chat; exist is
 * "true" when the person has an account in the app.
 */
public class DirectoryVO implements Serializable {

    /**
     * Fixed so serialized copies still read back after compatible class changes.
     */
    private static final long serialVersionUID = 1650783142553473275L;

    private String userImage;
    private String courseList;
    private String phone;
    private String email;
    private String address;
    private String userId;
    private String name;
    /**
     * A string, not a boolean, so the check is "true".equals(getExist()), which is also false when
     * the value is null.
     */
    private String exist;
    private String rosterData;
    private String description;
    /**
     * Both coordinates are 0.0 until set, so a person without a position lands at latitude 0,
     * longitude 0 unless the reader filters it out.
     */
    private double latitude;
    private double longitude;

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    /**
     * Returns the raw JSON array text, possibly null; callers parse it into courses.
     */
    public String getCourseList() {
        return courseList;
    }

    public void setCourseList(String courseList) {
        this.courseList = courseList;
    }

    /**
     * Phone and address have setters but this class offers no getter for either.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public String getRosterData() {
        return rosterData;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
