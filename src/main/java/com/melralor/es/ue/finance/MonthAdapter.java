/*
 * Shows a list of Month items as rows of the finance_month_cell layout, and each row displays only
 * the month's name. getView inflates a row once, keeps its TextView in a ViewHolder stored as the
 * view's tag, and refills that TextView for each position when the row is reused.
 */
package com.melralor.es.ue.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.finance.model.Month;

import java.util.List;

public class MonthAdapter extends ArrayAdapter<Month> {

    public MonthAdapter(Context context, List<Month> months) {
        super(context, R.layout.finance_month_cell, months);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached; otherwise the holder set here is read back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.finance_month_cell, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mMonthName = (TextView) convertView.findViewById(R.id.finance_month_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Month month = getItem(position);

        viewHolder.mMonthName.setText(month.getName());

        return convertView;
    }

    @Override
    public Month getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView mMonthName;
    }

}
