/*
 * Serializable data holder for one pending charge, with month, amount paid, pay code and concept
 * as strings and two float amounts; FinanceModel persists lists of it and PendingAdapter displays
 * it.
 */
package com.melralor.es.ue.finance.model;

import java.io.Serializable;

/**
 * It defines no equals or hashCode, so sets and lookups compare instances by identity.
 */
public class Pending implements Serializable {

    /**
     * Fixed so that lists saved by FinanceModel stay readable as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 5208512719605621333L;
    private String month;
    private String amountPaid;
    private String payCode;
    private String concept;

    /**
     * Both floats default to 0 until their setters are called.
     */
    private float amountBilledNoFormatted;
    private float amountRemainingNoFormatted;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public float getAmountBilledNoFormatted() {
        return amountBilledNoFormatted;
    }

    public void setAmountBilledNoFormatted(float amountBilledNoFormatted) {
        this.amountBilledNoFormatted = amountBilledNoFormatted;
    }

    public float getAmountRemainingNoFormatted() {
        return amountRemainingNoFormatted;
    }

    public void setAmountRemainingNoFormatted(float amountRemainingNoFormatted) {
        this.amountRemainingNoFormatted = amountRemainingNoFormatted;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

}
