/*
 * Carries one forum of a course: id, date text, creator name, description, title and three
 * counters for unread discussions, total discussions and participants, all filled through setters.
 */
package com.melralor.es.ue.forum.model;

import java.io.Serializable;

/**
 * A forum of a course with its discussion counters.
 */
public class Forum implements Serializable {

    /**
     * Must stay unchanged for Java serialization to read back instances written earlier.
     */
    private static final long serialVersionUID = 8263090442181312274L;

    /**
     * All String fields are null until their setter runs.
     */
    private String id;
    private String date;
    private String creatorUserName;
    private String description;
    private String title;
    /**
     * The int counters start at 0, so getTotalDiscussions returns 0 for a forum whose total was
     * never set.
     */
    private int unreadDiscussions;
    private int totalDiscussions;
    private int totalParticipants;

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

    public void setUnreadDiscussions(int unreadDiscussions) {
        this.unreadDiscussions = unreadDiscussions;
    }

    public int getTotalDiscussions() {
        return totalDiscussions;
    }

    public void setTotalDiscussions(int totalDiscussions) {
        this.totalDiscussions = totalDiscussions;
    }

    public void setTotalParticipants(int totalParticipants) {
        this.totalParticipants = totalParticipants;
    }
}
