/*
 * Serializable holder for a day column's name and cellId; cellId can be set but not read back
 * here.
 */
package com.melralor.es.ue.schedule.model;

import java.io.Serializable;

/**
 * A day column of the week grid.
 */
public class DayVO implements Serializable {

    private static final long serialVersionUID = 5120493305768845121L;

    private String cellId;
    private String name;

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
