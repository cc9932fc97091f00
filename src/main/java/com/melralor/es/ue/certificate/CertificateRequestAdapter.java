/*
 * Binds each certificate of one request to a row showing its name, amount, and the English and
 * legalized labels. Rows are recycled through a ViewHolder kept in the view tag, so every optional
 * element is set on each bind rather than only when shown. The send-by-email layout also depends
 * on the status of the RequestVO given through setRequestVO. That call must come before the list
 * is drawn, since getView reads the request without a null check.
 */
package com.melralor.es.ue.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateRequestVO;
import com.melralor.es.ue.certificate.model.RequestVO;

import java.util.List;

/**
 * Certificate Request Adapter.
 */
public class CertificateRequestAdapter extends ArrayAdapter<CertificateRequestVO> {

    /**
     * Request that owns the listed certificates; only its status is read here.
     */
    public RequestVO requestVO;

    public CertificateRequestAdapter(final Context context, final List<CertificateRequestVO> items) {
        super(context, R.layout.certificates_detail_certificate_request_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.certificates_detail_certificate_request_list_cell_item_normal_p_style1, parent, false);
            holder.certificateName = (TextView) convertView.findViewById(R.id.certificate_request_name_text_view);
            holder.certificateAmount = (TextView) convertView.findViewById(R.id.amount);
            holder.languageSpanish = (TextView) convertView.findViewById(R.id.language_spanish_text);
            holder.languageEnglish = (TextView) convertView.findViewById(R.id.language_english_text);
            holder.senMailLayout = (LinearLayout) convertView.findViewById(R.id.send_email_certificate_layout);
            holder.legalized = (TextView) convertView.findViewById(R.id.legalized_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden at the start of every bind, so a recycled row that showed the option does not
        // keep it.
        holder.senMailLayout.setVisibility(View.GONE);

        final CertificateRequestVO item = getItem(position);
        holder.certificateName.setText(item.getName());
        holder.certificateAmount.setText(item.getAmount());
        // A flag string of "1" means yes; any other value hides the label.
        if (item.getEnglish().equalsIgnoreCase("1")){
            holder.languageEnglish.setVisibility(View.VISIBLE);
        }else{
            holder.languageEnglish.setVisibility(View.GONE);
        }

        if (item.getLegal().equalsIgnoreCase("1")){
            holder.legalized.setVisibility(View.VISIBLE);
        }else{
            holder.legalized.setVisibility(View.GONE);
        }

        // Show the send by email option for delivered requests with documents
        if(requestVO.getStatus().equalsIgnoreCase("Entregado") || requestVO.getStatus().equalsIgnoreCase("Delivered")){
            // The email option needs both the document and signature URIs to be non-empty.
            if(!item.getUriDoc().equalsIgnoreCase("") && !item.getUriSign().equalsIgnoreCase("")) {
                holder.senMailLayout.setVisibility(View.VISIBLE);
            }
        }

        // Returns the view
        return convertView;
    }

    public void setRequestVO(final RequestVO requestVO) {
        this.requestVO =requestVO;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        TextView languageSpanish;
        TextView certificateName;
        TextView certificateAmount;
        TextView languageEnglish;
        TextView legalized;
        LinearLayout senMailLayout;
    }
}
