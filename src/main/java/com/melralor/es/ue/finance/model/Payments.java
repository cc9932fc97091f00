package com.melralor.es.ue.finance.model;

import java.io.Serializable;

/**
 * One issued payment, saved inside FinanceModel lists. All amounts and dates are display text as
 * the server sends them. Its fields must stay Serializable and serialVersionUID unchanged, or saved
 * data will not load.
 */
public class Payments implements Serializable {

    private static final long serialVersionUID = -4418309713375212847L;
    private String amountCanceled;
    private String amountBilled;
    private String amountPaid;
    private String amountRemaining;
    private String amountReimbursed;
    private String paidDate;
    private String month;
    private String monthRaw;
    private String concept;
    private String status;

    public String getAmountCanceled() {
        return amountCanceled;
    }

    public void setAmountCanceled(String amountCanceled) {
        this.amountCanceled = amountCanceled;
    }

    public String getAmountBilled() {
        return amountBilled;
    }

    public void setAmountBilled(String amountBilled) {
        this.amountBilled = amountBilled;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getAmountRemaining() {
        return amountRemaining;
    }

    public void setAmountRemaining(String amountRemaining) {
        this.amountRemaining = amountRemaining;
    }

    public String getAmountReimbursed() {
        return amountReimbursed;
    }

    public void setAmountReimbursed(String amountReimbursed) {
        this.amountReimbursed = amountReimbursed;
    }

    public String getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(String paidDate) {
        this.paidDate = paidDate;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * The month as the server keys it, kept beside the display text.
     */
    public void setMonthRaw(String monthRaw) {
        this.monthRaw = monthRaw;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
