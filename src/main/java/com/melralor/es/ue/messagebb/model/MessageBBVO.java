/*
 * Carries one message as a set of serializable string fields, covering sender, course, content,
 * two date strings and attachment data. MessageBBModel caches lists of these per key and counts
 * unread ones through getHasBeenRead.
 */
package com.melralor.es.ue.messagebb.model;

import java.io.Serializable;

/**
 * Instances are written to disk inside MessageBBModel's maps, so the serialVersionUID must stay
 * fixed for files saved earlier to remain readable.
 */
public class MessageBBVO implements Serializable {
    private static final long serialVersionUID = -4597285704541169689L;
    /**
     * Every field is a plain string, including flags such as hasBeenRead and hasAttachement, so
     * readers compare text. dateTime and dateTimeShow are set independently, and nothing here
     * derives one from the other.
     */
    private String desc, dateTime, hasBeenRead, hasAttachement, attachedURL, attachedFileName, courseCode, recepients,id,sender,content,senderName,courseName,attachedLink,dateTimeShow;


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Returns null if the flag was never set, because no default value is assigned.
     */
    public String getHasBeenRead() {
        return hasBeenRead;
    }

    /**
     * Any string is accepted. MessageBBModel.getTotalUnreadMessages counts a message as unread
     * only when this is "false" in any letter case.
     */
    public void setHasBeenRead(String hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    public String getHasAttachement() {
        return hasAttachement;
    }

    public void setHasAttachement(String hasAttachement) {
        this.hasAttachement = hasAttachement;
    }

    public String getAttachedURL() {
        return attachedURL;
    }

    public void setAttachedURL(String attachedURL) {
        this.attachedURL = attachedURL;
    }

    public String getRecepients() {
        return recepients;
    }

    public void setRecepients(String recepients) {
        this.recepients = recepients;
    }

    public String getAttachedFileName() {
        return attachedFileName;
    }

    public void setAttachedFileName(String attachedFileName) {
        this.attachedFileName = attachedFileName;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachedLink() {
        return attachedLink;
    }

    public void setAttachedLink(String attachedLink) {
        this.attachedLink = attachedLink;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDateTimeShow() {
        return dateTimeShow;
    }

    public void setDateTimeShow(String dateTimeShow) {
        this.dateTimeShow = dateTimeShow;
    }

}
