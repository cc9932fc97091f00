/*
 * Stand-in for Google Play services' ConnectionResult: the real one reports how a connection to
 * the device service went; this carries the error code of a result.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
