/*
 * Renders each Activity of a list as one row of the historicalcourses_activity_cell layout,
 * showing its subject name, period year and formatted credits. getView inflates a row only when no
 * recycled view is offered and caches its three TextViews in a ViewHolder tag; on reuse it reads
 * them back from that tag before binding the item at the requested position.
 */
package com.melralor.es.ue.historicalcourses;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.historicalcourses.model.Activity;

import java.util.List;

public class ActivityAdapter extends ArrayAdapter<Activity> {

    /**
     * Inner class used to setup the row
     */
    private static class ViewHolder {
        TextView subjectName, periodYear, credits;
    }

    public ActivityAdapter(final Context context, final List<Activity> activities) {
        super(context, R.layout.historicalcourses_activity_cell, activities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so inflation and view lookups
        // happen only here; with attachToRoot false the parent is used for layout parameters but
        // does not adopt the row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.historicalcourses_activity_cell, parent, false);

            // Reference the views
            viewHolder.subjectName = (TextView) convertView.findViewById(R.id.historicalcourses_activity_name);
            viewHolder.periodYear = (TextView) convertView.findViewById(R.id.historicalcourses_activity_period_year);
            viewHolder.credits = (TextView) convertView.findViewById(R.id.historicalcourses_activity_credits);

            // Caches the view holder into the view
            convertView.setTag(viewHolder);

        } else {
            // Rows inflated by this adapter carry the holder set in the branch above, so the cast
            // finds the same three TextViews without looking them up again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Activity item = getItem(position);

        // Sets the values to the views
        viewHolder.subjectName.setText(item.getSubjectName());
        viewHolder.periodYear.setText(item.getPeriodYear());
        // The credits string resource serves as the format pattern, with the item's credits as its
        // only argument.
        final String credits = String.format(getContext().getResources().getString(R.string.historicalcourses_credits), item.getCredits());
        viewHolder.credits.setText(credits);

        return convertView;
    }

    @Nullable
    @Override
    public Activity getItem(int position) {
        return super.getItem(position);
    }
}
