/*
 * Renders each CertificateVO of the payment list as a row showing its name, total and labels for
 * Spanish, English and legalization. getView inflates a row only when no recycled view is passed,
 * keeps its text views in a ViewHolder stored as the view's tag, and rebinds them for every
 * position.
 */
package com.melralor.es.ue.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.core.MelralorApplication;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateVO;

import java.util.List;

public class CertificateShoppingCartPaymentAdapter extends ArrayAdapter<CertificateVO> {

    /**
     * Passes the row layout to ArrayAdapter, but getView inflates that layout itself and does not
     * rely on ArrayAdapter's default binding.
     */
    public CertificateShoppingCartPaymentAdapter(Context context, List<CertificateVO> users) {
        super(context, R.layout.certificates_shopping_cart_payment_list_cell_item_normal_p_style1, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        // Get the data item for this position
        CertificateVO certificate = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.certificates_shopping_cart_payment_list_cell_item_normal_p_style1, parent, false);

            viewHolder.certificateName = (TextView) convertView.findViewById(R.id.certificate_request_name_text_view);
            viewHolder.certificateTotal = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.languageSpanish = (TextView) convertView.findViewById(R.id.language_spanish_text);
            viewHolder.languageEnglish = (TextView) convertView.findViewById(R.id.language_english_text);
            viewHolder.certificateLegalized = (TextView) convertView.findViewById(R.id.certificate_legalized_text);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three labels are hidden first because a recycled row may still show them for an
        // earlier certificate; only the flags of this item turn them back on.
        viewHolder.languageSpanish.setVisibility(View.GONE);
        viewHolder.languageEnglish.setVisibility(View.GONE);
        viewHolder.certificateLegalized.setVisibility(View.GONE);

        // The English name is used only when SETTINGS_LANG is "en" ignoring case; any other
        // setting shows the default name.
        if(MelralorApplication.SETTINGS_LANG.equalsIgnoreCase("en")){
            viewHolder.certificateName.setText(certificate.getNameEnglish());
        }else {
            viewHolder.certificateName.setText(certificate.getName());
        }
        // The total is shown as its plain String.valueOf text, with no currency formatting.
        viewHolder.certificateTotal.setText(String.valueOf(certificate.getTotal()));
        if(certificate.isCheckSpanish()){
            viewHolder.languageSpanish.setVisibility(View.VISIBLE);
        }
        if(certificate.isCheckEnglish()){
            viewHolder.languageEnglish.setVisibility(View.VISIBLE);
        }
        if(certificate.isCheckLegalized()){
            viewHolder.certificateLegalized.setVisibility(View.VISIBLE);
        }
        // Return the completed view to render on screen
        return convertView;
    }
    /**
     * Caches the row's text views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView certificateName;
        TextView certificateTotal;
        TextView languageSpanish;
        TextView languageEnglish;
        TextView certificateLegalized;
    }
}
