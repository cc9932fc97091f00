/*
 * A Serializable holder for one staff row. Each accessor reads or writes a single private field
 * directly, with no validation or copying, so every field stays null until its setter runs.
 */
package com.melralor.es.ue.staff.model;

import java.io.Serializable;

/**
 * One staff row. cellId "header" marks a section title (the area), other rows are people.
 */
public class StaffVO implements Serializable {

    /**
     * Fixed so that Java serialization does not derive the class identity from its members;
     * changing this value makes instances serialized earlier fail to load.
     */
    private static final long serialVersionUID = 8090631149696169910L;

    /**
     * Holds either the marker text compared against "header" or any other value for a person row,
     * so callers branch on this string.
     */
    private String cellId;
    private String idUsuario;
    private String phoneNumber;
    private String email;
    private String imageUrl;
    private String address;
    private String name;
    private String areaStaff;
    private String linkedinUrl;
    private String linkedinId;

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaStaff() {
        return areaStaff;
    }

    public void setAreaStaff(String areaStaff) {
        this.areaStaff = areaStaff;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public void setLinkedinId(String linkedinId) {
        this.linkedinId = linkedinId;
    }
}
