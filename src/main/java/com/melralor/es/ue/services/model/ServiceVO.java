package com.melralor.es.ue.services.model;

import java.io.Serializable;

/**
 * One service row: name, web page and image. type "campus" opens the campus list instead of
 * the web page; headerName, when set, is the page title.
 */
public class ServiceVO implements Serializable {

    private static final long serialVersionUID = 3477946039502101248L;

    private String name;
    private String url;
    private String image;
    private String headerName;
    private String type;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
