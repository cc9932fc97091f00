package com.melralor.es.ue.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.QuestionOption;

import java.util.List;

/**
 * Implements the ViewHolder pattern for performance.
 * The ViewHolder pattern optimizes the ListView's performance. Using the pattern enables your app to avoid repetitively calling
 * findViewById() while the ListView is scrolling.
 */
public class QuestionOptionAdapter extends ArrayAdapter<QuestionOption> {

    /**
     * This value is returned by isEnabled for every row. When it is false, the ListView ignores
     * clicks on all options.
     */
    private boolean enable;

    public QuestionOptionAdapter(Context context, List<QuestionOption> dataSource, boolean enable) {
        // This is the same layout that getView inflates.
        super(context, R.layout.survey_option_cell_normal_p_style1, dataSource);
        this.enable = enable;
    }

    /**
     * ViewHolder pattern for performance.
     * High Performance ListView.
     */
    private static class ViewHolder {
        TextView option;    // Option name text view
        ImageView check;     // Selection icon
    }

    /**
     * Inflate the cell.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Initialize ViewHolder class
        ViewHolder holder = null;

        // Rows are recycled, so text and icon are set on every call. Otherwise a recycled row
        // would keep another option's check state.
        if (convertView == null) {
            // Initialize view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_option_cell_normal_p_style1, parent, false);

            // Cache the views
            holder = new ViewHolder();

            // Reference the Views
            holder.option = (TextView) convertView.findViewById(R.id.survey_question_option);
            holder.check = (ImageView) convertView.findViewById(R.id.survey_question_check);

            // View Cacheable
            convertView.setTag(holder);
        }
        else {
            // Get View
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data
        QuestionOption option = getItem(position);
        holder.option.setText(option.getName());
        // If is selected
        if (option.isSelected()) {
            holder.check.setImageResource(R.drawable.surveys_check_icon);
        } else {
            holder.check.setImageResource(R.drawable.surveys_uncheck_icon);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return enable;
    }

    @Override
    public QuestionOption getItem(int position) {
        return super.getItem(position);
    }
}
