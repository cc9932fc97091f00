/*
 * Shows one ticket read-only. onCreateView takes the Ticket and its list type from the serialized
 * argument map that TicketListFragment.onItemClick builds. It fills the id, date, time and subject
 * text views and renders the description as HTML in a WebView. The solution appears only for the
 * "FINISHED" type. The host activity's tab strip is hidden while this screen is up, and onPause
 * and onResume forward to both WebViews.
 */
package com.melralor.es.ue.tickets;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Ticket;

import java.util.HashMap;

public class TicketDetailFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "GENERAL INSTANCE DETAIL";
	private Ticket ticket;
	private String type;
	WebView mDescription;
	WebView mSolution;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ticket_detail, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		// The host must be a TicketActivity; any other activity makes this cast throw
		// ClassCastException.
		ActivityMelralor activity = (TicketActivity) getActivity();
		activity.findViewById(R.id.tabs).setVisibility(View.GONE);
		activity.setTitle(getString(R.string.tickets_detail_title));
		activity.setSubtitle(null);
		screenName = SCREEN_NAME;

		Bundle args = getArguments();
		if (args != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
			// The content map is read without a null check, so arguments, when present, must carry
			// it under this key.
			if (map.containsKey("TICKET"))
				ticket = (Ticket) map.get("TICKET");
			
			if (map.containsKey("com.melralor.type"))
				type = map.get("com.melralor.type").toString();
		}
		
		TextView name = (TextView) view.findViewById(R.id.ticket_name);
		TextView date = (TextView) view.findViewById(R.id.ticket_date);
		TextView time = (TextView) view.findViewById(R.id.ticket_time);
		TextView service = (TextView) view.findViewById(R.id.ticket_service_description);
		mDescription = (WebView) view.findViewById(R.id.ticket_description);
		mSolution = (WebView) view.findViewById(R.id.ticket_solution);
		
		name.setText(ticket.getId());
		date.setText(MelralorDate.getDate(activity, ticket.getDate()));
		time.setText(MelralorDate.getTime(getContext(), ticket.getDate()));
		service.setText(ticket.getSubject());
		String desc = ticket.getDesc();
		mDescription.getSettings().setDefaultTextEncodingName("utf-8");
		// The empty base URL and explicit utf-8 charset make the WebView render the description
		// string as an HTML document with non-ASCII text intact.
		mDescription.loadDataWithBaseURL("", desc, "text/html", "utf-8", "");
		// Only tickets from the FINISHED list have a solution to show; for any other type the
		// label and the WebView are both set to GONE so they take no space.
		if (type.equals("FINISHED")) {
			String solution = ticket.getSolution();
			mSolution.getSettings().setDefaultTextEncodingName("utf-8");
			mSolution.loadDataWithBaseURL("", solution, "text/html", "utf-8", "");
			mSolution.setBackgroundColor(Color.parseColor("#efefef"));
		} else {
			view.findViewById(R.id.ticket_solution_label).setVisibility(View.GONE);
			mSolution.setVisibility(View.GONE);
		}
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing the menu removes any action items the activity or the list fragment added while
		// the detail is on screen.
		menu.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause suspends page processing such as timers and animations; onResume undoes
		// it, so the two calls must stay paired.
		mDescription.onPause();
		mSolution.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		mDescription.onResume();
		mSolution.onResume();
	}
	
}
