/*
 * Holds the delivery details of one request as text; every field has a setter and none has a
 * getter, so this class gives nothing back directly.
 */
package com.melralor.es.ue.certificate.model;

import java.io.Serializable;

/**
 * The delivery data of a certificate request, kept inside RequestVO.
 */
public class DeliveryDataVO implements Serializable {

    /**
     * Kept fixed because the object is serialized inside its RequestVO; a changed value makes
     * stored copies fail to read.
     */
    private static final long serialVersionUID = 8836052171541389062L;
    private String delivery;
    private String aprPostal;
    private String address;
    private String province;
    private String addressNumber;
    private String town;
    private String phone;
    private String vial;
    private String deliveryDate;
    /**
     * Being a String, a postal code such as "08001" keeps its leading zero, which an int would
     * drop.
     */
    private String codPostal;
    private String campus;

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setAprPostal(String aprPostal) {
        this.aprPostal = aprPostal;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVial(String vial) {
        this.vial = vial;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }
}
