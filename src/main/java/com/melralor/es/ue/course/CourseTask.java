/*
 * Refreshes the course list stored under a key and shows it on the course list screen. executeTask
 * checks the per-key refresh flag and last-update date in the CourseModel singleton, then may
 * start a remote call through callMashup and mark the key as refreshing. One of the three
 * callbacks later clears that flag, persists the model and hides the refresh spinner. On an "OK"
 * status the parsed courses are stored in the model and, while CourseListFragment is visible,
 * copied into its static adapter.
 */
package com.melralor.es.ue.course;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.course.model.CourseModel;
import com.melralor.es.ue.course.model.CourseVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTask extends MelralorTask {

	private boolean forceRefresh;
	private String key;
	
	private String filter;

	public CourseTask(Context context) {
		super(context);
	}

	/**
	 * Always returns false. Reads the model with the current key, so setKey must be called first.
	 */
	@Override
	public boolean executeTask(String url, String message, HashMap<String, Object> content) {


		Date lastUpdate = CourseModel.getInstance().getLastUpdate(getKey());
		
		boolean isRefresh = CourseModel.getInstance().getIsRefresh(key);
		
		// Error display is tied to the force flag, so failures are surfaced only for forced
		// refreshes.
		showError = forceRefresh;

		// A key already marked as refreshing has a call in flight, so only the spinner is shown
		// and no second call is made.
		if(isRefresh) {
			showSwipeRefresh();
		} else if(isTimeToRefresh(lastUpdate) || isForceRefresh()) {
			
			// The key is marked as refreshing only when callMashup reports that the call started;
			// otherwise the spinner is hidden and the flag stays false.
			if(callMashup(message, content)) {
				showSwipeRefresh();
				updateIsRefresh(true);
			} else
				hideSwipeRefresh();
		}

		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);

		// Nothing runs, not even the cleanup below, unless the inherited response is non-null
		// after the super call.
		if(response != null) {

			try {
				
				JSONObject json = response.getJSONObject("courseListResponse");
				String strStatus = json.getString("status");
				// Without "courseList" the array is null, and getListCourse then returns an empty
				// list that replaces the stored one.
				JSONArray arrCourses = json != null && json.has("courseList") ? json.getJSONArray("courseList") : null;

				switch (strStatus) {

				case "OK":
					List<CourseVO> courses = getListCourse(arrCourses);
					CourseModel.getInstance().setCourseList(key, courses);
					
					// The adapter is refilled only while the fragment is visible; otherwise the
					// new list lives only in the model until the screen reads it.
					if(CourseListFragment.isVisible) {
						CourseListFragment.mAdapter.clear();
						for(CourseVO course : courses) {
							CourseListFragment.mAdapter.add(course);
						}
						
						CourseListFragment.mAdapter.notifyDataSetChanged();
					}
					break;
				// Shows the server's "message", or the default error text when it is absent.
				case "NOK":
					showToast(JsonParser.getString(json, "message"
							, getContext().getString(R.string.defaultError)));
					break;

				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
			
			// Runs even after a JSONException, so a malformed reply still hides the spinner and
			// clears the refresh flag.
			hideSwipeRefresh();
			CourseModel.getInstance().setIsRefresh(key, false);
			CourseModel.getInstance().persistData();
			// Runs last, so the screen shows the model's last-update date for the key after the
			// data has been persisted.
			updateLastUpdate();
		}
	}

	/**
	 * Clears the refresh flag and persists it so the next executeTask may call again; the
	 * last-update date shown is left unchanged.
	 */
	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		super.mashupFinishedWithError(result);
		
		hideSwipeRefresh();
		CourseModel.getInstance().setIsRefresh(key, false);
		CourseModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		super.mashupNetworkError(result);
		hideSwipeRefresh();
		CourseModel.getInstance().setIsRefresh(key, false);
		CourseModel.getInstance().persistData();
	}
	
	private void updateLastUpdate() {
		if(CourseListFragment.activity != null && CourseListFragment.isVisible)
			FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key), CourseListFragment.activity);
	}

	/**
	 * Builds one CourseVO per element. Absent string fields become "", except courseIdLMS, which
	 * becomes "0". A null or empty array yields an empty list.
	 */
	private List<CourseVO> getListCourse(JSONArray arrCourses) throws JSONException {
		List<CourseVO> lstCourses = new ArrayList<>();
		
		if(arrCourses != null && arrCourses.length() > 0) {
			for(int i=0; i < arrCourses.length(); i++) {
				CourseVO courseVO = new CourseVO();
				
				JSONObject jsonCourse = arrCourses.getJSONObject(i);
				
				//add values to VO
				courseVO.setCourseId(JsonParser.getString(jsonCourse, "courseNC", ""));
				courseVO.setCourseNC(JsonParser.getString(jsonCourse, "courseNC", ""));
				courseVO.setCourseIdLMS(JsonParser.getString(jsonCourse, "courseIdLMS", "0"));
				courseVO.setCourseName(JsonParser.getString(jsonCourse, "courseName", ""));
				courseVO.setCourseCodeDisplay(JsonParser.getString(jsonCourse, "courseCodeDisplay", ""));
				courseVO.setTypeId(JsonParser.getString(jsonCourse, "typeId", ""));
				courseVO.setType(JsonParser.getString(jsonCourse, "type", ""));
				
				String arrProfessor[] = { 
					"professorEmail",
					"professorName",
					"userId",
					"imageUrl",
					"typeDescription"
				};
				
				courseVO.setProfessorList(getListFromArray(jsonCourse, "professorList", arrProfessor));
				// courseData is kept as its JSON text rather than as an object.
				courseVO.setCourseData(JsonParser.getJSONObject(jsonCourse.toString(), "courseData").toString());
				// Every course gets the same level, one below TOTAL_GROUPED.
				courseVO.setLevel(CourseConstants.TOTAL_GROUPED - 1);
				
				lstCourses.add(courseVO);
			}
		}
		
		// Called even for zero courses, so the visible screen can show its empty-list view.
		updateVisibilityList(lstCourses.size());
		
		return lstCourses;
	}
	
	@Override
	protected ArrayList<HashMap<String,String>> getListFromArray(JSONObject courseJSON, String keyFor, String[] keyFields) {
		ArrayList<HashMap<String,String>> list = new ArrayList<>();
		try {
			for ( int i = 0; i < courseJSON.getJSONArray(keyFor).length(); i++ ) {
				JSONObject entry = courseJSON.getJSONArray(keyFor).getJSONObject(i);
				HashMap<String,String> map = new HashMap<>();
				// This loop variable shadows the task's key field inside the loop.
				for (String key : keyFields) {
					String strValue = "";
					if ( entry.has(key) ) {
						strValue = entry.getString(key);
					} 
					map.put(key, strValue);
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void updateIsRefresh(boolean value) {
		CourseModel.getInstance().setIsRefresh(key, value);
	}
	
	private void updateVisibilityList(int size) {
		if(CourseListFragment.isVisible)
			FragmentMelralor.setVisibilityEmptyList(CourseListFragment.mEmptyList, size);
	}
	
	/**
	 * Does nothing once the fragment's view, and with it its static layout field, is gone.
	 */
	private void hideSwipeRefresh() {
		if (CourseListFragment.mSwipeRefreshLayout != null)
			CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Same null guard as hideSwipeRefresh, for when the fragment's view is gone.
	 */
	private void showSwipeRefresh() {
		if (CourseListFragment.mSwipeRefreshLayout != null)
			CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * The model lookups and updates in executeTask and the callbacks all use this key.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	public boolean isForceRefresh() {
		return forceRefresh;
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
	
}
