/*
 * Binds NewsVO items to list rows, reusing a recycled row when one is given and inflating a new
 * row otherwise. Each row gets its image through Glide, a title, a plain-text detail and a date
 * formatted the same way as on the detail screen. Starred items get a highlighted title
 * background.
 */
package com.melralor.es.ue.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.news.model.NewsVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends ArrayAdapter<NewsVO> {

	/**
	 * One parser per adapter for date-only values in the year/month/day slash pattern; every bind
	 * of a date-only row calls it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

	public NewsListAdapter(Context context, List<NewsVO> objects) {
		super(context, R.layout.news_list_cell_item_normal_p_style1, objects);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row is reused as it is, so each view below must be set on every call to
		// overwrite the previous item's values.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			view = layoutInflater.inflate(R.layout.news_list_cell_item_normal_p_style1, parent, false);
		}else{
			view = convertView;
		}
		ImageView imgList = (ImageView)view.findViewById(R.id.news_img_list_view);
		TextView tittleList = (TextView)view.findViewById(R.id.news_title_list_text_view);
		TextView dateList = (TextView)view.findViewById(R.id.news_date_list_text_view);
		TextView detailList = (TextView)view.findViewById(R.id.news_detail_list_text_view);
		NewsVO item = getItem(position);
		Glide.with(getContext()).load(item.getImg()).error(R.drawable.no_img_holder).placeholder(R.drawable.no_img_holder).into(imgList);
		tittleList.setText(item.getTitle());
		detailList.setText(item.getDetailNoHtml());
		String date = item.getDate();
		// Date-only items are parsed and shown in the device's short date format, keeping the raw
		// string if parsing fails; all other items go through MelralorDate.getDateTime.
		if(item.getDateWithoutTime().equals("true")){
			try {
				Date myDate = sdf.parse(item.getDate());
				java.text.DateFormat mediumDateFormat = DateFormat.getDateFormat(getContext());
				date = mediumDateFormat.format(myDate);
			} catch (ParseException e) {
				// keep the raw date
			}
		}else{
			date = MelralorDate.getDateTime(getContext(), item.getDate());
		}
		dateList.setText(date);
		// Starred is the string "1". The else branch resets the background because a recycled row
		// may still carry the highlight from another item.
		if(item.getStarred().equals("1"))
			tittleList.setBackgroundColor(getContext().getResources().getColor(R.color.first_color_50));
		else
			tittleList.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		return view;
	}

	@Override
	public NewsVO getItem(int position) {
		return super.getItem(position);
	}
}
