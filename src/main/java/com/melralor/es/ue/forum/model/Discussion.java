/*
 * Carries one discussion of a forum as plain values: id, date text, creator name, description,
 * title, attached file name, user image and the reply count. Post extends it, so every field here
 * is also part of each post.
 */
package com.melralor.es.ue.forum.model;

import java.io.Serializable;

/**
 * A discussion of a forum; responses is the number of replies.
 */
public class Discussion implements Serializable {

    /**
     * Post's stored form includes this class too; changing the value makes Java serialization
     * reject objects saved before.
     */
    private static final long serialVersionUID = -2330171586937702145L;

    private String id;
    private String date;
    private String creatorUserName;
    private String description;
    private String title;
    private String filename;
    private String userImage;
    /**
     * Defaults to 0 when setResponses is never called, while the String fields stay null until
     * set.
     */
    private int responses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreatorUserName() {
        return creatorUserName;
    }

    public void setCreatorUserName(String creatorUserName) {
        this.creatorUserName = creatorUserName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public int getResponses() {
        return responses;
    }

    public void setResponses(int responses) {
        this.responses = responses;
    }
}
