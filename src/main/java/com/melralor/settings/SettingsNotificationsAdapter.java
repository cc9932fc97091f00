/*
 * Binds notification categories into rows, each showing the category name with a checkbox. Each
 * checkbox change is recorded in two places: the item's isChecked flag and a map from row position
 * to notification id. The items are those of the list passed in, so the owning fragment sees every
 * toggle when it reads isChecked. Recycled rows reuse the cached category text view through
 * ViewHolder.
 */
package com.melralor.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

public class SettingsNotificationsAdapter  extends ArrayAdapter<SettingsNotificationVO> {

    private int[] colors;
    /**
     * Keyed by row position. getItems returns this live map itself.
     */
    private HashMap<Integer, Object> itemSelected = new HashMap<Integer, Object>();

    public SettingsNotificationsAdapter(Context context, List<SettingsNotificationVO> list, int[] colors) {

        super(context, R.layout.settings_notifications_list_cell_item_normal_p_style1, list);
        this.colors = colors;
    }

    public HashMap<Integer, Object> getItems()
    {
        return itemSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final SettingsNotificationVO item;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.settings_notifications_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.category = (TextView) convertView.findViewById(R.id.settings_notification_category_list_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = getItem(position);

        holder.category.setText(item.getNotificationCategory());

        // The checkbox is not cached in ViewHolder and is looked up again on every bind.
        CheckBox chkCategory = (CheckBox) convertView.findViewById(R.id.settings_notification_check);
        // The new listener is installed before setChecked, so a recycled checkbox never fires the
        // listener of its previous row. When setChecked changes the state, this listener runs for
        // the current item. For example, a checked box reused for an unchecked row 7 removes entry
        // 7 and sets that item to false.
        chkCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    itemSelected.put(position, item.getNotificationId());
                    item.setIsChecked(true);
                }
                else
                {
                    itemSelected.remove(position);
                    item.setIsChecked(false);
                }
            }
        });
        chkCategory.setTag(position);
        chkCategory.setChecked(item.getIsChecked());

        // The fragment passes an array with a single key, so index 0 is text_color2.
        holder.category.setTextColor(colors[0]);//text_color2

        return convertView;
    }

    private static class ViewHolder {
        TextView category;
    }

}
