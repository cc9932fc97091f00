/*
 * Serializable holder for one question condition, filled by TicketModel's parser from dependsOn,
 * dependsComparator and dependsValue, each defaulting to an empty string.
 */
package com.melralor.es.ue.tickets.model;

import java.io.Serializable;

public class QuestionCondition implements Serializable {

    /**
     * Kept fixed so conditions saved inside the model file still deserialize.
     */
    private static final long serialVersionUID = 2637260436430218739L;

    private String dependsOn;
    private String comparator;
    private String value;

    public QuestionCondition() {}

    public String getComparator() {
        return comparator;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
