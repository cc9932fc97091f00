/*
 * String keys shared by the directory screens. They cover the bundle key for the selected entry,
 * the two view names DirectoryActivity chooses between, and names of lists, requests and clients,
 * of which the invitation pair is passed to DirectoryTask.
 */
package com.melralor.es.ue.directory;

public class DirectoryConstants {

    /**
     * Key under which the selected DirectoryVO sits in the "com.melralor.content" map.
     */
    public static final String KEY_DIRECTORY = "com.melralor.directory";
    public static final String VIEW_DETAIL = "DIRECTORY_DETAIL";
    public static final String VIEW_FILTER = "DIRECTORY_FILTER";
    public static final String CAMPUS_LIST = "CAMPUS_LIST";
    public static final String CAREER_LIST = "CAREER_LIST";
    public static final String GENERATION_LIST = "GENERATION_LIST";
    public static final String SEARCH_DIRECTORY_BY_FILTER = "SEARCH_DIRECTORY_BY_FILTER";
    public static final String GET_DIRECTORY_FILTERS = "GET_DIRECTORY_FILTERS";
    public static final String SEND_INVITATION = "SEND_INVITATION";

    public static final String DIRECTORY_GET_FILTERS_CLIENT = "directoryGetFilterClient";
    public static final String DIRECTORY_SEARCH_BY_FILTERS_CLIENT = "directorySearchFilterClient";
    public static final String DIRECTORY_SEND_CONTACT_CLIENT = "directorySendInvitationClient";
}
