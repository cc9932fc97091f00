/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown by the real
 * service when it is missing; kept so that callers can catch it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
