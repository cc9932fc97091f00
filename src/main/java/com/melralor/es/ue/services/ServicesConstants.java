package com.melralor.es.ue.services;

/**
 * Keys shared by the services screen and its task.
 */
public class ServicesConstants {

    /**
     * Mashup used when the arguments carry no MASHUP_NAME.
     */
    public static final String GET_LIST = "servicesGetListClient";
    /**
     * "com.melralor.type" value that marks services notifications as read.
     */
    public static final String TYPE_SERVICES = "SERVICES_TYPE";
}
