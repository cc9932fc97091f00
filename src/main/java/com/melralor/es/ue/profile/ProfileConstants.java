/*
 * Holds the action names ProfileTask switches on to choose its request and reply handling, and the
 * mashup names that callers pass to executeTask with them. The values are sent or compared as
 * plain strings.
 */
package com.melralor.es.ue.profile;

public class ProfileConstants {

    //ACTIONS
    public static final String ACTION_GET_PROFILE = "ACTION_GET_PROFILE";
    public static final String ACTION_UPDATE_PROFILE = "ACTION_UPDATE_PROFILE";
    public static final String ACTION_REFRESH_PROFILE = "ACTION_REFRESH_PROFILE";
    public static final String ACTION_SHARE_LOCATION = "ACTION_SHARE_LOCATION";
    public static final String ACTION_GET_DATA_LIST = "ACTION_GET_DATA_LIST";

    //MASHUPS
    public static final String PROFILE_GET_PRIVATE_PROFILE_CLIENT = "profileGetPrivateProfileClientV2";
    public static final String PROFILE_UPDATE_CLIENT = "profileUpdateClientV2";
    public static final String PROFILE_SHARE_LOCATION_CLIENT = "profileShareMyLocationChangeStatusClient";
    public static final String PROFILE_GET_DATA_LIST = "profileGetDataLists";

}
