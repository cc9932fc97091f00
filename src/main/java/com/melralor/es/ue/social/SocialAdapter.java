/*
 * Renders social entries as two kinds of rows. Entries whose type is "header" get a section layout
 * with only a name, and all others get an item layout with a name and an icon. getItemViewType
 * picks the kind for each position, and getView inflates or recycles the matching layout, caching
 * its views in a ViewHolder tag.
 */
package com.melralor.es.ue.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.social.model.SocialVO;

import java.util.List;

public class SocialAdapter extends ArrayAdapter<SocialVO> {

    public SocialAdapter(Context context, List<SocialVO> list) {
        // This layout is only ArrayAdapter's default; getView inflates both layouts itself.
        super(context, R.layout.social_list_cell_item_normal_p_style1, list);
    }

    private static class ViewHolder {
        TextView socialName;
        ImageView socialIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder viewHolder;
        // Because getViewTypeCount reports two kinds, a recycled view is handed back only for rows
        // of the same kind, so the cached holder matches viewType.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.social_list_cell_section_normal_p_style1, parent, false);
                viewHolder.socialName = (TextView) convertView.findViewById(R.id.social_name);
            } else {
                convertView = inflater.inflate(R.layout.social_list_cell_item_normal_p_style1, parent, false);
                viewHolder.socialName = (TextView) convertView.findViewById(R.id.social_list_name_text_view);
                viewHolder.socialIcon = (ImageView) convertView.findViewById(R.id.social_icon);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SocialVO social = getItem(position);

        viewHolder.socialName.setText(social.getName());

        // Header holders have no socialIcon, so the icon is set for item rows only.
        if (viewType == 1) {
            // Drawable name is the icon file name without its extension
            int position1 = social.getIcon().lastIndexOf(".");
            // For "logo.png" lastIndexOf returns 4 and image is "logo"; a name without a dot is
            // used whole.
            String image = position1 >= 0 ? social.getIcon().substring(0, position1) : social.getIcon();
            // getIdentifier returns 0 when no drawable of that name exists in the package.
            int imageId = getContext().getResources().getIdentifier(image, "drawable", getContext().getPackageName());
            viewHolder.socialIcon.setImageResource(imageId);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SocialVO social = getItem(position);
        // A missing item or a missing type counts as a normal item (1); only the exact type
        // "header" gives 0.
        return social != null && social.getType() != null ? (!social.getType().equals("header") ? 1 : 0) : 1;
    }

    @Override
    public SocialVO getItem(int position) {
        return super.getItem(position);
    }
}
