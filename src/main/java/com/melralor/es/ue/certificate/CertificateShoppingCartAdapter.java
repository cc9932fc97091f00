/*
 * Renders each shopping-cart certificate as a list row showing its localized name, which languages
 * were chosen, the number of legalized copies, its total and a currency label. getView builds each
 * row and reuses recycled views through a ViewHolder stored as the view's tag. The currency label
 * comes from the map passed to setExtra, so that call should happen before the list draws rows.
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

public class CertificateShoppingCartAdapter extends ArrayAdapter<CertificateVO> {
    /**
     * Currency label shown on every row; it stays null until setExtra receives a non-empty map.
     */
    private String currency;
    private String programsNumber;
    private HashMap<String, String> extra;

    public CertificateShoppingCartAdapter(Context context, List<CertificateVO> items) {
        super(context, R.layout.certificates_shopping_cart_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once, while recycled rows skip
        // the lookups by reading the holder back from the tag.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.certificates_shopping_cart_list_cell_item_normal_p_style1, parent, false);
            holder.certificateName = (TextView) convertView.findViewById(R.id.certificate_name_text_view);
            holder.languageSpanish = (TextView) convertView.findViewById(R.id.language_spanish_text);
            holder.languageEnglish = (TextView) convertView.findViewById(R.id.language_english_text);
            holder.copyLegalized = (TextView) convertView.findViewById(R.id.copy_legalized_text);
            holder.total = (TextView) convertView.findViewById(R.id.certificate_total_text);
            holder.typeAmount = (TextView) convertView.findViewById(R.id.amount_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CertificateVO certificateVO = getItem(position);
        holder.typeAmount.setText(currency);
        holder.copyLegalized.setText(Integer.toString(certificateVO.getCopyLegalized()));
        holder.total.setText(Integer.toString(certificateVO.getTotal()));

        // Each language label is shown only when that language was picked and set to GONE
        // otherwise, so a recycled row never keeps a previous item's visibility.
        if (certificateVO.isCheckSpanish()) {
            holder.languageSpanish.setVisibility(View.VISIBLE);
        } else {
            holder.languageSpanish.setVisibility(View.GONE);
        }

        if (certificateVO.isCheckEnglish()) {
            holder.languageEnglish.setVisibility(View.VISIBLE);
        } else {
            holder.languageEnglish.setVisibility(View.GONE);
        }

        // Uses the English name when the app language setting is "en", compared ignoring case; any
        // other setting uses the default name.
        if (MelralorApplication.SETTINGS_LANG.equalsIgnoreCase("en")) {
            holder.certificateName.setText(certificateVO.getNameEnglish());
        } else {
            holder.certificateName.setText(certificateVO.getName());
        }

        return convertView;
    }

    /**
     * Copies the currency and programsNumber entries out of the map; an empty map leaves both
     * fields as they were.
     */
    public void setVariableExtra(HashMap<String, String> extra) {
        if (extra.size() > 0) {
            currency = extra.get("currency").toString();
            programsNumber = extra.get("programsNumber").toString();
        }
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
        setVariableExtra(extra);
    }

    /**
     * Caches a row's child views so binding does not search the layout again.
     */
    private static class ViewHolder {
        TextView certificateName;
        TextView languageSpanish;
        TextView languageEnglish;
        TextView copyLegalized;
        TextView total;
        TextView typeAmount;
    }
}
