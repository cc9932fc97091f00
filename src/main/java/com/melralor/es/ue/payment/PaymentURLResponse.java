/*
 * Invisible activity that turns an incoming ueMobile URI into a payment-result broadcast. It reads
 * the status and message extras, fills in defaults and sends them under the sync-payment action
 * for PaymentReceiver. It finishes right away on every path.
 */
package com.melralor.es.ue.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melralor.es.ue.R;

public class PaymentURLResponse  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Uri data = this.getIntent().getData();
        Bundle bundle = this.getIntent().getExtras();
        if (data != null) {

            String scheme = data.getScheme();
            // The scheme match is case-sensitive, and any other scheme sends nothing.
            if (scheme.equals("ueMobile")) {
                String status = bundle != null ? bundle.getString("status") : null;
                String message = bundle != null ? bundle.getString("message") : null;

                if (status == null) {
                    status = "NOK";
                }

                // A missing status counts as NOK, and only NOK gets the default error text. For
                // example, status OK with no message broadcasts a null message.
                if (message == null && status.equals("NOK")) {
                    message = getString(R.string.finance_msg_error_payment);
                }

                this.processResponse(status,message);
            }

        }
        finish();
    }

    private void processResponse(String status, String message) {
        Intent intent = new Intent(PaymentConstants.BROADCAST_SYNC_PAYMENT);
        intent.putExtra("status", status);
        intent.putExtra("message", message);

        sendBroadcast(intent);
    }

}
