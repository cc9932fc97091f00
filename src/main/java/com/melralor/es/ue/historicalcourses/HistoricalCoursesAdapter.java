/*
 * Binds each HistoricalCourse to a historicalcourses_cell row for a list view. getView inflates a
 * row only when no recycled view is supplied and stores a ViewHolder as the view's tag, so
 * recycled rows skip the findViewById lookups. Name, period, the three grades and opportunities
 * are set as given, while credits, type and group are wrapped in localized format strings.
 */
package com.melralor.es.ue.historicalcourses;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.historicalcourses.model.HistoricalCourse;

import java.util.List;

public class HistoricalCoursesAdapter extends ArrayAdapter<HistoricalCourse> {

    /**
     * Caches one row's TextViews; stored as that row view's tag.
     */
    private static class ViewHolder {
        TextView subjectName;
        TextView periodYear;
        TextView credits;
        TextView type;
        TextView group;
        TextView grade1;
        TextView grade2;
        TextView grade3;
        TextView opportunities;
    }

    public HistoricalCoursesAdapter(Context context, List<HistoricalCourse> subjectList) {
        super(context, R.layout.historicalcourses_cell, subjectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View view;
        // No recycled row: inflate without attaching to parent, since the ListView attaches the
        // returned view itself.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.historicalcourses_cell, parent, false);
            viewHolder.subjectName = (TextView) view.findViewById(R.id.historicalcourses_name);
            viewHolder.periodYear = (TextView) view.findViewById(R.id.historicalcourses_period_year);
            viewHolder.credits = (TextView) view.findViewById(R.id.historicalcourses_credits);
            viewHolder.type = (TextView) view.findViewById(R.id.historicalcourses_type);
            viewHolder.group = (TextView) view.findViewById(R.id.historicalcourses_group);
            viewHolder.grade1 = (TextView) view.findViewById(R.id.historicalcourses_grade1);
            viewHolder.grade2 = (TextView) view.findViewById(R.id.historicalcourses_grade2);
            viewHolder.grade3 = (TextView) view.findViewById(R.id.historicalcourses_grade3);
            // The opportunities value is shown in the historicalcourses_spent view.
            viewHolder.opportunities = (TextView) view.findViewById(R.id.historicalcourses_spent);
            view.setTag(viewHolder);
        } else {
            // A recycled row carries the ViewHolder stored when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        HistoricalCourse subject = getItem(position);

        viewHolder.subjectName.setText(subject.getSubjectName());
        viewHolder.periodYear.setText(subject.getPeriodYear());
        viewHolder.grade1.setText(subject.getGrade1());
        viewHolder.grade2.setText(subject.getGrade2());
        viewHolder.grade3.setText(subject.getGrade3());
        viewHolder.opportunities.setText(subject.getOpportunities());

        Resources res = this.getContext().getResources();
        // Each format string takes the course value as its single argument, formatted in the
        // default locale.
        String sCredits = String.format(res.getString(R.string.historicalcourses_credits), subject.getCredits());
        String sType = String.format(res.getString(R.string.historicalcourses_type), subject.getType());
        String sGroup = String.format(res.getString(R.string.historicalcourses_group), subject.getGroup());

        viewHolder.credits.setText(sCredits);
        viewHolder.type.setText(sType);
        viewHolder.group.setText(sGroup);

        return view;
    }
}
