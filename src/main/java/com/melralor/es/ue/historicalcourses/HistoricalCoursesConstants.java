/*
 * Holds the string keys shared across the historical courses feature: action keys, the method
 * names sent with them, and credit status and category names.
 */
package com.melralor.es.ue.historicalcourses;

public class HistoricalCoursesConstants {

	/* interface action key's */

    public final static String ACTION_GET_HISTORICAL_COURSES_LIST = "ACTION_GET_HISTORICAL_COURSES_LIST";
	public final static String ACTION_GET_HISTORICAL_CREDITS = "ACTION_GET_HISTORICAL_CREDITS";
	public final static String ACTION_GET_HISTORICAL_ACTIVITY = "ACTION_GET_HISTORICAL_ACTIVITY";

	/**
	 * Sent together with the matching action key, as the list fragment passes
	 * ACTION_GET_HISTORICAL_COURSES_LIST with HISTORICAL_COURSES_LIST to HistoricalCoursesTask.
	 */
	public final static String HISTORICAL_COURSES_LIST = "historicalRecordsGetListClient";
	public final static String HISTORICAL_COURSES_CREDITS = "historicalRecordsGetCreditsListClient";
	public final static String HISTORICAL_COURSES_ACTIVITY = "historicalRecordsGetActivitiesClient";

	public final static String CREDIT_TYPE = "type";

	/**
	 * Four credit status names, followed by five credit category names.
	 */
	public final static String CREDIT_APPROVED = "APPROVED";
	public final static String CREDIT_ENROLLED = "ENROLLED";
	public final static String CREDIT_PENDING = "PENDING";
	public final static String CREDIT_TOTAL = "TOTAL";

	public final static String CREDIT_BASIC = "basicCredits";
	public final static String CREDIT_MANDATORY = "mandatoryCredits";
	public final static String CREDIT_OPTIONAL = "optionalCredits";
	public final static String CREDIT_FREE = "freeElectionCredits";
	public final static String CREDIT_COMPLEMENTARY = "complementaryCredits";
	
}
