/*
 * Binds ParticipantVO rows to list cells, reusing each cell's looked-up views through a tag
 * holder. Each row gets the name, profile name and formatted last-seen time, plus an image loaded
 * with Glide that falls back to a default user image, and a status circle colour. When built with
 * the selectable cell layout, a checkbox per row records choices in two maps, one keyed by row
 * position and one keyed by participant id. The select-list fragment's menu action is enabled
 * whenever at least one id is checked.
 */
package com.melralor.participant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter para cargar la lista de participantes
 */
@SuppressLint("UseSparseArrays")
public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    /**
     * Text colours indexed 0 for name, 1 for role and 2 for status, so at least three entries are
     * required.
     */
    private int[] colors;

    // Selected items by position
    private HashMap<Integer, ParticipantVO> itemSelected = new HashMap<>();
    // Selected ids
    private HashMap<String, Object> itemChecked = new HashMap<>();

    /**
     * Also decides behaviour: only the selectable cell layout gets checkbox handling in getView.
     */
    private int layoutId;
    // Context
    private Context context;


    public ParticipantAdapter(Context context, List<ParticipantVO> items, int layoutCellId, int[] colors) {

        super(context, layoutCellId, items);
        this.layoutId = layoutCellId;
        this.context = context;
        this.colors = colors;
    }

    @Override
    public View getView(final int position, View cellView, ViewGroup parent) {
        // Empty?
        ViewHolder holder;
        // A null cellView means there is no recycled cell, so the layout is inflated and its views
        // are cached in a holder. Otherwise the holder stored in the tag is reused.
        if (cellView == null) {
            holder = new ViewHolder();
            cellView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            // Get name
            holder.name = (TextView) cellView.findViewById(R.id.participant_list_name_text_view);
            // Role
            holder.role = (TextView) cellView.findViewById(R.id.participant_role_list_text_view);
            // Status
            holder.status = (TextView) cellView.findViewById(R.id.participant_status_list_text_view);
            // Image
            holder.image = (ImageView) cellView.findViewById(R.id.participant_image);
            // GET CIRCLE VIEW
            holder.participantCircle = cellView.findViewById(R.id.participant_circle_view);


            // Tag
            cellView.setTag(holder);
        } else {

            holder = (ViewHolder) cellView.getTag();
        }

        // GET AN ENTRY
        final ParticipantVO item = getItem(position);

        // Name
        holder.name.setText(item.getName());
        // Profile name
        holder.role.setText(item.getProfileName());
        // Last Seen
        holder.status.setText(MelralorDate.getDateTime(getContext(), item.getLastSeen()));
        // Set image.
        Glide.with(context).load(item.getIconImage())
                .error(StyleMelralor.getImage(getContext(), "user_image"))
                .placeholder(StyleMelralor.getImage(getContext(), "user_image"))
                .dontAnimate()
                .into(holder.image);

        // SET CIRCLE VIEW
        if (item.getStatusIcon().equals("userActive.png")) {
            // The status icon name picks the colour: userActive.png gives green, userInactive.png
            // gives orange, and any other value gives red.
            holder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_green"));
        } else if (item.getStatusIcon().equals("userInactive.png")) {
            holder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_orange"));

        } else {
            holder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_red"));
        }
         // If selection
        if (layoutId == R.layout.participant_list_cell_select_normal_p_style1) {
            // Get the CheckBox
            CheckBox check = (CheckBox) cellView.findViewById(R.id.participant_check);
            // Set event
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Is checked?
                    if (isChecked) {
                        // A participant with id "-1" can't be selected
                        if (item.getId().equals("-1")) {
                            // Unchecking here fires this listener again with isChecked false. That
                            // pass removes nothing from the maps, but it marks the item unchecked
                            // and refreshes the menu state.
                            buttonView.setChecked(false);
                        } else {
                            itemSelected.put(position, item);
                            getItemChecked().put(item.getId(), true);
                            item.setChecked(true);
                        }
                    } else {
                        itemSelected.remove(position);
                        getItemChecked().remove(item.getId());
                        item.setChecked(false);
                    }


                    // Reads the static menu of ParticipantSelectListFragment, so that menu must
                    // already exist before a box is toggled. The item is enabled for one or more
                    // checked ids; for example, going from 1 to 0 checked ids disables it.
                    MenuItem menuItem = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);
                    if (getItemChecked().size() > 0) {
                        menuItem.setEnabled(true);
                    } else {
                        menuItem.setEnabled(false);
                    }
                }
            });
            // Set position
            check.setTag(position);
            // The listener is attached before this call, so on a recycled cell the programmatic
            // change updates the current row's item and maps rather than those of the row the cell
            // showed before.
            check.setChecked(item.isChecked());

        }

        // SET TEXTS COLORS
        holder.name.setTextColor(colors[0]);
        holder.role.setTextColor(colors[1]);
        holder.status.setTextColor(colors[2]);

        return cellView;
    }

    // GETTER/SETTER

    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    public HashMap<Integer, ParticipantVO> getItemSelected() {
        return itemSelected;
    }

    /**
     * Replaces the id map used by later toggles, letting a caller supply the map to fill.
     */
    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }

    // VIEWHOLDER CLASS

    private static class ViewHolder {
        TextView name;
        ImageView image;
        TextView role;
        TextView status;
        View participantCircle;
    }
}
