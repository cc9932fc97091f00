/*
 * Binds each CertificateVO to a list row showing its name, its amount with a currency label, and
 * English and legalized markers. Rows reuse inflated views through a ViewHolder stored as the
 * view's tag. The currency label is filled from the map given to setExtra.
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

import java.util.HashMap;
import java.util.List;

public class CertificateAdapter extends ArrayAdapter<CertificateVO> {

    /**
     * Null until setExtra receives a non-empty map, and setText(null) then leaves the unit label
     * blank.
     */
    private String currency;
    private String programsNumber;
    private HashMap<String, String> extra;

    public CertificateAdapter(Context context, List<CertificateVO> values) {
        super(context, R.layout.certificates_request_list_cell_item_normal_p_style1, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        final ViewHolder holder;
        // Inflates the row and looks up its child views only for a new row; recycled rows reuse
        // the holder kept in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.certificates_request_list_cell_item_normal_p_style1, parent, false);
            holder.certificateName = (TextView) convertView.findViewById(R.id.certificate_name_text_view);
            holder.certificateAmount = (TextView) convertView.findViewById(R.id.amount);
            holder.typeAmount = (TextView) convertView.findViewById(R.id.amount_type);
            holder.languageSpanish = (TextView) convertView.findViewById(R.id.language_spanish_text);
            holder.languageEnglish = (TextView) convertView.findViewById(R.id.language_english_text);
            holder.certificateLegalized = (TextView) convertView.findViewById(R.id.certificate_legalized_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CertificateVO certificateVO = getItem(position);
        holder.certificateAmount.setText(certificateVO.getAmount());
        holder.typeAmount.setText(currency);

        // The English name is used only when the app language is "en", compared without case;
        // every other language gets the default name.
        if (MelralorApplication.SETTINGS_LANG.equalsIgnoreCase("en")) {
            holder.certificateName.setText(certificateVO.getNameEnglish());
        } else {
            holder.certificateName.setText(certificateVO.getName());
        }

        // The flags are strings, and only "1" shows the marker. Visibility is set in both branches
        // because a recycled row may still carry the previous item's state.
        if (certificateVO.getEnglish().equalsIgnoreCase("1")) {
            holder.languageEnglish.setVisibility(View.VISIBLE);
        } else {
            holder.languageEnglish.setVisibility(View.GONE);
        }

        if (certificateVO.getLegal().equalsIgnoreCase("1")) {
            holder.certificateLegalized.setVisibility(View.VISIBLE);
        } else {
            holder.certificateLegalized.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setVariableExtra(HashMap<String, String> acceptedCertificateExtra) {
        // An empty map leaves currency and programsNumber as they were; a non-empty map must hold
        // both keys, since a missing one throws on toString.
        if (acceptedCertificateExtra.size() > 0) {
            this.currency = acceptedCertificateExtra.get("currency").toString();
            this.programsNumber = acceptedCertificateExtra.get("programsNumber").toString();
        }
    }

    /**
     * Keeps the whole map and copies its two known values out of it.
     */
    public void setExtra(HashMap<String, String> acceptedCertificateExtra) {
        this.extra = acceptedCertificateExtra;
        this.setVariableExtra(acceptedCertificateExtra);
    }

    private static class ViewHolder {
        TextView certificateName;
        TextView certificateAmount;
        TextView typeAmount;
        TextView languageSpanish;
        TextView languageEnglish;
        TextView certificateLegalized;
    }
}
