/*
 * Renders each DirectoryVO search result as a row with the person's name and a line of their
 * courses. The VO keeps its courses as a JSON array string, which getView parses for every row and
 * formats as course and generation pairs. Rows are recycled through a ViewHolder stored in the
 * view tag.
 */
package com.melralor.es.ue.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.es.ue.R;
import com.melralor.es.ue.directory.model.DirectoryVO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryResultAdapter extends ArrayAdapter<DirectoryVO>
{
    public DirectoryResultAdapter(Context mainContext, List<DirectoryVO> data)
    {
        super(mainContext, R.layout.directory_result_list_cell_item_normal_p_style1, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mHolder;
        View view;
        // A new row is inflated only when there is none to reuse. Recycled rows carry their holder
        // in the tag, so the view lookups run once per row view.
        if (convertView == null) {
            mHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.directory_result_list_cell_item_normal_p_style1, parent, false);

            mHolder.name     = (TextView) view.findViewById(R.id.directory_result_name);
            mHolder.courses  = (TextView) view.findViewById(R.id.directory_result_courses);
            view.setTag(mHolder);
        } else
        {
            mHolder     = (ViewHolder)convertView.getTag();
            view        = convertView;
        }

        DirectoryVO item = getItem(position);

        mHolder.name.setText(item.getName());
        JSONArray jlist = JsonParser.createJSONArray(item.getCourseList());
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < jlist.length(); i++) {
            try {
                JSONObject joCourse = jlist.getJSONObject(i);
                stringBuilder.append(JsonParser.getString(joCourse, "course", ""));
                stringBuilder.append(" (");
                stringBuilder.append(JsonParser.getString(joCourse, "generation", ""));
                stringBuilder.append("), ");
            } catch  (JSONException err) {
                stringBuilder.append("-, ");
            }
            // Each entry ends with "), ", and deleting the char two from the end removes that
            // comma. Example: Law/2001 then Arts/2003 gives "Law (2001) Arts (2003) ". A
            // non-object entry becomes "- ".
            stringBuilder.deleteCharAt(stringBuilder.length() - 2);
        }

        mHolder.courses.setText(stringBuilder.toString());

        return view;
    }

    private static class ViewHolder
    {
        TextView name;
        TextView courses;
    }
}
