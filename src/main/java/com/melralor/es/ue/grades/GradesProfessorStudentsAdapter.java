package com.melralor.es.ue.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.es.ue.R;
import com.melralor.es.ue.grades.model.StudentsVO;

import java.util.List;

/**
 * The Class GradesProfessorStudentsAdapter - based on ArrayAdapter<StudentsVO>.
 */
public class GradesProfessorStudentsAdapter extends ArrayAdapter<StudentsVO> {

    /**
     * The context.
     */
    private Context context;

    /**
     * Instantiates a new grades professor students adapter.
     *
     * @param context the context
     * @param values  the values
     */
    public GradesProfessorStudentsAdapter(final Context context,
                                          final List<StudentsVO> values) {
        // getView inflates this same layout itself.
        super(context, R.layout.grades_professor_students_list_cell_item_normal_p_style1, values);
        // Kept so that Glide loads are tied to this context.
        this.context = context;
    }

    /**
     * Displays the student name and picture of the row item in the list view.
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

        View layout;
        final ViewHolder holder;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // No click listeners are set on the row, so taps still reach the ListView's item click
            // listener.
            layout = inflater.inflate(R.layout.grades_professor_students_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) layout.findViewById(R.id.grades_students_image_imageview);
            holder.studentName = (TextView) layout.findViewById(R.id.grades_students_name_list_textview);
            // The holder is stored on the row so that recycled rows skip the view lookups.
            layout.setTag(holder);
        } else {
            layout = convertView;
            holder = (ViewHolder) layout.getTag();
        }
        final StudentsVO student = getItem(position);
        holder.studentName.setText(student.getStudentName());

        // An empty URL shows the default user picture. A null URL throws a NullPointerException
        // here.
        if (student.getUrl().equals("")) {
            Glide.with(context).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).dontAnimate().into(holder.image);
        } else {
            // Calling into() on a recycled ImageView replaces any earlier load, so a reused row
            // does not keep the previous student's picture.
            Glide.with(context).load(student.getUrl()).error(R.drawable.user_image).placeholder(R.drawable.user_image).dontAnimate().into(holder.image);
        }

        return layout;
    }

    /**
     * The Class ViewHolder.
     */
    private static class ViewHolder {
        /**
         * The image.
         */
        ImageView image;
        /**
         * The student name.
         */
        TextView studentName;
    }

}
