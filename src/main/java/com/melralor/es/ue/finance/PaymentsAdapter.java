/*
 * Lists Payments rows, optionally preceded by one header row filled from the extra map. When extra
 * has any entry, getCount adds one row, getItemViewType marks position 0 as type 0, and getView
 * reads the header's five values from extra while shifting later positions down by one to reach
 * the list item. With an empty extra map there is no header, and positions map one to one onto
 * items. Each row type inflates its own layout and caches its TextViews in one shared ViewHolder
 * class, of which only that type's fields are set.
 */
package com.melralor.es.ue.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.Payments;

import java.util.HashMap;
import java.util.List;

public class PaymentsAdapter extends ArrayAdapter<Payments> {

    /**
     * Header values keyed by name; its size alone decides whether the header row exists.
     */
    private HashMap<String, Object> extra;

    public PaymentsAdapter(Context context, List<Payments> payments, HashMap<String, Object> extra) {
        super(context, R.layout.finance_payments_cell, payments);

        this.extra = extra;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed before inflation because it picks which layout to inflate and which
        // holder fields to set up.
        int type = getItemViewType(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();

            // Only header rows take this branch, since getItemViewType returns 0 only when extra
            // is non-empty.
            if (type == 0 && extra.size() > 0) {
                convertView = inflater.inflate(R.layout.finance_payments_header_cell, parent, false);

                viewHolder.mFinanceBillingPeriod = (TextView) convertView.findViewById(R.id.finance_payments_billing_period);
                viewHolder.mFinancePeriodicity = (TextView) convertView.findViewById(R.id.finance_payments_periodicity);
                viewHolder.mFinancePaymentMethod = (TextView) convertView.findViewById(R.id.finance_payments_payment_method);
                viewHolder.mFinanceBank = (TextView) convertView.findViewById(R.id.finance_payments_bank);
                viewHolder.mFinanceCCC = (TextView) convertView.findViewById(R.id.finance_payments_ccc);

            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.finance_payments_cell, parent, false);
                viewHolder.mFinanceAmountCanceled = (TextView) convertView.findViewById(R.id.finance_payments_amount_canceled);
                viewHolder.mFinanceAmountBilled = (TextView) convertView.findViewById(R.id.finance_payments_amount_billed);
                viewHolder.mFinanceAmountPaid = (TextView) convertView.findViewById(R.id.finance_payments_amount_paid);
                viewHolder.mFinanceAmountRemaining = (TextView) convertView.findViewById(R.id.finance_payments_amount_remaining);
                viewHolder.mFinanceAmountReimbursed = (TextView) convertView.findViewById(R.id.finance_payments_amount_reimbursed);
                viewHolder.mFinancePaidDate = (TextView) convertView.findViewById(R.id.finance_payments_paid_date);
                viewHolder.mFinanceStatus = (TextView) convertView.findViewById(R.id.finance_payments_status);
                viewHolder.mFinanceConcept = (TextView) convertView.findViewById(R.id.finance_payments_concept);
                viewHolder.mFinanceMonth = (TextView) convertView.findViewById(R.id.finance_payments_month);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled convertView has the same type as this position because getViewTypeCount
        // reports two types, so its holder already has the fields this branch fills.
        if (type == 0) {

            // The header expects extra to hold billingPeriod, paymentDurationDisplay, paymentWay,
            // bank and ccc, and each value is shown through toString.
            viewHolder.mFinanceBillingPeriod.setText(extra.get("billingPeriod").toString());
            viewHolder.mFinancePeriodicity.setText(extra.get("paymentDurationDisplay").toString());
            viewHolder.mFinancePaymentMethod.setText(extra.get("paymentWay").toString());
            viewHolder.mFinanceBank.setText(extra.get("bank").toString());
            viewHolder.mFinanceCCC.setText(extra.get("ccc").toString());

        } else if (type == 1) {
            // The header row only exists when there is extra information
            Payments payments = getItem(extra.size() > 0 ? position - 1 : position);

            viewHolder.mFinanceAmountCanceled.setText(payments.getAmountCanceled());
            viewHolder.mFinanceAmountBilled.setText(payments.getAmountBilled());
            viewHolder.mFinanceAmountPaid.setText(payments.getAmountPaid());
            viewHolder.mFinanceAmountRemaining.setText(payments.getAmountRemaining());
            viewHolder.mFinanceAmountReimbursed.setText(payments.getAmountReimbursed());
            viewHolder.mFinancePaidDate.setText(payments.getPaidDate());
            viewHolder.mFinanceStatus.setText(payments.getStatus());
            viewHolder.mFinanceConcept.setText(payments.getConcept());
            viewHolder.mFinanceMonth.setText(payments.getMonth());
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Example: three payments with a non-empty extra give four rows, with the header at 0 and
        // items 0 to 2 at positions 1 to 3; with an empty extra the count stays three.
        if (extra.size() > 0) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public Payments getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Replaces the map only; the header, the count and the position offset follow the new map on
     * the next getCount and getView calls.
     */
    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while extra has entries; every other position, and every
        // position when extra is empty, is a payment row.
        if (position == 0 && extra.size() > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header rows and payment rows separately, so a header view
        // is not rebound as a payment row.
        return 2;
    }

    /**
     * One holder class serves both layouts: payment rows set the first nine fields, the header row
     * sets the last five, and the rest stay null.
     */
    private static class ViewHolder {
        TextView mFinanceAmountCanceled;
        TextView mFinanceAmountBilled;
        TextView mFinanceAmountPaid;
        TextView mFinanceAmountRemaining;
        TextView mFinanceAmountReimbursed;
        TextView mFinancePaidDate;
        TextView mFinanceStatus;
        TextView mFinanceConcept;
        TextView mFinanceMonth;

        TextView mFinanceBillingPeriod;
        TextView mFinancePeriodicity;
        TextView mFinancePaymentMethod;
        TextView mFinanceBank;
        TextView mFinanceCCC;
    }

}
