package com.melralor.es.ue.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.grades.model.ActivitiesVO;

import java.util.List;

/**
 * The Class GradesProfessorActivitiesAdapter - based on ArrayAdapter<ActivitiesVO>.
 */
public class GradesProfessorActivitiesAdapter extends ArrayAdapter<ActivitiesVO> {

    /**
     * Instantiates a new grades professor activities adapter.
     *
     * @param context the context from which the adapter is created
     * @param values  the ArrayList with the data
     */
    public GradesProfessorActivitiesAdapter(final Context context,
                                            final List<ActivitiesVO> values) {
        // The layout given here is not the one getView uses. getView inflates one of two layouts,
        // chosen by the row's view type.
        super(context, R.layout.grades_professor_activities_list_cell_item_normal_p_stype1, values);
    }

    /**
     * Displays the detail of the row item in the list view.
     *
     * @param position    The position of the item in the list
     * @param convertView the current view that displays the item
     * @param parent      the parent containing the previous view
     * @return the item display
     */
    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {

        View layout = null;
        // Type 0 marks a section header row. getItemViewType decides this from the item's cell id.
        final boolean isGroup = (getItemViewType(position)
                == 0);
        final ViewHolder holder;

        // The ListView only passes back a convertView of the same view type, so the holder taken
        // from a recycled view always matches its layout.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if (isGroup) {
                layout = inflater.inflate(R.layout.grades_professor_activities_list_cell_section_normal_p_stype1,
                        parent, false);
                // Setting a click listener, even a null one, makes the header view clickable. Taps
                // on a header are then handled by the header and never reach the list's item click
                // listener. Long clicks are turned off as well.
                layout.setOnClickListener(null);
                layout.setOnLongClickListener(null);
                layout.setLongClickable(false);
                holder.activityName = (TextView) layout.findViewById(R.id.grades_activity_name);
            } else {
                layout = inflater.inflate(R.layout.grades_professor_activities_list_cell_item_normal_p_stype1,
                        parent, false);
                holder.activityName = (TextView) layout.findViewById(R.id.grades_activity_name);
            }
            layout.setTag(holder);
        } else {
            layout = convertView;
            holder = (ViewHolder) layout.getTag();
        }
        final ActivitiesVO activity = getItem(position);
        if (isGroup) {
            holder.activityName.setText(activity.getActivityName());
        } else {
            holder.activityName.setText(activity.getActivityName());
        }
        return layout;
    }

    /**
     * Checks if the item is a section or single item.
     *
     * @param position the position of the item
     * @return 0 if the item is a section, 1 otherwise
     */
    @Override
    public int getItemViewType(final int position) {
        final ActivitiesVO item = getItem(position);
        // Only the exact, case-sensitive cell id "section" counts as a header. A null cell id
        // throws a NullPointerException here.
        if (item.getCellId().equals("section")) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Gets the item at the given position in the list.
     *
     * @param position the position of the item
     * @return the activity at that position
     */
    @Override
    public ActivitiesVO getItem(final int position) {
        return super.getItem(position);
    }

    /**
     * Gets the number of view types used by the adapter.
     *
     * @return the view type count
     */
    @Override
    public int getViewTypeCount() {
        // Every value getItemViewType returns (0 and 1) must lie between 0 and this count minus
        // one.
        return 2;
    }

    /**
     * The Class ViewHolder.
     */
    private static class ViewHolder {
        TextView activityName;
    }
}
