/*
 * List adapter that renders each ProfessionalDevVO as a row with its name and an image loaded by
 * Glide. Row views are reused through a holder stored in each view's tag.
 */
package com.melralor.es.ue.professionaldevelopment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.es.ue.R;
import com.melralor.es.ue.professionaldevelopment.model.ProfessionalDevVO;

import java.util.List;

public class ProfessionalDevAdapter extends ArrayAdapter<ProfessionalDevVO> {

	 public ProfessionalDevAdapter(Context context, List<ProfessionalDevVO> elems) {
		super(context, R.layout.professionaldev_list_cell_item_normal_p_style1, elems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated and its child views are looked up once; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.professionaldev_list_cell_item_normal_p_style1, parent, false);
			
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.professionaldev_name);
			holder.image = (ImageView) convertView.findViewById(R.id.professionaldev_icon);
	    
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder) convertView.getTag();
		}
		
		ProfessionalDevVO elem = getItem(position);
		holder.name.setText(elem.getName());
		
		// The same drawable shows while the image loads and replaces it if the load fails.
		Glide.with(getContext()).load(elem.getImage()).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).into(holder.image);
		
		return convertView;
	}
	
	@Override
	public ProfessionalDevVO getItem(int position) {
		
		return super.getItem(position);
	} 
	
	/**
	 * Caches a row's child views so getView skips findViewById when a row is reused.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView image;
	}
}
