/*
 * Lists the professor maps passed in the fragment arguments under "PROFESSORS", showing name,
 * email and type description in each row. Tapping a row opens a chooser to send an email to that
 * professor's address. The adapter sits in a static field, and its getItem reads the fragment's
 * professorList directly, so a row position indexes the same list that onItemClick uses.
 */
package com.melralor.es.ue.course;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfessorListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {
	
	private static final String SCREEN_NAME = "PROFESSOR LIST";
	/**
	 * Static, so it can outlive this fragment; onDestroyView clears it only if it is still
	 * attached to this instance's list.
	 */
	public static ProfessorAdapter mAdapter;
	private ArrayList<HashMap<String, String>> professorList;
	
	@TargetApi(14)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_detail_professor_list, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		
		screenName = SCREEN_NAME;
		getActivity().setTitle(getString(R.string.course_detail_professor_title));
		
		// Without arguments professorList stays null.
		if(getArguments() != null)
			professorList = (ArrayList<HashMap<String, String>>) getArguments().get("PROFESSORS");
		
		mAdapter = new ProfessorAdapter(getActivity(), professorList);
		
		ListView mListView = (ListView)view.findViewById(R.id.professor_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The address comes from the map at the tapped position, so row order must match
		// professorList.
		String[] listMails = { professorList.get(position).get("professorEmail") };
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setData(Uri.parse("mailto:"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, listMails);
		
		// When no app can take the intent, a short toast is shown instead.
		try {
			startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Drop the static adapter only while it still belongs to this instance's list.
		if (getView() != null && mAdapter == ((ListView) getView().findViewById(R.id.professor_list)).getAdapter()) {
			mAdapter = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Reads the keys professorName, professorEmail and typeDescription, matching the fields
	 * CourseTask copies into each professor map.
	 */
	class ProfessorAdapter extends ArrayAdapter<HashMap<String, String>> {

		public ProfessorAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
			super(context, R.layout.course_detail_professor_cell, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
			// in their tag, which avoids repeated findViewById calls.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.course_detail_professor_cell,
						parent, false);
				holder = new ViewHolder();
				holder.professorName = (TextView) convertView.findViewById(R.id.professor_name);
				holder.professorEmail = (TextView) convertView.findViewById(R.id.professor_email);
				holder.professorType = (TextView) convertView.findViewById(R.id.professor_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> item = getItem(position);
			
			holder.professorName.setText(item.get("professorName"));
			holder.professorEmail.setText(item.get("professorEmail"));
			holder.professorType.setText(item.get("typeDescription"));

			return convertView;
		}
		
		/**
		 * Reads the fragment's professorList by position rather than the adapter's own storage.
		 */
		@Override
		public HashMap<String, String> getItem(int position) {
			return professorList.get(position);
		}
	}
	
	/**
	 * Caches the three text views of one row.
	 */
	private static class ViewHolder {
		TextView professorName;
		TextView professorEmail;
		TextView professorType;
	}
	
}
