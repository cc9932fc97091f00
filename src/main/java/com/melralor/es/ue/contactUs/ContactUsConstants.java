/*
 * Holds the action name, remote service name and grouping settings for the contact-us list
 * request.
 */
package com.melralor.es.ue.contactUs;

public class ContactUsConstants {

    public static final String GET_CONTACT_LIST = "GET_CONTACT_LIST";
    public static final String MASHUP_GET_LIST = "contactUsClientV2";

    public static int TOTAL_GROUPED = 2;
    public static String[] METHOD_TO_GROUP = {"getService"};

}
