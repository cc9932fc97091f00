/*
 * Shows a cancellable dialog that lists id/name items taken from the fragment arguments and
 * reports the tapped item to a listener. onCreateDialog inflates the list layout, builds the alert
 * around it, then binds the adapter and click handler. The created dialog is kept in a field so
 * both a row click and the Cancel button can dismiss it. A tap with no listener set does nothing
 * and leaves the dialog open.
 */
package com.melralor.es.ue.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melralor.es.ue.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemPickerDialog extends DialogFragment {

    /**
     * Each map is read by the keys "id" and "name" when a row is tapped.
     */
    private ArrayList<HashMap<String, String>> items;
    private ItemPickerSelected itemPickerSelected;
    private AlertDialog.Builder alert;
    private AlertDialog dialog;
    private DialogAdapter adapter;
    private View view;
    private ListView listView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated first because both the builder and the list lookup use this view.
        view = getActivity().getLayoutInflater().inflate(R.layout.profile_item_list, null);

        try {
            // A fragment created without an arguments bundle throws here and falls back to an
            // empty list.
            items = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("com.melralor.content");
        }catch(NullPointerException e){
            items = new ArrayList<>();
        }

        setupAlertDialog();
        setupAdapter();
        setupListView();

        dialog = alert.create();

        return dialog;
    }

    private void setupAdapter(){
        adapter = new DialogAdapter(getActivity(), items);
    }

    private void setupListView(){
        listView = (ListView) view.findViewById(R.id.profile_item_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemPickerSelected != null){
                    itemPickerSelected.onItemSelected(items.get(position).get("id"),
                            items.get(position).get("name"));
                    dialog.dismiss();
                }
            }
        });
    }

    private void setupAlertDialog(){
        alert = new AlertDialog.Builder(getActivity());
        alert.setView(view);
        alert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the outer field because the parameter of the same name shadows it.
                        ItemPickerDialog.this.dialog.dismiss();
                    }
                });
    }

    public void setItemPickerSelected(ItemPickerSelected itemPickerSelected){
        this.itemPickerSelected = itemPickerSelected;
    }

}
