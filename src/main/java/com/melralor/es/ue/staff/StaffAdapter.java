/*
 * Feeds a ListView of StaffVO rows using two cell kinds. Items whose cellId is "header" show only
 * a name in a section layout; all others show name, area and a photo loaded with Glide.
 * getItemViewType picks the kind, and getView inflates the matching layout once per recycled view
 * and caches its child views in a ViewHolder tag.
 */
package com.melralor.es.ue.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.es.ue.R;
import com.melralor.es.ue.staff.model.StaffVO;

import java.util.List;

public class StaffAdapter extends ArrayAdapter<StaffVO> {

    public StaffAdapter(Context context, List<StaffVO> staffList) {
        super(context, R.layout.staff_list_cell_section_normal_p_style1, staffList);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType so the ListView only hands back a
        // recycled view of the same kind, which keeps the ViewHolder cast and its fields valid.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        StaffVO staff = getItem(position);
        // A row is a header only when its cellId is exactly "header". Any other value, including
        // the empty string StaffTask sets for a missing cellId, makes it an item row.
        if (staff.getCellId().equals("header"))
            return 0;
        return 1;
    }

    @Override
    public StaffVO getItem(final int position) {
        return super.getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if (type == 0) {
                // Header rows fill only name in the holder, so area and image stay null for them.
                convertView = inflater.inflate(R.layout.staff_list_cell_section_normal_p_style1, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.staff_name);
                // Clears any listeners on the header's name view and turns off long clicks on it.
                holder.name.setOnClickListener(null);
                holder.name.setOnLongClickListener(null);
                holder.name.setLongClickable(false);
            } else {
                convertView = inflater.inflate(R.layout.staff_list_cell_item_normal_p_style1, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.staff_name);
                holder.area = (TextView) convertView.findViewById(R.id.staff_area);
                holder.image = (ImageView) convertView.findViewById(R.id.staff_image);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StaffVO staffItem = getItem(position);

        if (type == 0) {
            holder.name.setText(staffItem.getName());
        } else {
            holder.name.setText(staffItem.getName());
            holder.area.setText(staffItem.getAreaStaff());
            // The no_image drawable is shown while loading and also if loading fails; dontAnimate
            // skips Glide's transition animation.
            Glide.with(getContext()).load(staffItem.getImageUrl())
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image)
                    .dontAnimate()
                    .into(holder.image);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView area;
        ImageView image;
    }

}
