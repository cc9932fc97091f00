/*
 * Holds string keys, action names, service method names and refresh setting names shared by the
 * queue screens.
 */
package com.melralor.es.ue.queue;

public class QueueConstants {
	public static final String KEY_QUEUE = "KEY_QUEUE";
	public static final String KEY_SCHEDULE = "KEY_SCHEDULE";

	public static final String ACTION_GET_CATEGORY_LIST = "ACTION_GET_CATEGORY_LIST";
	public static final String ACTION_GET_CATEGORY = "ACTION_GET_CATEGORY";
	public static final String ACTION_GET_TICKET = "ACTION_GET_TICKET";

	/**
	 * Compared with Queue.getCellId() in QueueAdapter to pick the site, category or ticket row
	 * layout.
	 */
	public static final String CELL_SITE = "site";
	public static final String CELL_CATEGORY = "category";
	public static final String CELL_TICKET = "ticket";

	public static final String GET_CATEGORY_LIST = "queueGetCategoriesClient";
	public static final String GET_CATEGORY = "queueGetCategoryClient";
	public static final String GET_TICKET = "queueGetTicketClient";
	
	public static final String SECONDS_CATEGORIES = "secondsToRefreshCategories";
	public static final String SECONDS_TICKET = "secondsToRefreshTicket";

	public static int TOTAL_GROUPED = 2;
	
    public static String[] METHOD_TO_GROUP = { 
    	"getDay" 
    };
}
