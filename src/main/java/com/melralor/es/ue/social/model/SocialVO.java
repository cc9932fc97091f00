/*
 * A Serializable holder for one social network entry. Each accessor reads or writes its own
 * private field directly, with no checks or conversion, so any field left unset stays null.
 */
package com.melralor.es.ue.social.model;

import java.io.Serializable;

/**
 * One social network row. type "header" marks a section title; icon is a file name whose
 * extension is cut off to find the drawable.
 */
public class SocialVO implements Serializable {

    /**
     * A fixed value keeps the serialized form readable across builds only while the fields stay
     * compatible; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6514214934717143735L;

    private String icon;
    private String name;
    private String url;
    private String appUrl;
    private String packageNameApp;
    private String type;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getPackageNameApp() {
        return packageNameApp;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.packageNameApp = packageNameApp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
