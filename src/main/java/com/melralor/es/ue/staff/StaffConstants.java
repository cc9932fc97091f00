package com.melralor.es.ue.staff;

public class StaffConstants {
    /**
     * Key under which a StaffVO travels in the "com.melralor.content" map given to StaffDetail.
     */
    public static final String KEY_STAFF = "com.melralor.staff";

    public static final String MASHUP_GET_LIST = "staffGetStaffClient";
}
