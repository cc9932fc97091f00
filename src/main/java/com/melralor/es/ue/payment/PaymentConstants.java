/*
 * Holds the broadcast action shared by payment senders and receivers.
 */
package com.melralor.es.ue.payment;

public class PaymentConstants {

    public static final String BROADCAST_SYNC_PAYMENT = "BROADCAST_SYNC_PAYMENT";
}
