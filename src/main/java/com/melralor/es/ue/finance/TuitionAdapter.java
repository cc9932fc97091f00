/*
 * Lists Tuition items as rows of the finance_tuition_cell layout, showing name, status, credits,
 * credit price and amount. Each row is inflated once, and its five TextViews are cached in a
 * ViewHolder kept as the view's tag. The row is then refilled from the item at the given position
 * whenever it is bound or recycled.
 */
package com.melralor.es.ue.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.Tuition;

import java.util.List;

public class TuitionAdapter extends ArrayAdapter<Tuition> {

    public TuitionAdapter(Context context, List<Tuition> tuitions) {
        super(context, R.layout.finance_tuition_cell, tuitions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Without a recycled view a new row is inflated and its view lookups are done once; a
        // reused row reads the holder from its tag and skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.finance_tuition_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTuitionName = (TextView) convertView.findViewById(R.id.finance_tuition_name);
            viewHolder.mTuitionStatus = (TextView) convertView.findViewById(R.id.finance_tuition_status);
            viewHolder.mTuitionCredits = (TextView) convertView.findViewById(R.id.finance_tuition_credits);
            viewHolder.mTuitionCreditPrice = (TextView) convertView.findViewById(R.id.finance_tuition_credit_price);
            viewHolder.mTuitionAmount = (TextView) convertView.findViewById(R.id.finance_tuition_amount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Tuition tuition = getItem(position);

        // Every field is set on each bind so that a recycled row shows nothing left over from its
        // previous item.
        viewHolder.mTuitionName.setText(tuition.getName());
        viewHolder.mTuitionStatus.setText(tuition.getStatus());
        viewHolder.mTuitionCredits.setText(tuition.getCredits());
        viewHolder.mTuitionCreditPrice.setText(tuition.getCreditPrice());
        viewHolder.mTuitionAmount.setText(tuition.getAmmount());

        return convertView;
    }

    /**
     * Delegates unchanged to ArrayAdapter, which already returns the element type.
     */
    @Override
    public Tuition getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView mTuitionName;
        TextView mTuitionStatus;
        TextView mTuitionCredits;
        TextView mTuitionCreditPrice;
        TextView mTuitionAmount;
    }
}
