/*
 * Renders a grades list with two row kinds: rows whose cell id is "section" show only a heading
 * name, and every other row shows the grade name, the grade text in its own color and a dot when a
 * grades notification for the row's course is unread. getItemViewType picks the kind and
 * getViewTypeCount tells the ListView there are two, so a recycled view always arrives with the
 * matching holder. Click and long-click listeners are cleared on every row view.
 */
package com.melralor.es.ue.grades;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.grades.model.GradesVO;

import java.util.List;

public class GradesAdapter extends ArrayAdapter<GradesVO> {

    public GradesAdapter(Context context, List<GradesVO> list) {
        super(context, R.layout.grades_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Views are inflated and a holder built only when no recycled view is given; a recycled
        // one already matches this position's type.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.grades_list_cell_section_normal_p_style1,parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                holder.gradeName = (TextView) convertView.findViewById(R.id.grades_section_name);
            } else {
                convertView = inflater.inflate(R.layout.grades_list_cell_item_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                holder.gradeName = (TextView) convertView.findViewById(R.id.grades_name);
                holder.grade = (TextView) convertView.findViewById(R.id.grades_grade);
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        GradesVO grade = getItem(position);

        if(type == 0){
            holder.gradeName.setText(grade.getGradeName());
        }else {
            holder.gradeName.setText(grade.getGradeName());
            holder.grade.setText(grade.getGrade());
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
            // every item row needs a valid color such as "#FF0000".
            holder.grade.setTextColor(Color.parseColor(grade.getGradeColor()));

            // The check uses the course id with no item id, so every item row of one course shows
            // the same dot state.
            if(NotificationCoreModel.getInstance().isNotificationUnread("grd", grade.getCourseId(),null)){
                convertView.findViewById(R.id.grades_notif_image).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.grades_notif_image).setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        GradesVO val = getItem(position);
        // getCellId must not be null here, since equals is called on it.
        if (val.getCellId().equals("section")) {
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class ViewHolder {
        TextView gradeName;
        TextView grade;
    }

    @Override
    public GradesVO getItem(int position) {
        return super.getItem(position);
    }
}
