/*
 * An ArrayAdapter over the Ticket list passed in, which fills ticket_cell rows. getView inflates a
 * row only when none is recycled and keeps its three TextViews in a ViewHolder stored in the row's
 * tag, so later reuses skip findViewById. It then sets the ticket's id, subject and
 * MelralorDate-formatted date.
 */
package com.melralor.es.ue.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Ticket;

import java.util.List;

/**
 * Shows each Ticket's number, subject and date in a ticket_cell row.
 */
public class TicketAdapter extends ArrayAdapter<Ticket> {

	private static class ViewHolder {
		TextView mName;
		TextView mSubject;
		TextView mDate;
	}

	public TicketAdapter(Context context, List<Ticket> tickets) {
		super(context, R.layout.ticket_cell, tickets);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.ticket_cell, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.ticket_cell_name);
			holder.mSubject = (TextView) convertView.findViewById(R.id.ticket_cell_subject);
			holder.mDate = (TextView) convertView.findViewById(R.id.ticket_cell_date);
			// Every row this adapter inflates gets its holder here, which is what lets the else
			// branch cast the tag without a check.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Ticket ticket = getItem(position);
		holder.mName.setText(ticket.getId());
		holder.mSubject.setText(ticket.getSubject());
		// The raw date goes through MelralorDate with the adapter's context, so the shown format
		// is decided there, not here.
		holder.mDate.setText(MelralorDate.getDate(getContext(), ticket.getDate()));

		return convertView;
	}
}
