/*
 * Holds one option of a single-choice question as a serializable bean: a display name, an image
 * reference, an index string and a selection flag, each set and read through plain accessors.
 */
package com.melralor.es.ue.tickets.model;

import java.io.Serializable;

/**
 * An option of a singlechoice question; index is the value the conditions compare.
 */
public class QuestionOption implements Serializable {

    private static final long serialVersionUID = 3352874207516154978L;

    private String name;
    private String img;
    private String index;
    /**
     * Selection state belongs to each option on its own, so nothing here keeps several options of
     * one question from being selected together.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
