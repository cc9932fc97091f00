/*
 * Lists queue data in three row kinds: a site header, a category row with average service duration
 * and last served number, and a ticket row with ticket number and average waiting time.
 * getItemViewType maps each Queue's cell id to type 0, 1 or 2. getView inflates the matching
 * layout only for a new row and caches its text views in a ViewHolder stored as the view's tag.
 */
package com.melralor.es.ue.queue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.queue.model.Queue;

import java.util.List;

public class QueueAdapter extends ArrayAdapter<Queue> {
	/**
	 * Must equal the number of distinct values getItemViewType returns (0 to 2), so ListView keeps
	 * a separate recycle pool for each type.
	 */
	private static final int TOTAL_VIEWS = 3;

    public QueueAdapter(Context context, List<Queue> objects) {
        super(context, R.layout.forum_forum_cell, objects);
    }

    /** holder pattern implementation */
    private static class ViewHolder {
    	/**
    	 * Only the fields of the row's own layout are set; the others stay null.
    	 */
    	TextView siteName;
    	
    	TextView categoryName;
    	TextView lastServedNumber;
    	TextView averageDurationOfService;
    	
    	TextView ticketNumber;
    	TextView averageWaitingTime;
    }

    @Override
    public View getView(int position, View cell, ViewGroup parent) {
    	int type = getItemViewType(position);
    	ViewHolder holder;
    	// A recycled cell comes from the same view type's pool, so its tagged holder matches the
    	// layout needed here.
    	if(cell == null){
    		LayoutInflater inflater = LayoutInflater.from(getContext());
    		holder = new ViewHolder();
    		
    		if(type == 0){
    			cell = inflater.inflate(R.layout.queue_site, parent, false);
    			holder.siteName = (TextView) cell.findViewById(R.id.queue_site_name);
    		} else if(type == 1){
    			cell = inflater.inflate(R.layout.queue_category, parent, false);
    			holder.categoryName = (TextView) cell.findViewById(R.id.queue_category_name);
    			holder.averageDurationOfService = (TextView) cell.findViewById(R.id.queue_average_duration_of_service);
    			holder.lastServedNumber = (TextView) cell.findViewById(R.id.queue_last_served_number);
    		} else if(type == 2){
    			cell = inflater.inflate(R.layout.queue_ticket, parent, false);
    			holder.categoryName = (TextView) cell.findViewById(R.id.queue_category_name);
    			holder.ticketNumber = (TextView) cell.findViewById(R.id.queue_ticket_number);
    			holder.averageWaitingTime = (TextView) cell.findViewById(R.id.queue_average_waiting_time);
    		}
    		
    		cell.setTag(holder);
    	} else {
    		holder = (ViewHolder) cell.getTag();
    	}
    	
        Queue item = getItem(position);
        
        if(type == 0){
        	holder.siteName.setText(item.getName());
        } else if(type == 1){
        	holder.categoryName.setText(item.getName());
        	
        	// Each string resource is formatted with one argument, so the row shows the resource
        	// text with this item's value filled in.
        	Object[] a = new Object[]{item.getAverageDurationOfService()};
        	String str = getContext().getString(R.string.queue_average_duration_of_service, a);
        	holder.averageDurationOfService.setText(str);
        	
        	a = new Object[]{item.getLastServedNumber()};
        	String str2 = getContext().getString(R.string.queue_last_served_number, a);
        	holder.lastServedNumber.setText(str2);
        } else if(type == 2){
        	holder.categoryName.setText(item.getName());
        	holder.ticketNumber.setText(item.getTicketNumber());
        	
        	Object[] a = new Object[]{item.getAverageWaitingTime()};
        	String str = getContext().getString(R.string.queue_average_waiting_time, a);
        	holder.averageWaitingTime.setText(str);
        }

        return cell;
    }

    @Override
    public Queue getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        String cellId = getItem(position).getCellId();

        // Cell ids other than the three CELL constants fall back to type 1, the category row.
        int result = 1;
        
        switch (cellId) {
			case QueueConstants.CELL_SITE:
				result = 0;
				break;
			case QueueConstants.CELL_CATEGORY:
				result = 1;
				break;
			case QueueConstants.CELL_TICKET:
				result = 2;
				break;
		}

        return result;
    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_VIEWS;
    }
}
