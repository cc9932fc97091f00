/*
 * Holds one certificate's data as plain fields with getters and setters, and no logic of its own.
 * It is serializable, so lists of it are written to disk together with the model maps that hold
 * them.
 */
package com.melralor.es.ue.certificate.model;

import java.io.Serializable;

/**
 * Objects are saved inside the models' files, so their field names and types make up the stored
 * form that old files are read against.
 */
public class CertificateVO implements Serializable {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 5873225213857919559L;

    /**
     * Attribute (String) ID
     */
    private String id;
    /**
     * Attribute (String)
     */
    private String legal;
    /**
     * Attribute (String)
     */
    private String name;
    /**
     * Attribute (String)
     */
    private String mustObserv;
    /**
     * Attribute (String)
     */
    private String english;
    /**
     * Attribute (String)
     */
    private String nameEnglish;
    /**
     * Attribute (String)
     */
    private String internet;
    /**
     * Attribute (String)
     */
    private String amount;
    /**
     * Attribute (String)
     */
    private String signable;
    /**
     * Attribute (String)
     */
    private String tax;
    /**
     * Attribute (Boolean)
     */
    private boolean checkSpanish;
    /**
     * Attribute (Boolean)
     */
    private boolean checkEnglish;
    /**
     * Attribute (Boolean)
     */
    private boolean checkLegalized;
    /**
     * Attribute (int)
     */
    private int copyLegalized;
    /**
     * Attribute (int)
     */
    private int total;
    /**
     * Attribute (String)
     */
    private String curAcad;
    /**
     * Attribute (String)
     */
    private String license;

    public String getCurAcad() {
        return curAcad;
    }

    public void setCurAcad(String curAcad) {
        this.curAcad = curAcad;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Amount is kept as a String, so any number parsing is left to callers.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSignable() {
        return signable;
    }

    public void setSignable(String signable) {
        this.signable = signable;
    }

    public String getNameEnglish() {
        return nameEnglish;
    }

    public void setNameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegal() {
        return legal;
    }

    public void setLegal(String legal) {
        this.legal = legal;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }


    /**
     * Tax is a String too, stored exactly as set.
     */
    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    /**
     * Null until setId is called, like every String field here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMustObserv() {
        return mustObserv;
    }

    public void setMustObserv(String mustObserv) {
        this.mustObserv = mustObserv;
    }


    public String getInternet() {
        return internet;
    }

    public void setInternet(String internet) {
        this.internet = internet;
    }

    /**
     * Each boolean flag is false until set.
     */
    public boolean isCheckSpanish() {
        return checkSpanish;
    }

    public void setCheckSpanish(boolean checkSpanish) {
        this.checkSpanish = checkSpanish;
    }

    public boolean isCheckEnglish() {
        return checkEnglish;
    }

    public void setCheckEnglish(boolean checkEnglish) {
        this.checkEnglish = checkEnglish;
    }

    public boolean isCheckLegalized() {
        return checkLegalized;
    }

    public void setCheckLegalized(boolean checkLegalized) {
        this.checkLegalized = checkLegalized;
    }

    /**
     * Starts at 0 until set.
     */
    public int getCopyLegalized() {
        return copyLegalized;
    }

    public void setCopyLegalized(int copyLegalized) {
        this.copyLegalized = copyLegalized;
    }

    /**
     * Total is only stored, never worked out from the other fields, so callers must set it
     * themselves.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
