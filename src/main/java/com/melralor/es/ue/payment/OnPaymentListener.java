/*
 * Callback that delivers a payment result as status and message strings.
 */
package com.melralor.es.ue.payment;

public interface OnPaymentListener {

    void onPaymentReceived(String status, String message);
}
