/*
 * Serializable holder for a module row's name and cellId; cellId has a setter but no getter here.
 */
package com.melralor.es.ue.schedule.model;

import java.io.Serializable;

/**
 * A module (time slot) row of the week grid.
 */
public class ModuleVO implements Serializable {

    private static final long serialVersionUID = -7747213790420356309L;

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
