/*
 * Holds string keys and action names for the campus screens: the list fragment passes
 * ACTION_GET_CAMPUS_LIST and MAPS_CLIENT to CampusTask, and the map screen reads KEY_LAT and
 * KEY_LONG from each map point.
 */
package com.melralor.es.ue.campus;

/**
 * Campus constant action names and keys
 */
public class CampusConstants {

    public static final String CAMPUS_LIST = "campusList";

    public static final String ACTION_GET_CAMPUS_LIST = "ACTION_GET_CAMPUS_LIST";

    public static final String MAPS_RESPONSE_CLIENT = "mapsResponseClient";

    public static final String MAPS_CLIENT = "mapsCampusListClient";

    public static final String MAPS_LIST = "maps";

    public static final String KEY_MAPPOINTS = "mappoints";

    public static final String KEY_LAT = "lat";

    public static final String KEY_LONG = "long";

    public static final String KEY_NAME = "name";


}
