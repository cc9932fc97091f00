/*
 * Bundles the header text of one request with its list of CertificateRequestVO entries and one
 * DeliveryDataVO. Only the name, the status and the certificate list have getters; the other
 * fields are write-only here. Serializing the request writes the whole object graph, including the
 * list elements and the delivery record.
 */
package com.melralor.es.ue.certificate.model;

import java.io.Serializable;
import java.util.List;

/**
 * One certificate request of the user, with its certificates and delivery data. It is kept in
 * the RequestModel lists, so it and everything it holds must stay Serializable.
 */
public class RequestVO implements Serializable {

    /**
     * Fixed so saved requests keep reading back after compatible changes; a new value makes stored
     * copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6127905534419071528L;
    private String date;
    private String obs;
    private String amount;
    private String titleId;
    private String deliveryType;
    private String bank;
    private String programName;
    private String name;
    private String planId;
    private String time;
    private String descLega;
    private String plan;
    private String programId;
    private String status;
    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show up here; the
     * list type must also be serializable, as ArrayList is.
     */
    private List<CertificateRequestVO> certificates;
    /**
     * Stays null until the setter runs; a null field serializes without error.
     */
    private DeliveryDataVO deliveryDataVO;

    public void setDate(String date) {
        this.date = date;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDescLega(String descLega) {
        this.descLega = descLega;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the live list, so adding or removing items changes this request; it is null when
     * never set.
     */
    public List<CertificateRequestVO> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CertificateRequestVO> certificates) {
        this.certificates = certificates;
    }

    public void setDeliveryDataVO(DeliveryDataVO deliveryDataVO) {
        this.deliveryDataVO = deliveryDataVO;
    }
}
