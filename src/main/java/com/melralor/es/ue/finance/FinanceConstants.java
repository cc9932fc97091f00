/*
 * Holds the finance module's string constants in three groups: request names, action names whose
 * values equal their constant names, and key suffixes.
 */
package com.melralor.es.ue.finance;

public class FinanceConstants {
    public static final String GET_PAYMENTS = "financePayments";
    public static final String GET_PENDING_LIST = "financePending";
    public static final String GET_DETAIL = "financeDetail";
    public static final String GEY_PAYMENT_URL = "financePaymentUrl";

    public static final String ACTION_GET_PAYMENTS_LIST = "ACTION_GET_PAYMENTS_LIST";
    public static final String ACTION_GET_PENDING_LIST = "ACTION_GET_PENDING_LIST";
    public static final String ACTION_GET_DETAIL = "ACTION_GET_DETAIL";
    public static final String ACTION_GET_PAYMENT_URL = "ACTION_GET_PAYMENT_URL";

    /**
     * Each suffix starts with a hyphen, unlike the other constants.
     */
    public static final String KEY_PAYMENTS = "-PAYMENTS";
    public static final String KEY_PENDING = "-PENDING";
    public static final String KEY_DETAILS = "-DETAILS";
}
