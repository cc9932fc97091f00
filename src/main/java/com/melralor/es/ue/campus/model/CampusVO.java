/*
 * Serializable holder of one campus. Every field is set and read as it is, the coordinates stay
 * strings, and the setter stores the map-point list by reference, so changes through the returned
 * list show up in this object.
 */
package com.melralor.es.ue.campus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One campus: name, address (description), coordinates as text and its map points, each a
 * map with the keys lat, long, description and name.
 */
public class CampusVO implements Serializable {

    private static final long serialVersionUID = 3532013417542530277L;

    private String campusName;
    private String description;
    private String latitude;
    private String longitude;
    /**
     * ArrayList and HashMap are serializable, so the points travel with the campus. The list is
     * null until it is set.
     */
    private ArrayList<HashMap<String, String>> mappoints;

    public String getCampusName() {
        return campusName;
    }

    public void setCampusName(String campusName) {
        this.campusName = campusName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public ArrayList<HashMap<String, String>> getMappoints() {
        return mappoints;
    }

    public void setMappoints(ArrayList<HashMap<String, String>> mappoints) {
        this.mappoints = mappoints;
    }
}
