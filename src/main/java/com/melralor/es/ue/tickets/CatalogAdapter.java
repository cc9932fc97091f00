/*
 * List adapter that shows each Catalog item as one ticket_catalog_cell row whose only text view
 * displays the item's name. Rows are recycled: the first inflation stores a ViewHolder in the
 * view's tag and later calls reuse it.
 */
package com.melralor.es.ue.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.tickets.model.Catalog;

import java.util.List;

public class CatalogAdapter extends ArrayAdapter<Catalog> {

	/**
	 * Caches the row's name view so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView mName;
	}

	public CatalogAdapter(Context context, List <Catalog> catalogs) {
		super(context, R.layout.ticket_catalog_cell, catalogs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// attachToRoot is false because the list adds the row itself; passing parent still
			// applies its layout params.
			convertView = inflater.inflate(R.layout.ticket_catalog_cell, parent, false);
			holder = new ViewHolder();

			holder.mName = convertView.findViewById(R.id.ticket_catalog_name);

			convertView.setTag(holder);
		} else {
			// A recycled view from this adapter already carries its holder, set when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		Catalog catalog = getItem(position);
		holder.mName.setText(catalog.getName());

		return  convertView;
	}

	@Override
	public Catalog getItem(int position) {
		return super.getItem(position);
	}

}
