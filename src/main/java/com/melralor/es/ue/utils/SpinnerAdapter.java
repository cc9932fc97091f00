package com.melralor.es.ue.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.certificate.model.DeliveryVO;

import java.util.List;

/**
 * Spinner adapter for the delivery types. Each row, closed or dropped down, shows the delivery
 * name. Position 0 is the "select" placeholder that the caller puts first.
 */
public class SpinnerAdapter extends ArrayAdapter<DeliveryVO> {

    public SpinnerAdapter(Context context, int resource, List<DeliveryVO> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The row layouts are plain TextViews, as ArrayAdapter requires.
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
