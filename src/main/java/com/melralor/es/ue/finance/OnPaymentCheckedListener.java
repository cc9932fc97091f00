/*
 * Callback that receives a Pending item and whether its checkbox is now checked.
 */
package com.melralor.es.ue.finance;

import com.melralor.es.ue.finance.model.Pending;

public interface OnPaymentCheckedListener {
    public void onPaymentChecked(boolean isChecked, Pending pending);
}
