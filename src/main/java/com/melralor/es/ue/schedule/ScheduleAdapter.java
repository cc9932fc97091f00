/*
 * Shows a flat list of ScheduleVO in two row kinds, chosen by each item's level. Level 0 is a day
 * header showing the day; any other level is a class row with times, course, type and room.
 * getViewTypeCount and getItemViewType make the ListView recycle rows only into views of the same
 * kind. Each inflated row keeps a ViewHolder in its tag, so findViewById runs once per row.
 */
package com.melralor.es.ue.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleVO> {

	public ScheduleAdapter(Context context, List<ScheduleVO> course) {
    	super(context, R.layout.schedule_list_cell_item_normal_p_style1, course);
		
	}
	
	/**
     * A view holder for caching the views of the cell item.
     */
    private static class ViewHolder {
    	/**
    	 * Header rows fill only dayName and class rows only the other six fields; the rest stay
    	 * null.
    	 */
    	TextView dayName;
    	TextView startTime;
    	TextView endTime;
    	TextView courseName;
    	TextView courseCode;
    	TextView type;
    	TextView room;
    }
    
    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
    	final int viewType = getItemViewType(position);
    	
    	ViewHolder holder;
    	// If the view isn't cached, inflate the layout and build and cache the view holder.
    	if (convertView == null) {
    		LayoutInflater inflater = LayoutInflater.from(getContext());
    		holder = new ViewHolder();
    		// Level 0 gets the header layout; any other level gets the class-row layout.
    		if ( viewType == 0 ){
    			convertView = inflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
    			
    			// Clearing the listeners and long-click makes rows inert to taps.
    			convertView.setOnClickListener(null);
    			convertView.setOnLongClickListener(null);
    			convertView.setLongClickable(false);
    			
    			holder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);
    		} else {
    			convertView = inflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);

    			convertView.setOnClickListener(null);
    			convertView.setOnLongClickListener(null);
    			convertView.setLongClickable(false);
    			
    			holder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
    			holder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
    			holder.courseName = (TextView) convertView.findViewById(R.id.schedule_course_name);
    			holder.courseCode = (TextView) convertView.findViewById(R.id.schedule_course_code);
    			holder.type = (TextView) convertView.findViewById(R.id.schedule_type);
    			holder.room = (TextView) convertView.findViewById(R.id.schedule_room);
    		}
    		convertView.setTag(holder);
    	} 
    	else {
    		// The tag is reused as it is, because recycled views come only from the same view
    		// type.
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	final ScheduleVO schedule = getItem(position);
    	// With TOTAL_GROUPED at 2 this tests for level 1, which matches the class-row branch above
    	// only while levels are 0 or 1.
    	if ( viewType == ScheduleConstants.TOTAL_GROUPED - 1 ) {
    		holder.startTime.setText(schedule.getStartTime());
    		holder.endTime.setText(schedule.getEndTime());
    		holder.courseName.setText(schedule.getCourseName());
    		holder.courseCode.setText(schedule.getCourseCode());
    		holder.type.setText(schedule.getClassroomType());
    		holder.room.setText(schedule.getClassroom());
    	} else {
    		holder.dayName.setText(schedule.getDay());
    	}
        return convertView;
    }

    @Override
	public int getViewTypeCount() {
		// Must be larger than every level returned by getItemViewType, since ListView keeps
		// recycled views per type index.
		return ScheduleConstants.TOTAL_GROUPED;
	}
	
	@Override
	public int getItemViewType(int i) {
		return getItem(i).getLevel();
	}
	
	@Override
	public ScheduleVO getItem (int i) {
		return super.getItem(i);
	}
	
}
