package com.melralor.es.ue.finance.model;

import java.io.Serializable;

/**
 * One billing month of the economic detail, saved inside FinanceModel lists. Its fields must stay
 * Serializable and serialVersionUID unchanged, or saved data will not load.
 */
public class Month implements Serializable {

    private static final long serialVersionUID = -7146624090518793231L;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
