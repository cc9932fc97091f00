/*
 * Shows the schedule list for the key passed in the arguments, filling a ScheduleAdapter from
 * ScheduleModel's grouped list. It starts a ScheduleTask with forceRefresh false when the view is
 * created and with true on each swipe. The views, adapter, key and activity are kept in static
 * fields, so they describe the latest created view, and onDestroyView clears them only if they
 * still belong to this view. onResume and onPause keep the static isVisible flag in step with the
 * fragment.
 */
package com.melralor.es.ue.schedule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.es.ue.schedule.model.ScheduleModel;
import com.melralor.es.ue.schedule.model.ScheduleVO;

import java.util.HashMap;
import java.util.List;

public class ScheduleListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * These fields are static, so a new onCreateView overwrites what an earlier instance stored.
	 */
	public 	static SwipeRefreshLayout 	mSwipeRefreshLayout;
	public 	static ScheduleActivity 	activity;
	public 	static boolean 				isVisible;
	public 	static String 				key;
	private 	static ScheduleConstants.TYPE	type;
	private CourseVO 						courseSelected;
	public 	static ScheduleAdapter 			mAdapter;
	private final static String 			SCREEN_NAME = "SCHEDULE LIST";
	public 	static TextView					mEmptyList;
	
	@Override
	@TargetApi(14)
	public View onCreateView(LayoutInflater inflater, final ViewGroup vg, Bundle savedInstanceState) {
		
        final View view = inflater.inflate(R.layout.schedule_list_view_normal_p_style1, vg, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
	    super.screenName = SCREEN_NAME;
	    
	    Bundle bundle = getArguments();
	    
	    if ( bundle != null ) {
	    	// Without arguments, key and type keep whatever an earlier instance stored in these
	    	// static fields.
	    	key 	       = bundle.getString("com.melralor.key");
	    	type 		   = (ScheduleConstants.TYPE) bundle.get("com.melralor.type");
	    	if(bundle.containsKey("course"))
	    		courseSelected = (CourseVO) getArguments().get("course");
	    }
	    
	    activity = (ScheduleActivity) getActivity();
	    activity.setTitle(this.getString(R.string.schedule_list_title));
	    
		// Layout para Refresh deslizando el dedo
    	mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view,R.id.schedule_container,this);
		mEmptyList = (TextView) view.findViewById(R.id.schedule_empty);
		
		// The adapter and the empty label are built from the model's current data before any task
		// runs.
		List<ScheduleVO> courses = ScheduleModel.getInstance().getScheduleGroupedList(key,null);
    	mAdapter = new ScheduleAdapter(getActivity(), courses);
    	setVisibilityEmptyList(mEmptyList,courses.size());
    	
    	ListView schedules = (ListView) view.findViewById(R.id.schedule_list);
    	schedules.setAdapter(mAdapter);
    	schedules.setTextFilterEnabled(false);
    	isVisible = true;

    	// Marks notifications under "sch" as read when the list opens.
    	NotificationCore.markRead("sch",null,null);
    	
    	executeTask(false);
    	
        return view;		
	}
	
	@Override
	public void onRefresh() {
		executeTask(true);
	}
	
	private HashMap<String,Object> getParameters(){
		HashMap<String,Object> h = new HashMap<String,Object>();
		
		// The preferences file is named after the package, and missing values are put in as null.
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        
        h.put("userId",    	settings.getString("userId", null));
        h.put("userData", 	settings.getString("userData", null));
        h.put("userNC", 	settings.getString("userNC", null));
        h.put("roleId",   	settings.getString("profile", null));
        if(courseSelected!=null)
        {
        	h.put("courseId",   	courseSelected.getCourseId());
        	h.put("courseData",   	courseSelected.getCourseData());
        }
        return h;
	}
	
	/** 
	 * Method to execute task to get the schedule list
	 */
	private void executeTask(boolean forceRefresh) {
		ScheduleTask task = new ScheduleTask(getActivity());
		task.setForceRefresh(forceRefresh);
    	task.setKey(key);

    	// DASH uses the weekly client; COURSE or a null type uses the course client.
    	if (ScheduleConstants.TYPE.DASH == type) 
    		task.executeTask(ScheduleConstants.ACTION_GET_SCHEDULE_DASH,  ScheduleConstants.SCHEDULE_GET_WEEK_CLIENT,getParameters());
    	else
    		task.executeTask(ScheduleConstants.ACTION_GET_SCHEDULE_COURSE, ScheduleConstants.SCHEDULE_GET_COURSE_CLIENT,getParameters());

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the last-update label and the empty label from the model on return, since a
		// task may have changed the data while the fragment was paused.
		updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), activity);
		setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getSizeList(key));
		isVisible = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// The identity check stops an older fragment's teardown from clearing the statics that a
		// newer view has replaced.
		if (getView() != null && mEmptyList == getView().findViewById(R.id.schedule_empty)) {
			isVisible = false;
			activity = null;
			mSwipeRefreshLayout = null;
			mAdapter = null;
			mEmptyList = null;
		}
		super.onDestroyView();
	}
	
}
