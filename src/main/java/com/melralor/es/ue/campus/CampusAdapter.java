package com.melralor.es.ue.campus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.campus.model.CampusVO;

import java.util.List;

/**
 * Adapter to define the view for each campus in the campus list
 */

public class CampusAdapter extends ArrayAdapter<CampusVO> {

    /**
     * ctor for the adapter
     *
     * @param context application context
     * @param foods   List of campus to inflate the view
     */
    public CampusAdapter(Context context, List<CampusVO> foods) {
        // Same row layout that getView inflates.
        super(context, R.layout.campus_list_cell_item_normal_p_style1, foods);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The holder is stored as the view's tag on first inflate, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view
            // for row
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.campus_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.campusName = (TextView) convertView.findViewById(R.id.campus_name);
            holder.campusDescription = (TextView) convertView.findViewById(R.id.campus_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        CampusVO item = getItem(position);
        // Both fields are set on every call because a recycled row still shows the previous item.
        holder.campusName.setText(item.getCampusName());
        holder.campusDescription.setText(item.getDescription());

        // Return the completed view to render on screen
        return convertView;

    }

    /**
     * ViewHolder for each list item
     */
    private static class ViewHolder {
        /**
         * Cached child views of one row.
         */
        TextView campusName;
        TextView campusDescription;

    }

}
