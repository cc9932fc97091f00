/*
 * Holds the action names, client names, list type and grouping settings shared by the schedule
 * screens.
 */
package com.melralor.es.ue.schedule;

public class ScheduleConstants {

	public static final String ACTION_GET_SCHEDULE_DASH 	= "ACTION_GET_SCHEDULE_DASH";
	public static final String ACTION_GET_SCHEDULE_GRID 	= "ACTION_GET_SCHEDULE_GRID";
	public static final String ACTION_GET_SCHEDULE_COURSE 	= "ACTION_GET_SCHEDULE_COURSE";
	public static final String SCHEDULE_GET_WEEK_CLIENT   	= "scheduleGetWeeklyClient";
	public static final String SCHEDULE_GET_COURSE_CLIENT 	= "scheduleGetCourseScheduleClient";
	public static final String SCHEDULE_GET_GRID_CLIENT 	= "scheduleGridClient";

    /**
     * The list fragment sends DASH to the weekly client and any other value to the course client.
     */
    public static enum TYPE {
        DASH,
        COURSE
    }
    
    /**
     * Number of item levels, and so of adapter view types.
     */
    public static int TOTAL_GROUPED = 2;
    
    public static String[] METHOD_TO_GROUP = new String[] {
    	"getDay"
    };
}
