package com.melralor.es.ue.directory.model;

import java.io.Serializable;

/**
 * A directory filter option shown by name.
 */
public class DirectoryFiltersVO implements Serializable {

    private static final long serialVersionUID = 6869930255845745297L;

    private String name;

    public String getName() {
        return name;
    }
}
