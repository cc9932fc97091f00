package com.melralor.es.ue.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.services.model.ServiceVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List rows showing a service name and an icon loaded by Picasso.
 */
public class ServicesAdapter extends ArrayAdapter<ServiceVO> {

    Context context;

    // View lookup cache
    private static class ViewHolder {
        TextView name;
        ImageView image;
    }

    public ServicesAdapter(Context context, List<ServiceVO> dataList) {
        super(context, R.layout.services_list_cell_item_normal_p_style1, dataList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServicesAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ServicesAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.services_list_cell_item_normal_p_style1, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.services_name);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.services_icon);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ServicesAdapter.ViewHolder) convertView.getTag();
        }


        // Populate the data from the data object via the viewHolder object
        // into the template view.
        ServiceVO item = getItem(position);

        viewHolder.name.setText(item.getName());
        // The same drawable serves while loading and on failure. Loading into a recycled ImageView
        // cancels the earlier request for it, so a reused row does not show another item's image.
        Picasso
                .with(getContext())
                .load(item.getImage())
                .error(R.drawable.no_img_holder)
                .placeholder(R.drawable.no_img_holder)
                .into(viewHolder.image);

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public ServiceVO getItem(int position) {
        return super.getItem(position);
    }


}
