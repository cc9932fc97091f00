/*
 * Holds one certificate entry of a request as plain text fields, set one at a time through
 * setters. Only the amount, document id, name, legal and english flags and the two document URIs
 * can be read back. Every value stays a String, amounts and flags included, so callers compare or
 * parse it themselves.
 */
package com.melralor.es.ue.certificate.model;

import java.io.Serializable;

/**
 * One certificate of a request, as listed inside RequestVO. Legal and english are "1" or "0";
 * uriDoc and uriSign are set once the document is issued.
 */
public class CertificateRequestVO implements Serializable {

    /**
     * Fixed so that entries saved inside serialized request lists still read back after compatible
     * class changes; a different value makes those stored copies fail to deserialize.
     */
    private static final long serialVersionUID = -3395226173690384716L;
    /**
     * Kept as text exactly as set, so any sum or comparison needs parsing first; it is null if the
     * setter was never called.
     */
    private String amount;
    private String docId;
    private String tax;
    private String curAcad;
    private String requested;
    private String statusId;
    private String name;
    private String nameEnglish;
    private String requestDate;
    /**
     * Compared as text, so a check reads "1".equals(getLegal()), which also gives false on null.
     */
    private String legal;
    private String english;
    private String id;
    private String internet;
    private String order;
    private String status;
    /**
     * Null until a setter supplies it, so readers check both URIs before building a link.
     */
    private String uriDoc;
    private String uriSign;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setCurAcad(String curAcad) {
        this.curAcad = curAcad;
    }

    public void setRequested(String requested) {
        this.requested = requested;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setInternet(String internet) {
        this.internet = internet;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUriDoc() {
        return uriDoc;
    }

    public void setUriDoc(String uriDoc) {
        this.uriDoc = uriDoc;
    }

    public String getUriSign() {
        return uriSign;
    }

    public void setUriSign(String uriSign) {
        this.uriSign = uriSign;
    }
}
