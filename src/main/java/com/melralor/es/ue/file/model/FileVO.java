package com.melralor.es.ue.file.model;

import java.io.Serializable;

/**
 * One row of a course file list: a file, or a folder header when type is "folder".
 */
public class FileVO implements Serializable {

    private static final long serialVersionUID = 4410279936385021716L;

    private String title;
    private String type;
    private String path;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
