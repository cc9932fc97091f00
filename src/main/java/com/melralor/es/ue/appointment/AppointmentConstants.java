/*
 * Holds the shared names the appointment screens pass around. Each ACTION_* constant is paired
 * with a method-name constant in AppointmentTask.executeTask calls, for example
 * ACTION_GET_CATEGORY_LIST with GET_CATEGORY_LIST. The KEY_* constants name entries in content
 * maps and result extras. The last two fields configure how category lists are grouped.
 */
package com.melralor.es.ue.appointment;

public class AppointmentConstants {

    public static final String ACTION_GET_CATEGORY_LIST = "ACTION_GET_CATEGORY_LIST";
    public static final String ACTION_GET_DAY_LIST = "ACTION_GET_DAY_LIST";
    public static final String ACTION_GET_TIMESLOT_LIST = "ACTION_GET_TIMESLOT_LIST";
    public static final String ACTION_LOCK_TIMESLOT = "ACTION_LOCK_TIMESLOT";
    /**
     * Unlike the other ACTION_* constants, this value has no "ACTION_" prefix. Compare against the
     * constant, not a string built from its name.
     */
    public static final String ACTION_MAKE_APPOINTMENT = "MAKE_APPOINTMENT";
    public static final String ACTION_CANCEL_APPOINTMENT = "ACTION_CANCEL_APPOINTMENT";
    public static final String ACTION_CANCEL_APPOINTMENT_DASH = "ACTION_CANCEL_APPOINTMENT_DASH";
    public static final String ACTION_GET_APPOINTMENT_LIST = "ACTION_GET_APPOINTMENT_LIST";

    /**
     * Second argument to AppointmentTask.executeTask; the category fragment passes
     * GET_CATEGORY_LIST and the detail fragment passes CANCEL_APPOINTMENT.
     */
    public static final String GET_APPOINTMENT_LIST = "appointmentGetAppointmentsClient";
    public static final String GET_CATEGORY_LIST = "appointmentGetCategoriesClient";
    public static final String GET_DAY_LIST = "appointmentGetDayListClient";
    public static final String GET_TIMESLOT_LIST = "appointmentGetTimeslotsClient";
    public static final String MAKE_APPOINTMENT = "appointmentMakeAppointmentClient";
    public static final String CANCEL_APPOINTMENT = "appointmentCancelAppointmentClient";
    public static final String LOCK_TIMESLOT = "appointmentLockTimeslotClient";

    /**
     * Keys for entries in the "com.melralor.content" map and in result extras.
     */
    public static final String KEY_ELEMENTS = "KEY_ELEMENTS";
    /**
     * KEY_CATEGORY carries an AppointmentCategory to the calendar screen. KEY_APPOINTMENT carries
     * an Appointment both into the detail screen and back from the calendar screen's result.
     */
    public static final String KEY_CATEGORY = "KEY_CATEGORY";
    public static final String KEY_APPOINTMENT = "KEY_APPOINTMENT";
    public static final String KEY_TIMESLOT_DAY = "KEY_TIMESLOT_DAY";
    public static final String KEY_TIMESLOT = "KEY_TIMESLOT";
    public static final String KEY_LOCK_ID = "KEY_LOCK_ID";

    public static final String CELL_TICKET = "ticket";
    public static final String CELL_CATEGORY = "category";
    public static final String CELL_SITE = "site";

    /**
     * These are not final, so reassigning them changes every grouped list built afterwards.
     * METHOD_TO_GROUP names the getter by string for GroupedListCreator.getGroupedList, so
     * renaming getSiteId without updating this value breaks grouping.
     */
    public static int TOTAL_GROUPED = 2;
    public static String[] METHOD_TO_GROUP = {"getSiteId"};
}
