/*
 * Holds four public String constants for the home package, so callers can share fixed identifiers
 * instead of repeating literals.
 */
package com.melralor.es.ue.home;

/**
 * Home constants
 */

public class HomeConstants {
    public static final String CHANGE_PROFILE = "CHANGE_PROFILE";
    public static final String AUTH_LOGIN_LIGHT_CLIENT = "authLoginLightClient";
    public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT = "authLoginMultiprofileClient";
    public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
}
