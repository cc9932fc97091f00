/*
 * Action and mashup client names that SocialListFragment hands to SocialTask to load the social
 * list.
 */
package com.melralor.es.ue.social;

public class SocialConstants {

    public static final String SOCIAL_SIMPLE_MINI_DASH_CLIENT = "socialGetListClientV2";

    public static final String ACTION_GET_SOCIAL_LIST = "ACTION_GET_SOCIAL_LIST";
}
