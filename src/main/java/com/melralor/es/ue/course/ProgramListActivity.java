/*
 * onCreate reads the content map, key, type, request code and program list from the intent extras
 * and shows the programs. A tap maps the type to a target activity, writes the program into the
 * shared content map and launches the target. When the target is launched for a result,
 * onActivityResult can finish this screen and pass the code back to its own caller.
 */
package com.melralor.es.ue.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.CertificateActivity;
import com.melralor.es.ue.finance.FinanceActivity;
import com.melralor.es.ue.historicalcourses.HistoricalCoursesActivity;
import com.melralor.es.ue.schedule.ScheduleGridActivity;
import com.melralor.es.ue.tickets.TicketActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the programs passed under "PROGRAMS". Tapping one opens the module named by
 * "com.melralor.type", with that program's fields added to the received content map.
 */
public class ProgramListActivity extends ActivityMelralor implements AdapterView.OnItemClickListener {
	
	public static final String TYPE_SCHEDULE = "schedule";
	public static final String TYPE_HISTORICAL = "historical";
	public static final String TYPE_FINANCE = "finance";
	public static final String TYPE_TICKET = "ticket";
	public static final String TYPE_CERTIFICATE = "certificate";

	/**
	 * Extra key for the request code; when it is absent or 0, targets are started without waiting
	 * for a result.
	 */
	public static final String REQUEST_CODE = "request_code";
	
	private static final String SCREEN_NAME = "PROGRAM LIST";
	/**
	 * Static; onDestroy clears it only while it still belongs to this activity.
	 */
	public static ProgramAdapter mAdapter;
	private ArrayList<HashMap<String, String>> programList = new ArrayList<>();
	private HashMap<String, Object> content;
	private String key;
	private String type;
	
	private int requestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list);
		
		screenName = SCREEN_NAME;
		setTitle(getString(R.string.program_title_list));
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			content = (HashMap<String, Object>) extra.get("com.melralor.content");
			// The key is stored through toString, so any object in the content map is accepted.
			if(content != null && content.containsKey("com.melralor.key"))
				key = content.get("com.melralor.key").toString();
			
			if(extra.containsKey("com.melralor.type"))
				type = extra.getString("com.melralor.type");
			
			if(extra.containsKey(REQUEST_CODE))
				requestCode = extra.getInt(REQUEST_CODE);
			
			if(extra.containsKey("PROGRAMS"))
				programList = (ArrayList<HashMap<String, String>>) extra.get("PROGRAMS");
		}
		
		mAdapter = new ProgramAdapter(this, programList);
		
		ListView programListView = (ListView)findViewById(R.id.program_list);
		programListView.setAdapter(mAdapter);
		programListView.setOnItemClickListener(this);
	}
	
	@Override
	public void setKeyModule() {
		
	}
	
	@Override
	public void removeModel() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> programObj = programList.get(position);
		Intent intent = new Intent();
		
		int codeType = -1;
		// type must be non-null here, because a switch on a null String throws
		// NullPointerException. An unknown type leaves codeType at -1 and intent as the empty
		// Intent created above.
		switch(type) {
			case TYPE_SCHEDULE:
				codeType = 0;
				break;
			case TYPE_HISTORICAL:
				codeType = 1;
				break;
			case TYPE_FINANCE:
				codeType = 2;
				break;
			case TYPE_TICKET:
				codeType = 3;
				break;
			case TYPE_CERTIFICATE:
				codeType = 4;
				break;
				
			default:
				break;
		}
		
		switch (codeType) {
			case 0:
				intent = new Intent(this, ScheduleGridActivity.class);
				break;
			case 1:
				intent = new Intent(this, HistoricalCoursesActivity.class);
				break;
			case 2:
				intent = new Intent(this, FinanceActivity.class);
				break;
			case 3:
				intent = new Intent(this, TicketActivity.class);
				break;
			case 4:
				intent = new Intent(this, CertificateActivity.class);
				break;

			default:
				break;
		}
		
		// Builds a per-program key, for example key "k" and programId "7" give "k-7". The received
		// content map is changed in place, so each tap overwrites the previous program's fields.
		content.put("com.melralor.key", key + "-" + programObj.get("programId"));
		content.put("programId", programObj.get("programId"));
		content.put("titlePlan", programObj.get("titlePlan"));
		content.put("titleCode", programObj.get("titleCode"));
		content.put("campus", programObj.get("campus"));
		content.put("program", programObj.get("program"));
		content.put("branch", programObj.get("branch"));
		
		intent.putExtra("com.melralor.content", content);
		
		// A request code of 0 starts the target normally; any other value waits for its result
		// under that code.
		if(requestCode == 0)
			startActivity(intent);
		else
			startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onDestroy() {
		if (mAdapter != null && mAdapter.getContext() == this) {
			mAdapter = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCodeActivity, int resultCode, Intent data) {
		super.onActivityResult(requestCodeActivity, resultCode, data);
		// Passes a result up only when the child returns its own request code, for example
		// launched with 3 and returning 3 leads to setResult(3) and finish.
		if(requestCodeActivity == resultCode) {
			setResult(requestCodeActivity);
			finish();
		}
	}

	/**
	 * Each row shows "program" and inserts planDateDisplay and statusDisplay into the program_plan
	 * and program_status format strings.
	 */
	class ProgramAdapter extends ArrayAdapter<HashMap<String, String>> {

		public ProgramAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
			super(context, R.layout.program_cell, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_cell,
						parent, false);
				holder = new ViewHolder();
				holder.programName = (TextView) convertView.findViewById(R.id.program_name);
				holder.programPlanDate = (TextView) convertView.findViewById(R.id.program_plan_date);
				holder.programStatus = (TextView) convertView.findViewById(R.id.program_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> item = getItem(position);
			
			holder.programName.setText((CharSequence) item.get("program"));
			
			String strPlanDate = String.format(getString(R.string.program_plan), item.get("planDateDisplay"));
			holder.programPlanDate.setText(strPlanDate);
			
			String strStatus = String.format(getString(R.string.program_status), item.get("statusDisplay"));
			holder.programStatus.setText(strStatus);

			return convertView;
		}
		
		/**
		 * Reads the activity's programList by position, the same list onItemClick indexes.
		 */
		@Override
		public HashMap<String, String> getItem(int position) {
			return programList.get(position);
		}
	}
	
	private static class ViewHolder {
		TextView programName;
		TextView programPlanDate;
		TextView programStatus;
	}
}
