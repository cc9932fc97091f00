package com.melralor.es.ue.certificate.model;

import java.io.Serializable;

/**
 * A country (id and name) offered by the certificate list answer. It is kept in the CertificateModel
 * lists and passed in bundles, so it must stay Serializable.
 */
public class CountryVO implements Serializable {

    private static final long serialVersionUID = 2749683350121574302L;
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The spinners show this class through a plain ArrayAdapter, which displays toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
