package com.melralor.es.ue.appointment.model;

import java.io.Serializable;

/**
 * An appointment category of a site. GroupedListCreator groups the list by getSiteId and puts a
 * clone at level 0 before each site as its header, so the class is Cloneable and carries a level.
 */
public class AppointmentCategory implements Serializable, Cloneable {

    private static final long serialVersionUID = -2470351945176620934L;
    private String id;
    private String name;
    private String status;
    private String code;
    private String siteId;
    private String siteName;
    private String siteDescription;
    private String siteStatus;
    /**
     * 0 for a site header, AppointmentConstants.TOTAL_GROUPED - 1 for a category.
     */
    private int level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSiteDescription(String siteDescription) {
        this.siteDescription = siteDescription;
    }

    public void setSiteStatus(String siteStatus) {
        this.siteStatus = siteStatus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
