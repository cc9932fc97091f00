/*
 * Shows a finance menu whose entries come from the finance_menu_options string array and sends the
 * user to a tab of FinanceActivity. It clears the activity subtitle and hides both tab containers,
 * and it reuses the payments list layout with the empty label hidden and refresh turned off.
 * Tapping the first entry starts the payment tab, and any other entry starts the economic tab.
 */
package com.melralor.es.ue.finance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FinanceSelectionMenuFragment extends FragmentMelralor implements AdapterView.OnItemClickListener{

    private static final String SCREEN_NAME = "FINANCES MENU";
    private ActivityMelralor activity;
    private Bundle arguments;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.finance_payments_list, container,
                false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (FinanceActivity) getActivity();
        activity.setTitle(getString(R.string.finance_list_title));
        activity.setSubtitle(null);

        // Both tab containers stay hidden until onItemClick starts one of the tabs.
        activity.findViewById(R.id.finance_tabs_payment).setVisibility(View.GONE);
        activity.findViewById(R.id.finance_tabs_economic).setVisibility(View.GONE);

        View mEmptyList = v.findViewById(R.id.finance_list_empty);
        // The menu comes from resources, so the empty label is hidden rather than made to depend
        // on a count.
        mEmptyList.setVisibility(View.INVISIBLE);

        arguments = getArguments();
        if(arguments!=null){
            // The arguments must hold a HashMap under "com.melralor.content"; the key is its key
            // entry plus "-PAYMENTS".
            HashMap<String, Object> instance = (HashMap<String, Object>) arguments.get("com.melralor.content");
            key = instance.get("com.melralor.key") + "-PAYMENTS";
        }

        SwipeRefreshLayout mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.finance_container, null);
        // The layout is built with no refresh listener and then disabled, so pulling down does
        // nothing.
        mSwipeRefreshLayout.setEnabled(false);

        String[] menu = getResources().getStringArray(R.array.finance_menu_options);
        MenuAdapter adapter = new MenuAdapter(getActivity(), Arrays.asList(menu));
        ListView mListView = (ListView) v.findViewById(R.id.finance_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0 opens the payment tab; every other position opens the economic tab.
        if(position==0){
            ((FinanceActivity) activity).startTabPayment();
        } else {
            ((FinanceActivity) activity).startTabEconomic();
        }
    }

    /**
     * Fills each menu cell with its string and reuses recycled cells through a ViewHolder kept in
     * the view tag.
     */
    class MenuAdapter extends ArrayAdapter<String> {
        public MenuAdapter(Context context, List<String> items) {
            super(context, R.layout.finance_menu_cell, items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when none is offered for reuse; the holder stored in its
            // tag then saves the findViewById lookup on later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.finance_menu_cell, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.finance_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String currentItem = getItem(position);
            holder.name.setText(currentItem);
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView name;
    }
}
