/*
 * Broadcast receiver that passes payment results to an OnPaymentListener. It copies the status and
 * message extras, then calls the listener only when the action is the sync-payment broadcast.
 */
package com.melralor.es.ue.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PaymentReceiver  extends BroadcastReceiver {

    OnPaymentListener fragmentMelralor;
    String message;
    String status;

    public PaymentReceiver(OnPaymentListener fragmentMelralor) {
        this.fragmentMelralor = fragmentMelralor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read before the action check, so these fields hold the latest values even for
        // other actions.
        this.message = intent.getStringExtra("message");
        this.status = intent.getStringExtra("status");

        if (PaymentConstants.BROADCAST_SYNC_PAYMENT.equals(intent.getAction())) {
            hideSyncPayment();
        }
    }


    private void hideSyncPayment() {
        fragmentMelralor.onPaymentReceived(this.status, this.message);
    }
}
