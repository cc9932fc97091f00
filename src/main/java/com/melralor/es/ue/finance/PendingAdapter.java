/*
 * Lists Pending items, each showing month, amount, concept and a checkbox, and tracks which items
 * are checked in a set owned by the adapter rather than in the recycled views. Every bind restores
 * the checkbox from that set and installs a click listener tied to the current item. A click
 * updates the set and then reports the new state and the item to the OnPaymentCheckedListener
 * given to the constructor.
 */
package com.melralor.es.ue.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.Pending;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PendingAdapter extends ArrayAdapter<Pending> {

    private OnPaymentCheckedListener onPaymentCheckedListener;

    /**
     * Membership uses Pending's equals and hashCode, which Pending does not override, so items are
     * matched by object identity.
     */
    private final Set<Pending> checkedItems = new HashSet<Pending>();

    public PendingAdapter(Context context, List<Pending> pendings, OnPaymentCheckedListener onPaymentCheckedListener) {
        super(context, R.layout.finance_pending_cell, pendings);

        this.onPaymentCheckedListener = onPaymentCheckedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.finance_pending_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mFinanceMonth = (TextView) convertView.findViewById(R.id.finance_month);
            viewHolder.mFinanceAmountPaid = (TextView) convertView.findViewById(R.id.finance_amount_paid);
            viewHolder.mFinanceConcept = (TextView) convertView.findViewById(R.id.finance_concept);
            viewHolder.mfinanceCheck = (CheckBox) convertView.findViewById(R.id.finance_checkbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Pending item = getItem(position);
        viewHolder.mFinanceMonth.setText(item.getMonth());
        viewHolder.mFinanceAmountPaid.setText(item.getAmountPaid());
        viewHolder.mFinanceConcept.setText(item.getConcept());
        // The state is set from the set on every bind, since a recycled row still shows the check
        // state of the item it displayed before.
        viewHolder.mfinanceCheck.setChecked(checkedItems.contains(item));
        // The listener is replaced on each bind so that a recycled checkbox reports the item now
        // shown, not the one it showed earlier.
        viewHolder.mfinanceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the CheckBox has already toggled, so isChecked reads
                // the new state.
                boolean isChecked = viewHolder.mfinanceCheck.isChecked();
                if (isChecked) {
                    checkedItems.add(item);
                } else {
                    checkedItems.remove(item);
                }

                onPaymentCheckedListener.onPaymentChecked(isChecked, item);
            }
        });

        return convertView;
    }

    @Override
    public Pending getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView mFinanceMonth;
        TextView mFinanceAmountPaid;
        TextView mFinanceConcept;
        CheckBox mfinanceCheck;
    }

}
