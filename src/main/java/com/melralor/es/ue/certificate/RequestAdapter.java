package com.melralor.es.ue.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.RequestVO;

import java.util.List;

/**
    Represents the adapter of the certificate list view.
 */
public class RequestAdapter extends ArrayAdapter<RequestVO>
{

    /**
     * Public constructor
     * @param context The current context.
     * @param requestList The list to be used by the adapter to display for each
     *                    item. A View must be created for each item of list.
     */
    public RequestAdapter(Context context, List<RequestVO> requestList)
    {
        // The same layout is inflated in getView, so both must refer to the row layout holding the
        // name and status views.
        super(context, R.layout.certificates_list_cell_item_normal_p_style1, requestList);
    }

    /**
     * Returns the View that displays the request name and status at the specified position,
     * reusing the given view when possible.
     * @param position Position of the item within the adapter's data set whose view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView;
        int viewType = getItemViewType(position);

        // A new row is inflated only when no recycled view is given. Its holder is kept in the
        // tag, so reused rows skip findViewById.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();

            rowView = inflater.inflate(R.layout.certificates_list_cell_item_normal_p_style1, parent, false);
            viewHolder.requestName = (TextView)rowView.findViewById(R.id.request_name_text_view);
            viewHolder.requestStatus = (TextView)rowView.findViewById(R.id.request_status_name_text_view);

            rowView.setTag(viewHolder);
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Text is bound on every call, recycled rows included, so a reused row never keeps the
        // previous item's name or status.
        RequestVO rq = getItem(position);
        viewHolder.requestName.setText(rq.getName());
        viewHolder.requestStatus.setText(rq.getStatus());


        return rowView;
    }

    /**
     * Keeps references to the row's views so they are not looked up again when the row is reused.
     */
    private static class ViewHolder
    {
        TextView requestStatus;
        TextView requestName;
    }
}
