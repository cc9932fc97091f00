/*
 * Shared keys and settings for the course module: the module key, list filters, method names used
 * to group and filter courses, the number of row types, and request and data keys. The method
 * names, the filter name and TOTAL_GROUPED are not final, so they can be reassigned at runtime.
 */
package com.melralor.es.ue.course;

public class CourseConstants {

    public static final String KEY_MODULE = "course";

    public static final String FILTER_ACTUAL = "ACTUAL";
    public static final String FILTER_PAST = "PAST";
    public static String[] METHOD_TO_GROUP = {"getTypeId"};
    public static String METHOD_TO_FILTER = "getCourseId";

    /**
     * CourseAdapter returns this as its view type count: level 0 for section headers and level 1
     * for course rows.
     */
    public static int TOTAL_GROUPED = 2;

    public static final String COURSE_GET_LIST_CLIENT = "courseGetListClient";
    public static final String COURSE_LIST_RESPONSE = "courseListResponse";

    public static final String COURSE_LIST = "courseList";
    public static final String COURSE_NAME = "courseName";
    public static final String COURSE_ID = "courseId";
    public static final String COURSE_DATA = "courseData";
    public static final String COURSE_LMS = "courseIdLMS";

    public static final String TYPE_PROGRAM = "TYPE_PROGRAM";
    public static final String TYPE_DASH = "TYPE_DASH";
    public static final String TYPE_NO_DASH = "TYPE_NO_DASH";



}
