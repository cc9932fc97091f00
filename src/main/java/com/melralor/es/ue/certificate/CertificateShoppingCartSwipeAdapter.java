/*
 * Turns cart certificates into swipeable list rows that show the name, language flags, legalized
 * copy count, total and currency. Each row's edit and delete buttons report the action name and
 * row position to the OnSwipeItemClicked listener set through setOnClick. The currency shown comes
 * from the extra map passed to setExtra.
 */
package com.melralor.es.ue.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.CertificateVO;

import java.util.HashMap;
import java.util.List;

public class CertificateShoppingCartSwipeAdapter extends ArraySwipeAdapter<CertificateVO> {
    private Context mContext;
    private String currency;
    private String programsNumber;
    private HashMap<String, String> extra;
    private OnSwipeItemClicked onClick;

    public CertificateShoppingCartSwipeAdapter(Context context, List<CertificateVO> items) {
        // The same row layout id is given to the base adapter and inflated in getView.
        super(context, R.layout.certificates_shopping_cart_swipe_list_cell_item_normal_p_style1, items);
        mContext = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a view is inflated and its ViewHolder cached in the tag only when
        // convertView is null; otherwise the cached holder is reused.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.certificates_shopping_cart_swipe_list_cell_item_normal_p_style1, parent, false);
            viewHolder.certificateName = (TextView) convertView.findViewById(R.id.certificate_name_text_view);
            viewHolder.languageSpanish = (TextView) convertView.findViewById(R.id.language_spanish_text);
            viewHolder.languageEnglish = (TextView) convertView.findViewById(R.id.language_english_text);
            viewHolder.copyLegalized = (TextView) convertView.findViewById(R.id.copy_legalized_text);
            viewHolder.total = (TextView) convertView.findViewById(R.id.certificate_total_text);
            viewHolder.typeAmount = (TextView) convertView.findViewById(R.id.amount_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Swipe
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        // Listeners are set on every bind because a recycled row may now show another position;
        // they call onClick, so setOnClick must run before the user taps.
        swipeLayout.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onItemClick("edit", position);
            }
        });

        swipeLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onItemClick("delete", position);
            }
        });
        CertificateVO certificateVO = (CertificateVO) getItem(position);
        viewHolder.typeAmount.setText(currency);
        viewHolder.copyLegalized.setText(Integer.toString(certificateVO.getCopyLegalized()));
        viewHolder.total.setText(Integer.toString(certificateVO.getTotal()));
        if (certificateVO.isCheckSpanish()) {
            viewHolder.languageSpanish.setVisibility(View.VISIBLE);
        } else {
            viewHolder.languageSpanish.setVisibility(View.GONE);
        }
        if (certificateVO.isCheckEnglish()) {
            viewHolder.languageEnglish.setVisibility(View.VISIBLE);
        } else {
            viewHolder.languageEnglish.setVisibility(View.GONE);
        }
        // The English name is used only when the app language is "en", ignoring case; any other
        // language gets getName().
        if (MelralorApplication.SETTINGS_LANG.equalsIgnoreCase("en")) {
            viewHolder.certificateName.setText(certificateVO.getNameEnglish());
        } else {
            viewHolder.certificateName.setText(certificateVO.getName());
        }

        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        TextView certificateName;
        TextView languageSpanish;
        TextView languageEnglish;
        TextView copyLegalized;
        TextView total;
        TextView typeAmount;
    }

    public void setVariableExtra(HashMap<String, String> extra) {
        // An empty map leaves currency and programsNumber unchanged; a non-empty one must hold
        // both keys, or the toString calls throw NullPointerException.
        if (extra.size() > 0) {
            currency = extra.get("currency").toString();
            programsNumber = extra.get("programsNumber").toString();
        }
    }

    public void setExtra(HashMap<String, String> extra) {
        // Keeps the map and reads its currency, which getView then shows in every row.
        this.extra = extra;
        setVariableExtra(extra);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.swipe;
    }

    public void setOnClick(OnSwipeItemClicked onClick) {
        this.onClick = onClick;
    }

    public interface OnSwipeItemClicked {
        /**
         * getView sends option as "edit" or "delete", along with the row position.
         */
        void onItemClick(String option, int position);
    }
}
