/*
 * Turns a list of ContactUsVO rows into three kinds of list cells, picked by each row's level: 0 a
 * section header, 1 a contact item with an action icon, 2 a plain text line. getView inflates a
 * layout per kind on first use and caches its child views in a ViewHolder kept as the view's tag.
 * For item cells, the row's type decides which of four icons is visible.
 */
package com.melralor.es.ue.contactUs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.contactUs.model.ContactUsVO;

import java.util.List;

public class ContactUsAdapter extends ArrayAdapter<ContactUsVO> {

    private ContactUsListFragment contactUsListFragment;

    public ContactUsAdapter(Context context, List<ContactUsVO> contactUsList, ContactUsListFragment contactUsListFragment) {

        // getView below inflates every cell itself and never uses the layout given here.
        super(context, R.layout.contactus_list_cell_item_normal_p_style1, contactUsList);
        this.contactUsListFragment = contactUsListFragment;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the view type of the current item
        int type = getItemViewType(position);

        LayoutInflater inflater;

        // Check if an existing view is being reused, otherwise inflate the view.
        ViewHolder viewHolder;

        // ListView hands back only a recycled view of the same view type, so the tagged holder
        // always has the fields this kind of cell needs.
        if (convertView == null) {

            inflater = LayoutInflater.from(getContext());

            viewHolder = new ViewHolder();

            if (type == 0) {

                convertView = inflater.inflate(R.layout.contactus_list_cell_section_normal_p_style1, parent, false);
                viewHolder.mName = (TextView) convertView.findViewById(R.id.contactus_name);

                // Clears the header cell's own click and long-click handlers and turns off
                // long-press on it.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

            } else if (type == 1) {

                convertView = inflater.inflate(R.layout.contactus_list_cell_item_normal_p_style1, parent, false);
                viewHolder.mName = (TextView) convertView.findViewById(R.id.contactus_name);
                viewHolder.mPhone = (ImageView) convertView.findViewById(R.id.contactus_phone);
                viewHolder.mEmail = (ImageView) convertView.findViewById(R.id.contactus_email);
                viewHolder.mTicket = (ImageView) convertView.findViewById(R.id.contactus_ticket);
                viewHolder.mUrl = (ImageView) convertView.findViewById(R.id.contactus_url);

            } else {

                convertView = inflater.inflate(R.layout.contactus_list_cell_text_normal_p_style1, parent, false);
                viewHolder.mName = (TextView) convertView.findViewById(R.id.contactus_name);

            }

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        ContactUsVO contactUsVO = getItem(position);


        if (type == 0) {

            viewHolder.mName.setText(contactUsVO.getName());

        } else if (type == 1) {

            viewHolder.mName.setText(contactUsVO.getName());

            // Each branch sets all four icons, since a recycled item cell may still show the icon
            // of the row it last displayed. Example: type "email" shows only mEmail; an unknown
            // type with a non-empty img shows mUrl with that drawable; anything else shows none.
            if (contactUsVO.getType().equals("phone")) {

                viewHolder.mPhone.setVisibility(View.VISIBLE);
                viewHolder.mEmail.setVisibility(View.GONE);
                viewHolder.mTicket.setVisibility(View.GONE);
                viewHolder.mUrl.setVisibility(View.GONE);

            } else if (contactUsVO.getType().equals("email")) {

                viewHolder.mPhone.setVisibility(View.GONE);
                viewHolder.mEmail.setVisibility(View.VISIBLE);
                viewHolder.mTicket.setVisibility(View.GONE);
                viewHolder.mUrl.setVisibility(View.GONE);

            } else if (contactUsVO.getType().equals("ticket")) {

                viewHolder.mPhone.setVisibility(View.GONE);
                viewHolder.mEmail.setVisibility(View.GONE);
                viewHolder.mTicket.setVisibility(View.VISIBLE);
                viewHolder.mUrl.setVisibility(View.GONE);

            } else if (contactUsVO.getImg() != null && !contactUsVO.getImg().isEmpty()) {

                viewHolder.mPhone.setVisibility(View.GONE);
                viewHolder.mEmail.setVisibility(View.GONE);
                viewHolder.mTicket.setVisibility(View.GONE);

                viewHolder.mUrl.setVisibility(View.VISIBLE);
                // img is a drawable name that StyleMelralor resolves to a resource id.
                int drawableImage = StyleMelralor.getImage(getContext(), contactUsVO.getImg());
                viewHolder.mUrl.setImageResource(drawableImage);

            } else {

                viewHolder.mPhone.setVisibility(View.GONE);
                viewHolder.mEmail.setVisibility(View.GONE);
                viewHolder.mTicket.setVisibility(View.GONE);
                viewHolder.mUrl.setVisibility(View.GONE);

            }

        } else {

            viewHolder.mName.setText(contactUsVO.getName());

        }

        return convertView;

    }

    /**
     * Caches the child views found at inflation so rebinding skips findViewById; only the fields
     * present in that cell's layout are set.
     */
    private static class ViewHolder {
        TextView mName;
        ImageView mPhone;
        ImageView mEmail;
        ImageView mTicket;
        ImageView mUrl;
    }

    @Override
    public ContactUsVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Must cover every value getItemViewType can return; levels 0 to 2 give three types.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The level is used directly as the view type, so it must be 0, 1 or 2; ContactUsTask maps
     * cellId "header", "item" and anything else to these values.
     */
    @Override
    public int getItemViewType(int position) {

        ContactUsVO co = getItem(position);
        return co.getLevel();

    }

}
