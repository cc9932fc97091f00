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
import com.melralor.es.ue.grades.model.GradesByActivityVO;

import java.util.List;

/**
 * The Class GradesProfessorGradesByActivityAdapter - based on ArrayAdapter<GradesByActivityVO>.
 */
public class GradesProfessorGradesByActivityAdapter extends ArrayAdapter<GradesByActivityVO> {

    /**
     * The context.
     */
    private Context context;

    /**
     * Instantiates a new grades professor grades by activity adapter.
     *
     * @param context the context
     * @param values  the values
     */
    public GradesProfessorGradesByActivityAdapter(final Context context,
                                                  final List<GradesByActivityVO> values) {
        // getView inflates this same layout itself.
        super(context, R.layout.grades_professor_grd_by_act_list_item_cell_normal_style1, values);
        // Kept so that Glide loads are tied to this context.
        this.context = context;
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

        View layout;
        final ViewHolder holder;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            layout = inflater.inflate(R.layout.grades_professor_grd_by_act_list_item_cell_normal_style1, parent, false);
            // Setting a click listener, even a null one, makes the row clickable. The row then
            // consumes taps, and no item click reaches the ListView. Long clicks are disabled as
            // well.
            layout.setOnClickListener(null);
            layout.setOnLongClickListener(null);
            layout.setLongClickable(false);
            holder = new ViewHolder();
            holder.image = (ImageView) layout.findViewById(R.id.grades_grd_by_act_image_imageview);
            holder.studentName = (TextView) layout.findViewById(R.id.grades_grd_by_act_name_list_textview);
            holder.grade = (TextView) layout.findViewById(R.id.grades_grd_by_act_grade_list_textview);
            // The holder is stored on the row so that recycled rows skip the view lookups.
            layout.setTag(holder);
        } else {
            layout = convertView;
            holder = (ViewHolder) layout.getTag();
        }
        final GradesByActivityVO gradesByActivity = getItem(position);
        holder.studentName.setText(gradesByActivity.getStudentFullName());
        holder.grade.setText(gradesByActivity.getGrade());

        // An empty image string shows the default user picture. A null image throws a
        // NullPointerException here.
        if (gradesByActivity.getImage().equals("")) {
            Glide.with(context).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).dontAnimate().into(holder.image);
        } else {
            // Calling into() on a recycled ImageView replaces any earlier load, so a reused row
            // does not keep the previous student's picture. The same drawable covers both the
            // placeholder and failures.
            Glide.with(context).load(gradesByActivity.getImage()).error(R.drawable.user_image).placeholder(R.drawable.user_image).dontAnimate().into(holder.image);
        }
        return layout;
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {
        /**
         * The image.
         */
        ImageView image;
        /**
         * The student name.
         */
        TextView studentName;
        /**
         * The grade.
         */
        TextView grade;
    }

}
