/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: thrown by the real
 * service when the user can repair it; kept so that callers can catch it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (" + connectionStatusCode + ")");
    }
}
