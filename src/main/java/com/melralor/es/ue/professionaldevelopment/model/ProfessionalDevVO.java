/*
 * Serializable holder for one professional development row, filled and read only through plain
 * getters and setters.
 */
package com.melralor.es.ue.professionaldevelopment.model;

import java.io.Serializable;

/**
 * One professional development row. cellId "alert" shows title and text in a dialog;
 * other rows open url.
 */
public class ProfessionalDevVO implements Serializable {

    /**
     * Changing this value makes previously serialized copies of the row fail to deserialize.
     */
    private static final long serialVersionUID = 7007724300322322344L;

    /**
     * Every field is a String that stays null until its setter is called; the setters neither
     * check nor trim their values.
     */
    private String name;
    private String url;
    private String cellId;
    private String title;
    private String text;
    private String image;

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

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
