/*
 * Stand-in for Google Play services' Api: the real one names a service API that a client adds;
 * this only names it.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
