/*
 * Shared string names for the news response, the news actions and their service clients, so
 * senders and receivers use the same text.
 */
package com.melralor.es.ue.news;

public class NewsConstants {

    public static final String RESPONSE_TIDINGS = "responseNews";
    public static final String ACTION_GET_NEWS = "ACTION_GET_NEWS";
    public static final String NEWS_GET_NEWS_CLIENT = "newsGetNewsClient";
    public static final String ACTION_SUBSCRIBE_TO_EVENT = "ACTION_SUBSCRIBE_TO_EVENT";
    public static final String NEWS_SUBSCRIBE = "newsSuscribeEvent";

}
