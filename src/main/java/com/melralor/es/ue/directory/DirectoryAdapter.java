/*
 * Lists directory filter options, showing each option's name in a one-TextView row and recycling
 * rows through a small holder. It also carries a map of checked items that callers read and
 * replace.
 */
package com.melralor.es.ue.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.es.ue.directory.model.DirectoryFiltersVO;

import java.util.HashMap;
import java.util.List;

public class DirectoryAdapter extends ArrayAdapter<DirectoryFiltersVO> {

    private int layout;
    private Context context;
    private HashMap<String, Object> itemChecked = new HashMap<>();

    public DirectoryAdapter(Context context, List<DirectoryFiltersVO> objects, int layout) {
        super(context, layout, objects);
        this.layout = layout;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mainViewHolder ;
        View ret;

        if (convertView == null) {
            mainViewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ret = inflater.inflate(this.layout, parent, false);
            // The inflated layout's root must itself be a TextView, because the whole row is cast
            // to one.
            mainViewHolder.name = (TextView) ret;
            // The holder stored on the row lets a recycled row skip the cast.
            ret.setTag(mainViewHolder);
        } else {
            ret = convertView;
            mainViewHolder = (ViewHolder) ret.getTag();
        }

        DirectoryFiltersVO filter = getItem(position);
        mainViewHolder.name.setText(filter.getName());

        return ret;
    }

    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    /**
     * Stores the given reference, so the caller and the adapter then share one map.
     */
    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }

    private static class ViewHolder {
        TextView name;
    }
}
