package com.melralor.es.ue.forum.model;

/**
 * A reply in a discussion, or in another post's thread (parentId).
 */
public class Post extends Discussion {

    private static final long serialVersionUID = 6949125504036101418L;

    private String parentId;
    private String type;
    private int unread;

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
