/*
 * Shows a weekly class schedule, as a list in portrait and as a tappable grid of modules by days
 * in landscape. Views, the current selection and the activity itself sit in static fields, so the
 * static table builders and click listeners can reach them. Schedule data is read from the
 * ScheduleModel singleton under key, and a ScheduleTask is started with the chosen week whenever a
 * week is picked, stepped back or forward, or refreshed. buildTableDays must run before buildTable
 * because it computes the column weight both use. onDestroy clears the static references only
 * while they still belong to this instance.
 */
package com.melralor.es.ue.schedule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.schedule.model.DayVO;
import com.melralor.es.ue.schedule.model.ModuleVO;
import com.melralor.es.ue.schedule.model.ScheduleModel;
import com.melralor.es.ue.schedule.model.ScheduleVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleGridActivity extends ActivityMelralor implements SwipeRefreshLayout.OnRefreshListener, WeekSelectedListener.SaveItem{
    
    /**
     * Copied into screenName in onCreate.
     */
    private static final String SCREEN_NAME = "SCHEDULE GRID";
    /**
     * Height of a module row, in dp; it is converted to pixels with applyDimension before use.
     */
    private static final int HEIGHT_ITEM_CELL = 75;
    private static final int HEIGHT_DAY_CELL = 40;
    /**
     * Total weight each TableRow shares out among its columns, with weightCell given to every
     * column.
     */
    private static final int WEIGHT_SUM = 100;
    
    /**
     * Set by buildTableDays using integer division before the float conversion. For 5 days, 100 /
     * 6 = 16, so six columns use 96 of the 100. buildTable reads it, so it stays 0 until
     * buildTableDays has run.
     */
    private static float weightCell = 0;
    /**
     * Set in onCreate and cleared in onDestroy. The static builders and listeners use it to create
     * views and read resources, so it must be set before any of them runs.
     */
    public static Context context;
    /**
     * Model key from the intent with "-GRID" appended. Every ScheduleModel lookup and the task use
     * it.
     */
    public static String key;
    public static ScheduleAdapter mAdapter;
    public static TextView mEmptyList;
    /**
     * 1 after a portrait onCreate, 2 after a landscape one, 0 before any onCreate.
     */
    public static int rotation = 0;
    public static ScheduleGridActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Views of the highlighted grid cell, stored by loadDetail and reset to their normal style by
     * restoreStyleCell.
     */
    private static LinearLayout mLinearSelected = null;
    private static TextView mTextTopSelected = null;
    private static TextView mTextBottomSelected = null;
    private static View mSeparatorSelected = null;
    /**
     * The left and right detail panel views are looked up only in landscape, so in portrait they
     * stay null.
     */
    private static ImageView mCloseInfoLeft = null;
    private static TextView mCourseNameLeft = null;
    private static TextView mCourseCodeLeft = null;
    private static TextView mClassroomLeft = null;
    private static TextView mProfessorNameLeft = null;
    private static TextView mStartTimeLeft = null;
    private static TextView mCampusLeft = null;
    private static TextView mDayLeft = null;
    private static TextView mNoteLeft = null;
    private static ImageView mCloseInfoRight = null;
    private static TextView mCourseNameRight = null;
    private static TextView mCourseCodeRight = null;
    private static TextView mClassroomRight = null;
    private static TextView mProfessorNameRight = null;
    private static TextView mStartTimeRight = null;
    private static TextView mCampusRight = null;
    private static TextView mDayRight = null;
    private static TextView mNoteRight = null;
    private static RelativeLayout scheduleInfoLeft = null;
    private static RelativeLayout scheduleInfoRight = null;
    private static TableLayout mTableDay = null;
    private static TableLayout mTableItems = null;
    /**
     * Week range label. executeTask reads its text as the week to display, so callers update it
     * before starting a task.
     */
    public static TextView actualWeek;
    /**
     * Optional values from the intent bundle. They stay null when absent and are sent as request
     * parameters either way.
     */
    private String programId;
    private String titleCode;
    private String titlePlan;
    /**
     * Set true at the end of onCreate and in onResume, and false in onPause and in onDestroy.
     */
    public static boolean isVisible;
    /**
     * Created in setupAlertWeek. A chosen week comes back through onItemSaved.
     */
    private WeekListDialog weekListDialog;

    /**
     * This event 'closeDetail' occurs when user clicks on an empty cell
     * Both detail windows are hidden and the selected cell
     * gets its default style back
     *
     */
    private static View.OnClickListener closeDetail = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // The old cell is restored before the panels hide, so no cell stays highlighted once the
	    // detail closes.
	    restoreStyleCell();
	    scheduleInfoLeft.setVisibility(View.INVISIBLE);
	    scheduleInfoRight.setVisibility(View.INVISIBLE);
	}
    };

    /**
     * This event 'loadDetail' occurs when user clicks on any cell
     * A detailed window will appear on the left or right
     * side with data corresponding to the cell selected
     *
     */
    private static View.OnClickListener loadDetail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    	    // The tag is the map buildTable puts on both text views of a filled cell. This
    	    // listener is set only on those views, so the tag and all five entries are present.
    	    HashMap<String, Object> itemMap = (HashMap<String, Object>) v.getTag();
    	    ScheduleVO item = (ScheduleVO) itemMap.get("schedule");
    	    // The previous cell is restored before the selection fields are overwritten; otherwise
    	    // it would keep the selected style.
    	    restoreStyleCell();
    	    mLinearSelected = (LinearLayout) itemMap.get("linear");
    	    mTextTopSelected = (TextView) itemMap.get("textTop");
    	    mTextBottomSelected = (TextView) itemMap.get("textBottom");
    	    mSeparatorSelected = (View) itemMap.get("separator");
    	    mLinearSelected.setBackgroundResource(R.drawable.schedule_border_item_select_cell);
    	    mTextTopSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));
    	    mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));
    	    mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator_selected));
    	    // Both panels are hidden first, so only one is ever showing after the choice below.
    	    scheduleInfoLeft.setVisibility(View.INVISIBLE);
    	    scheduleInfoRight.setVisibility(View.INVISIBLE);
    	    // Cells in the first day columns show their detail on the right side
    	    if (Integer.parseInt(item.getColumn()) < 4) {
    		// The column text is parsed as an int, so a non-numeric value throws
    		// NumberFormatException. Column "3" opens the right panel and "4" opens the left.
    		scheduleInfoRight.setVisibility(View.VISIBLE);
    		mCourseNameRight.setText(item.getCourseName());
    		mCourseCodeRight.setText(item.getCourseCode());
    		mClassroomRight.setText(item.getClassroom());
    		mProfessorNameRight.setText(item.getProfessor());
    		mCampusRight.setText(item.getCampus());
    		mDayRight.setText(item.getDay());
    		mNoteRight.setText(item.getNote());
    		// Shown as start and end time joined by " / ", followed by the hrs string resource.
    		mStartTimeRight.setText(item.getStartTime() + " / " + item.getEndTime() + context.getString(R.string.schedule_hrs));
    	    }else {
    		scheduleInfoLeft.setVisibility(View.VISIBLE);
    		mCourseNameLeft.setText(item.getCourseName());
    		mCourseCodeLeft.setText(item.getCourseCode());
    		mClassroomLeft.setText(item.getClassroom());
    		mProfessorNameLeft.setText(item.getProfessor());
    		mCampusLeft.setText(item.getCampus());
    		mDayLeft.setText(item.getDay());
    		mNoteLeft.setText(item.getNote());
    		mStartTimeLeft.setText(item.getStartTime() + " / " + item.getEndTime() + context.getString(R.string.schedule_hrs));
    	    }
        }
    };
    
    
    @Override
    @TargetApi(14)
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.schedule_grid_view_normal_p_style2);
	// Must come before anything below that builds views through the static helpers or listeners.
	context = this;
	screenName = SCREEN_NAME;	
	
	// Precondition: the intent extras hold a HashMap under "com.melralor.content". Without it, this
	// line fails before any view is set up.
	HashMap<String, Object> bundle = (HashMap<String, Object>) this.getIntent().getExtras().get("com.melralor.content");
	// For a key "abc" this gives "abc-GRID". A missing key entry concatenates as "null-GRID".
	key = bundle.get("com.melralor.key") + "-GRID";	
    
	// Optional query parameters
	if(bundle.containsKey("programId"))
	    programId = bundle.get("programId").toString();
	
	if(bundle.containsKey("titleCode"))
	    titleCode = bundle.get("titleCode").toString();
	
	if(bundle.containsKey("titlePlan"))
	    titlePlan = bundle.get("titlePlan").toString();
	
	// onDestroy compares against this reference before clearing the shared statics.
	activity = ScheduleGridActivity.this;
	activity.setTitle(getString(R.string.schedule_list_title));	
	mEmptyList = (TextView) findViewById(R.id.schedule_empty);
	mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_container);
	// A swipe calls onRefresh, which forces a reload of the current week.
	mSwipeRefreshLayout.setOnRefreshListener(this);
	mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
	// The refresh spinner ends 24 dp down, converted to pixels for the current display.
	mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
	
	ImageView buttonWeekBack = (ImageView) findViewById(R.id.schedule_week_back);
	ImageView buttonWeekForward = (ImageView) findViewById(R.id.schedule_week_forward);
	// The week arrows are wired in both orientations; each one starts a forced request.
	buttonWeekBack.setOnClickListener(weekBackAction);
	buttonWeekForward.setOnClickListener(weekForwardAction);

	// PORTRAIT: list
	if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    activity.getSupportActionBar().show();
	    rotation = 1;
	    
	    actualWeek = (TextView) findViewById(R.id.schedule_actual_week);
	    updateActualWeek();
	    
	    ScheduleModel sc = ScheduleModel.getInstance();
	    // The portrait list uses the grid data as grouped by ScheduleModel for this key.
	    List<ScheduleVO> scheduleList = sc.getScheduleGroupedList(key, sc.getScheduleGrid(key));
	    
	    // The old adapter is cleared before the static reference is replaced by the new one.
	    if (mAdapter != null)
		mAdapter.clear();
	    mAdapter = new ScheduleAdapter(this, scheduleList);

	    // Shows or hides the empty label based on how many rows there are.
	    FragmentMelralor.setVisibilityEmptyList(mEmptyList, scheduleList.size());
	    
	    ListView mListView = (ListView) findViewById(R.id.schedule_list);
	    mListView.setAdapter(mAdapter);	    
	}
	// LANDSCAPE: grid
	else {
	    mTableDay = (TableLayout) findViewById(R.id.schedule_table_day);
	    mTableItems = (TableLayout) findViewById(R.id.schedule_table_items);
	    rotation = 2;
	    
	    actualWeek = (TextView) findViewById(R.id.schedule_actual_week);
	    updateActualWeek();
	    
	    // All three lists come from the cached model, so the grid can start empty until the task
	    // delivers data.
	    List<DayVO> dayList = ScheduleModel.getInstance().getDayList(key);
	    List<ModuleVO> moduleList = ScheduleModel.getInstance().getModuleList(key);
	    List<ScheduleVO> scheduleList = ScheduleModel.getInstance().getScheduleGrid(key);
	    
	    // BEGIN RIGHT ALIGNED COMPONENTS
	    scheduleInfoRight = (RelativeLayout) findViewById(R.id.schedule_info_right);
	    // Both panels start hidden, and loadDetail shows one of them on a cell tap.
	    scheduleInfoRight.setVisibility(View.INVISIBLE);
	    mCloseInfoRight = (ImageView) findViewById(R.id.schedule_close_right);
	    mCourseNameRight = (TextView) findViewById(R.id.schedule_info_course_name_right);
	    mCourseCodeRight = (TextView) findViewById(R.id.schedule_info_course_code_right);
	    mClassroomRight = (TextView) findViewById(R.id.schedule_info_classroom_right);
	    mProfessorNameRight = (TextView) findViewById(R.id.schedule_info_professor_name_right);
	    mStartTimeRight = (TextView) findViewById(R.id.schedule_info_start_time_right);
	    mCampusRight = (TextView) findViewById(R.id.schedule_info_campus_right);
	    mDayRight = (TextView) findViewById(R.id.schedule_info_day_right);
	    mNoteRight = (TextView) findViewById(R.id.schedule_info_note_right);
	    mCloseInfoRight.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            scheduleInfoRight.setVisibility(View.INVISIBLE);
	            restoreStyleCell();
	        }
	    });
	    // The empty listener makes the panel clickable, so taps on it are consumed and do not
	    // reach the grid cells beneath.
	    scheduleInfoRight.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Do nothing
	        }
	    });
	    // END RIGHT ALIGNED COMPONENTS
	    
	    // BEGIN LEFT ALIGNED COMPONENTS
	    scheduleInfoLeft = (RelativeLayout) findViewById(R.id.schedule_info_left);
	    scheduleInfoLeft.setVisibility(View.INVISIBLE);
	    mCloseInfoLeft = (ImageView) findViewById(R.id.schedule_close_left);
	    mCourseNameLeft = (TextView) findViewById(R.id.schedule_info_course_name_left);
	    mCourseCodeLeft = (TextView) findViewById(R.id.schedule_info_course_code_left);
	    mClassroomLeft = (TextView) findViewById(R.id.schedule_info_classroom_left);
	    mProfessorNameLeft = (TextView) findViewById(R.id.schedule_info_professor_name_left);
	    mStartTimeLeft = (TextView) findViewById(R.id.schedule_info_start_time_left);
	    mCampusLeft = (TextView) findViewById(R.id.schedule_info_campus_left);
	    mDayLeft = (TextView) findViewById(R.id.schedule_info_day_left);
	    mNoteLeft = (TextView) findViewById(R.id.schedule_info_note_left);
	    mCloseInfoLeft.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    scheduleInfoLeft.setVisibility(View.INVISIBLE);
		    restoreStyleCell();
		}
	    });
	    scheduleInfoLeft.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Do nothing
		}
	    });
	    // END LEFT ALIGNED COMPONENTS
	    
	    ScrollView scroll = (ScrollView) findViewById(R.id.schedule_scroll_left);
	    // setVerticalScrollbarPosition needs API 11, hence the check on Constants.API.
	    if(Constants.API > 10)
		scroll.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
	    
	    // The grid is built only when both days and modules exist. Day headers go first because
	    // buildTableDays sets weightCell, which buildTable uses.
	    if (dayList.size() > 0 && moduleList.size() > 0) {
		buildTableDays(dayList);
		buildTable(moduleList, scheduleList, dayList);
	    }
	}
	isVisible = true;
	setupAlertWeek();
	// The first request is not forced; its week comes from weekForMashup.
	executeTask(false, weekForMashup());
    }
    
    private void setupAlertWeek(){
	weekListDialog = new WeekListDialog();
	// Registers this activity so a week picked in the dialog reaches onItemSaved.
	weekListDialog.setSaveListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_schedule, menu);
	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Only the week menu item is handled here, and the call still falls through to super for every
	// item.
	if (item.getItemId() == R.id.menu_schedule_week) {
	    showAlertWeek();
	}
	return super.onOptionsItemSelected(item);
    };
    
    
    
    private void showAlertWeek(){
	HashMap<String, String> other =  ScheduleModel.getInstance().getMoreData(key);
	
	// The dialog opens on the model's "firstDayOfWeekDisplay" parsed as dd-MM-yyyy; without it, it
	// opens on Monday of the current week.
	if(weekListDialog != null && other != null && other.containsKey("firstDayOfWeekDisplay")){
	    weekListDialog.setFirstDayOfWeekDisplay(getWeekDate(other.get("firstDayOfWeekDisplay")));
	}else {
	    weekListDialog.setFirstDayOfWeekDisplay(getWeekDate());
	}
	weekListDialog.show(getSupportFragmentManager(), "WEEK DIALOG");
    }

    /**
     * The displayed week is taken from the label's current text, while weekToDiplay goes into the
     * request parameters. Callers therefore set the label before calling.
     */
    private void executeTask(boolean isForce, String weekToDiplay) {
	ScheduleTask executor = new ScheduleTask(this);
	executor.setForceRefresh(isForce);
	executor.setKey(key);
	executor.setWeekToDisplay(actualWeek.getText().toString());
	// The action and client names choose what the task fetches, and the parameters map goes with
	// them.
	executor.executeTask("ACTION_GET_SCHEDULE_GRID", "scheduleGridClient", this.getParameters(weekToDiplay));
    }
    
    private HashMap<String, Object> getParameters(String weekToDiplay) {
	HashMap<String, Object> parameters = new HashMap<String, Object>();
	// User values come from the preferences file named after the package; missing entries become
	// null. roleId is read from "profile".
	SharedPreferences preferences = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
	parameters.put("userId", preferences.getString("userId", null));
	parameters.put("userData", preferences.getString("userId", null));
	parameters.put("userNC", preferences.getString("userNC", null));
	parameters.put("roleId", preferences.getString("profile", null));
	
	// These may be null when the intent bundle lacked them.
	parameters.put("programId", programId);	
	parameters.put("week", weekToDiplay);
	parameters.put("titlePlan", titlePlan);
	parameters.put("titleCode", titleCode);
	
	return parameters;
    }

    /**
     * Build a TableLayout with all the days of the week
     *
     */
    public static void buildTableDays(List<DayVO> dayList) {
	// Remove all views before add
	mTableDay.removeAllViews();

	// One extra column is counted for the corner above the module names. With 7 days, 100 / 8 = 12
	// per column. With an empty list, the divisor is 1.
	weightCell = WEIGHT_SUM / (dayList.size() + 1);
	
	WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	TableRow mtr = new android.widget.TableRow(context);
	mtr.setWeightSum(WEIGHT_SUM);
	mtr.setLayoutParams(layoutParams);
	
	// EMPTY CELL UPPER LEFT CORNER
	LinearLayout linear = new LinearLayout(context);
	TableRow.LayoutParams linearParams = new TableRow.LayoutParams();
	linearParams.width = 0;
	// 40 dp converted to pixels for the header height.
	linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DAY_CELL, context.getResources().getDisplayMetrics());
	linearParams.weight = weightCell;
	linear.setLayoutParams(linearParams);
	linear.setPadding(5, 0, 5, 0);
	linear.setBackgroundResource(R.drawable.schedule_border_empty_cell);
	linear.setGravity(Gravity.CENTER);
	TextView mTextView = new TextView(context);
	mTextView.setTextSize(10);
	mTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
	mTextView.setText(context.getString(R.string.schedule_empty_cell));
	mTextView.setTextColor(context.getResources().getColor(R.color.schedule_text_empty));
	linear.addView(mTextView);
	mtr.addView(linear);
	
	android.widget.TableRow.LayoutParams paramsDay = new TableRow.LayoutParams();
	paramsDay.width = TableRow.LayoutParams.WRAP_CONTENT;
	paramsDay.height = TableRow.LayoutParams.WRAP_CONTENT;
	// LOOP THROUGH ALL DAYS
	for (DayVO obj : dayList) {
	    LinearLayout linearDay = new LinearLayout(context);
	    // Every day cell reuses the corner's params, so all header columns share weightCell and
	    // match the grid columns.
	    linearDay.setLayoutParams(linearParams);
	    linearDay.setBackgroundResource(R.drawable.schedule_border_day_cell);
	    linearDay.setGravity(Gravity.CENTER);
	    TextView textViewDay = new TextView(context);
	    textViewDay.setTextSize(14);
	    textViewDay.setTypeface(null, Typeface.BOLD);
	    textViewDay.setText(obj.getName());
	    textViewDay.setTextColor(context.getResources().getColor(R.color.schedule_text_days));
	    textViewDay.setLayoutParams(paramsDay);
	    linearDay.addView(textViewDay);
	    mtr.addView(linearDay);
	}
	// The day table holds exactly one row, rebuilt from scratch on each call.
	mTableDay.addView(mtr);
    }

    /**
     * Build a TableLayout with all the hours of the day
     *
     */
    public static void buildTable(List<ModuleVO> moduleList, List<ScheduleVO> scheduleList, List<DayVO> dayList) {
	// Remove all views before add
	mTableItems.removeAllViews();
	WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	layoutParams.height = 20;
	android.widget.TableRow.LayoutParams paramsModule = new TableRow.LayoutParams();
	paramsModule.width = 0;
	// Module name cells are 75 dp tall and use the same weight as the header corner.
	paramsModule.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics());
	paramsModule.weight = weightCell;
	TableRow.LayoutParams paramsLinearModule = new TableRow.LayoutParams();
	paramsLinearModule.width = TableRow.LayoutParams.MATCH_PARENT;
	paramsLinearModule.height = TableRow.LayoutParams.MATCH_PARENT;
	TableRow.LayoutParams paramsCell = new TableRow.LayoutParams();
	paramsCell.width = 0;
	paramsCell.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics());
	paramsCell.weight = weightCell;
	TableRow.LayoutParams paramsText = new TableRow.LayoutParams();
	paramsText.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	paramsText.height = 0;
	// Each text takes 48 of the cell's 100 weight, 96 for the pair, while the separator has a
	// fixed 1 px height.
	paramsText.weight = (WEIGHT_SUM / 2) - 2;
	TableRow.LayoutParams paramsTextBottom = new TableRow.LayoutParams();
	paramsTextBottom.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	paramsTextBottom.height = 0;
	paramsTextBottom.weight = (WEIGHT_SUM / 2) - 2;
	TableRow.LayoutParams paramsSeparator = new TableRow.LayoutParams();
	paramsSeparator.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	paramsSeparator.height = 1;
	paramsSeparator.leftMargin = 10;
	paramsSeparator.rightMargin = 10;

	// LOOP THROUGH ALL HOURS
	int hour = 1;
	for (ModuleVO hours : moduleList) {
	    TableRow mtr = new android.widget.TableRow(context);
	    mtr.setWeightSum(WEIGHT_SUM);
	    mtr.setLayoutParams(layoutParams);
	    LinearLayout linear = new LinearLayout(context);
	    linear.setBackgroundResource(R.drawable.schedule_border_module_cell);
	    linear.setLayoutParams(paramsModule);
	    TextView mTextView = new TextView(context);
	    mTextView.setTextSize(16);
	    mTextView.setTypeface(null, Typeface.BOLD);
	    mTextView.setTextColor(context.getResources().getColor(R.color.second_color));
	    mTextView.setGravity(Gravity.CENTER);
	    mTextView.setLayoutParams(paramsLinearModule);
	    mTextView.setText(hours.getName());
	    linear.addView(mTextView);
	    mtr.addView(linear);

	    // LOOP THROUGH ALL DAYS
	    int day = 1;
	    for (DayVO days : dayList) {
		linear = new LinearLayout(context);
		linear.setPadding(5, 0, 5, 0);
		linear.setWeightSum(WEIGHT_SUM);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(paramsCell);
		linear.setBackgroundResource(R.drawable.schedule_border_item_cell);
		// Every cell starts with closeDetail. A filled cell drops it, so taps there go only
		// through its text views.
		linear.setOnClickListener(closeDetail);
		TextView textView = new TextView(context);
		textView.setText("");
		textView.setTextSize(10);
		textView.setMaxLines(2);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
		textView.setLayoutParams(paramsText);
		TextView textBottom = new TextView(context);
		textBottom.setText("");
		textBottom.setTextSize(10);
		textBottom.setMaxLines(2);
		textBottom.setEllipsize(TextUtils.TruncateAt.END);
		textBottom.setGravity(Gravity.CENTER);
		textBottom.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
		textBottom.setLayoutParams(paramsTextBottom);
		View separator = new View(context);

		// The scan is linear for each cell, so the cost is modules × days × schedule entries. The
		// break keeps only the first entry for a given row and column.
		for (ScheduleVO course : scheduleList) {
		    if (Integer.parseInt(course.getRow()) == hour && Integer.parseInt(course.getColumn()) == day) {
			textView.setText(course.getCourseCode());
			textBottom.setText(course.getClassroom());
			textView.setOnClickListener(loadDetail);
			textBottom.setOnClickListener(loadDetail);
			HashMap<String, Object> mapObj = new HashMap<String, Object>();
			mapObj.put("linear", linear);
			mapObj.put("textTop", textView);
			mapObj.put("textBottom", textBottom);
			mapObj.put("separator", separator);
			mapObj.put("schedule", course);
			// Map detail when OnclickListener
			textView.setTag(mapObj);
			textBottom.setTag(mapObj);
			// The separator is colored and sized only for filled cells. Empty cells add a
			// separator with neither set.
			separator.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator));
			separator.setLayoutParams(paramsSeparator);
			linear.setOnClickListener(null);
			break;
		    }
		}
		
		// Adding order fixes the vertical layout: course code, then separator, then classroom.
		linear.addView(textView);
		linear.addView(separator);
		linear.addView(textBottom);
		mtr.addView(linear);
		day++;
	    }
	    hour++;
	    mTableItems.addView(mtr);
	}
    }

    /**
     * Restore the default style of the selected cell
     * 
     */
    private static void restoreStyleCell() {
	// Each field is null-checked because nothing may be selected yet. The references are kept, so
	// a repeat call just reapplies the default style.
	if (mLinearSelected != null) {
	    mLinearSelected.setBackgroundResource(R.drawable.schedule_border_item_cell);
	}
	if (mTextTopSelected != null) {
	    mTextTopSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
	}
	if (mTextBottomSelected != null) {
	    mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
	}
	if (mSeparatorSelected != null) {
	    mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator));
	}
    }

    @Override
    public void removeModel() {
	// Clears the shared ScheduleModel singleton, not just this key.
	ScheduleModel.getInstance().removeModel();
    }
    
    @Override
    public void setKeyModule(){
	// Do nothing
    }
    
    @Override
    public void onRefresh() {
	// A pull refresh forces a reload of the week chosen by weekForMashup.
	String week = weekForMashup();
        executeTask(true, week);
    }
    
    private String weekForMashup(){
	HashMap<String, String> other =  ScheduleModel.getInstance().getMoreData(key);
	// Presence is tested on "weekToDisplay", but the value returned is "firstDayOfWeekDisplay";
	// HashMap.get gives null if only the first is stored. Without model data, the result is this
	// week's Monday formatted dd-MM-yyyy.
	if(other == null || !other.containsKey("weekToDisplay")){
	    return new SimpleDateFormat("dd-MM-yyyy").format(getCurrentWeekCalendar().getTime());
	}
	return other.get("firstDayOfWeekDisplay");
    }

    @Override
    public void onResume() {
	super.onResume();
	// The last-update label and the empty label are refreshed on every resume, using the model
	// data for key.
	FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), activity);
	FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getScheduleGrid(key).size());
	isVisible = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
	// The static views all hold this activity; they are dropped only while they still belong to it.
	if (activity == this) {
	    isVisible = false;
	    // Dropping these lets the finished activity and its views be collected. A newer instance
	    // that already replaced them keeps its own values.
	    context = null;
	    activity = null;
	    mAdapter = null;
	    mEmptyList = null;
	    mSwipeRefreshLayout = null;
	    actualWeek = null;
	    mLinearSelected = null;
	    mTextTopSelected = null;
	    mTextBottomSelected = null;
	    mSeparatorSelected = null;
	    mCloseInfoLeft = null;
	    mCourseNameLeft = null;
	    mCourseCodeLeft = null;
	    mClassroomLeft = null;
	    mProfessorNameLeft = null;
	    mStartTimeLeft = null;
	    mCampusLeft = null;
	    mDayLeft = null;
	    mNoteLeft = null;
	    mCloseInfoRight = null;
	    mCourseNameRight = null;
	    mCourseCodeRight = null;
	    mClassroomRight = null;
	    mProfessorNameRight = null;
	    mStartTimeRight = null;
	    mCampusRight = null;
	    mDayRight = null;
	    mNoteRight = null;
	    scheduleInfoLeft = null;
	    scheduleInfoRight = null;
	    mTableDay = null;
	    mTableItems = null;
	}
	// super runs after the cleanup regardless of which instance owned the statics.
	super.onDestroy();
    }
    
    public void updateActualWeek() {
	HashMap<String, String> other =  ScheduleModel.getInstance().getMoreData(key);
	
	// The model's week label wins. Otherwise the label is Monday of this week and that Monday plus
	// 6 days, as "dd-MM-yyyy / dd-MM-yyyy".
	if(other != null && other.containsKey("weekToDisplay")){
	    actualWeek.setText(other.get("weekToDisplay"));
	}else {
	    SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
	    Calendar current = getCurrentWeekCalendar();
	    String firstWeek = sf.format(current.getTime());
	    current.add(Calendar.DAY_OF_MONTH, 6);
	    actualWeek.setText(firstWeek +" / " + sf.format(current.getTime()));
	}
    };
    
    @Override
    public void onItemSaved(String date, String displayWeek) {
	// The label is updated before executeTask reads it as the week to display.
	actualWeek.setText(displayWeek);
	executeTask(true, date);
    }
    
    private Date getWeekDate(String week){
	SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
	Date date = null;
	try {
	    // SimpleDateFormat is lenient by default. On a ParseException the trace is printed and
	    // null is returned.
	    date = format.parse(week);
	} catch (ParseException e) {
	    e.printStackTrace();
	}
	return date;
    }
    
    private Date getWeekDate(){
	SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
	Calendar calendar = getCurrentWeekCalendar();
	// Formatting and re-parsing drops the time of day, so the result is Monday at midnight in
	// local time.
	return getWeekDate(format.format(calendar.getTime()));
    }

    private Calendar getCurrentWeekCalendar(){
	Calendar calendar = Calendar.getInstance();
	// Monday is set as the week start before DAY_OF_WEEK moves the date to it. The time of day is
	// kept.
	calendar.setFirstDayOfWeek(Calendar.MONDAY);
	calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
	return calendar;
    }
    
    private void calculateWeekToDisplay(String startDate){
	Calendar calendar = Calendar.getInstance();
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	try {
	    // The label becomes the start date plus 6 days, as "start / end". A parse failure leaves
	    // the label unchanged.
	    calendar.setTime(sdf.parse(startDate));
	    calendar.add(Calendar.DAY_OF_MONTH, 6);
	    String viewDate = startDate + " / " + sdf.format(calendar.getTime());
	    actualWeek.setText(viewDate);
	} catch (ParseException e) {
	    e.printStackTrace();
	}
    }
    
    private View.OnClickListener weekBackAction = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    HashMap<String, String> other =  ScheduleModel.getInstance().getMoreData(key);
	    String week = null;
	    // The previous week comes from the model's "previousWeek". Without it, week stays null,
	    // the label is unchanged, and a forced request is still sent with a null week.
	    if(other != null && other.containsKey("previousWeek")){
		week = other.get("previousWeek");
		calculateWeekToDisplay(week);
	    }
	    executeTask(true, week);
	}
    };
    
    private View.OnClickListener weekForwardAction = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    HashMap<String, String> other =  ScheduleModel.getInstance().getMoreData(key);
	    String week = null;
	    // Same as stepping back, but using "nextWeek". The label is recalculated before
	    // executeTask reads it.
	    if(other != null && other.containsKey("nextWeek")){
		week = other.get("nextWeek");
		calculateWeekToDisplay(week);
	    }
	    executeTask(true, week);
	}
    };

}
