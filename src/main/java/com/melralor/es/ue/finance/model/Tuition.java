package com.melralor.es.ue.finance.model;

import java.io.Serializable;

/**
 * One tuition item of the economic detail, saved inside FinanceModel lists. Its fields must stay
 * Serializable and serialVersionUID unchanged, or saved data will not load.
 */
public class Tuition implements Serializable {

    private static final long serialVersionUID = 2905517636093340158L;
    private String name;
    /**
     * Spelled as the server field "ammount".
     */
    private String ammount;
    private String status;
    private String credits;
    private String creditPrice;
    private String billingPeriod;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmmount() {
        return ammount;
    }

    public void setAmmount(String ammount) {
        this.ammount = ammount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getCreditPrice() {
        return creditPrice;
    }

    public void setCreditPrice(String creditPrice) {
        this.creditPrice = creditPrice;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }
}
