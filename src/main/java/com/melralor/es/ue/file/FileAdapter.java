/*
 * Renders FileVO rows in two layouts: entries whose type is "folder" become section rows showing
 * their path, and all others become item rows showing their title. getItemViewType picks the
 * layout and getViewTypeCount reports two kinds. As a result, a recycled view handed back to
 * getView comes from the same layout, and its ViewHolder tag can be reused.
 */
package com.melralor.es.ue.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.file.model.FileVO;

import java.util.List;

public class FileAdapter extends ArrayAdapter<FileVO> {

    public FileAdapter(Context context, List<FileVO> list) {
        super(context, R.layout.file_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Computed before inflation so that one value chooses both the layout and which FileVO
        // field is shown below.
        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.file_list_cell_section_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.file_title);
            } else {
                convertView = inflater.inflate(R.layout.file_list_cell_item_normal_p_style1, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.file_title);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FileVO item = getItem(position);
        if (type == 0) {
            viewHolder.title.setText(item.getPath());
        } else {
            viewHolder.title.setText(item.getTitle());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values, 0 and 1, that getItemViewType returns.
        return FileConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        // Exact, case-sensitive match, so a type of "Folder" or "" is treated as a file item.
        return getItem(position).getType().equals("folder")?0:1;
    }

    private static class ViewHolder {
        TextView title;
    }

    @Override
    public FileVO getItem(int position) {
        return super.getItem(position);
    }
}
