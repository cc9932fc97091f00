/*
 * Names the support login action and the suffix of the support app config file.
 */
package com.melralor.es.ue.support;

public class SupportConstants {
    public static final String ACTION_LOGIN_SUPPORT = "ACTION_LOGIN_SUPPORT";
    public static final String SUPPORT_TYPE = "support";
}
