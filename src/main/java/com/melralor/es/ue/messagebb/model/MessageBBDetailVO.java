/*
 * Holds one serializable entry of a per-user message list: display text, a date string, a side
 * value and a text kept for comparison. MessageBBModel stores lists of these in its by-user map
 * and writes them to disk through Java serialization.
 */
package com.melralor.es.ue.messagebb.model;

import java.io.Serializable;

public class MessageBBDetailVO implements Serializable {
    private static final long serialVersionUID = 8921417445833413168L;

    /**
     * These are the two possible sides for an entry; nothing in this class chooses between them.
     */
    public enum TYPE { LEFT, RIGHT };

    private String messageDisplay;
    private String messageDate;
    private TYPE type;
    private String messageToCompare;

    public String getMessageDisplay() {
        return messageDisplay;
    }

    public void setMessageDisplay(String messageDisplay) {
        this.messageDisplay = messageDisplay;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getMessageToCompare() {
        return messageToCompare;
    }

    public void setMessageToCompare(String messageToCompare) {
        this.messageToCompare = messageToCompare;
    }

}
