/*
 * Names the file-list action and server method FileTask uses, and the row-kind count FileAdapter
 * needs.
 */
package com.melralor.es.ue.file;

public class FileConstants {
    public static final String FILE_GET_FILE_BY_COURSE_CLIENT = "filesBBGetList";

    public static final String ACTION_GET_FILE_LIST  = "ACTION_GET_FILE_LIST";

    public static int TOTAL_GROUPED = 2;
    public static String[] METHOD_TO_GROUP = new String[]{"getType"};
}
