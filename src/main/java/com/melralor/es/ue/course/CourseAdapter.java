/*
 * Shows CourseVO items as two kinds of rows. Level 0 is a section header showing only the course
 * name, and any other level is a course row with name, code, type and an unread-notification
 * marker. getItemViewType returns the item's level and getViewTypeCount returns TOTAL_GROUPED, so
 * the list hands back recycled views only for the same row type. That lets getView reuse the
 * ViewHolder kept in the view's tag.
 */
package com.melralor.es.ue.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ListAdapter in course
 */
public class CourseAdapter extends ArrayAdapter<CourseVO> {

    private List<CourseVO> courses;
    /**
     * Resource codes checked in this order for unread notifications on a course row; the first
     * unread one ends the check.
     */
    private ArrayList<String> resourcesCourseDetail;

    /**
     * Constructor
     */
    public CourseAdapter(Context c, List<CourseVO> objects) {
        super(c, R.layout.course_list_cell_subject_normal_p_style1, objects);
        // getCount and getItem read this field directly rather than the base adapter's data.
        this.courses = objects;

        resourcesCourseDetail = new ArrayList<String>();
        resourcesCourseDetail.add("ann");
        resourcesCourseDetail.add("evt");
        resourcesCourseDetail.add("grd");
        resourcesCourseDetail.add("asg");
        resourcesCourseDetail.add("fil");
        resourcesCourseDetail.add("for");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            // Header rows get the section layout; the header text's click and long-click handlers
            // are cleared and long-clicking is disabled.
            if (rowType == 0) {
                convertView = (View) inflater.inflate(R.layout.course_list_cell_section_normal_p_style1,
                        parent,
                        false);

                holder.courseSection = (TextView) convertView.findViewById((R.id.course_section));
                holder.courseSection.setOnClickListener(null);
                holder.courseSection.setOnLongClickListener(null);
                holder.courseSection.setLongClickable(false);

            } else {
                convertView = (View) inflater.inflate(R.layout.course_list_cell_subject_normal_p_style1,
                        parent, false);
                holder.courseName = (TextView) convertView.findViewById((R.id.course_name));
                holder.courseCode = (TextView) convertView.findViewById((R.id.course_code));
                holder.courseType = (TextView) convertView.findViewById((R.id.course_type));
            }
            convertView.setTag(holder);
        } else {
            // A recycled view was inflated for the same row type, so its holder already has the
            // fields this row needs.
            holder = (ViewHolder) convertView.getTag();
        }

        CourseVO course = courses.get(position);

        if (rowType != 0) {

            holder.courseName.setText(course.getCourseName());
            holder.courseCode.setText(course.getCourseCodeDisplay());
            holder.courseType.setText(course.getType());

            boolean hasUpdates = false;
            // Example: if "ann" is unread for the course id, the loop stops at i = 0 and the
            // marker shows; if none are unread, all six checks run and hasUpdates ends false.
            for (int i = 0; i < resourcesCourseDetail.size(); i++) {
                hasUpdates = NotificationCoreModel.getInstance().isNotificationUnread(resourcesCourseDetail.get(i), course.getCourseId(), null);
                if (hasUpdates) {
                    break;
                }
            }

            if (hasUpdates) {
                // The marker is looked up on every bind rather than kept in the holder; GONE also
                // removes the space it takes up.
                convertView.findViewById((R.id.course_notif_image)).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById((R.id.course_notif_image)).setVisibility(View.GONE);
            }

        } else {
            holder.courseSection.setText(course.getCourseName());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Every getLevel value must lie from 0 to TOTAL_GROUPED minus 1 (0 or 1 here) for the
        // list's view recycling to work.
        return CourseConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public CourseVO getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same course gets a different id when the list order
        // changes.
        return position;
    }

    private static class ViewHolder {

        TextView courseSection;
        TextView courseName;
        TextView courseCode;
        TextView courseType;

    }
}
