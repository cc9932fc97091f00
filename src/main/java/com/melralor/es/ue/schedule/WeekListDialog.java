/*
 * Offers 200 week ranges, formatted dd-MM-yyyy, around a given first day, in a dialog with OK and
 * Cancel. Row taps only update a pending position through WeekAdapter's callback. OK copies that
 * position into positionSelected and sends the week's start text and full range to SaveItem, while
 * Cancel only dismisses. The first day must be set with setFirstDayOfWeekDisplay before the dialog
 * is created.
 */
package com.melralor.es.ue.schedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.melralor.es.ue.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekListDialog extends DialogFragment {

    /**
     * Passes in createWeekItems; each adds one week from firstDayOfWeek onward and one before it,
     * giving 2 * MAX_ROW rows.
     */
    private static final int MAX_ROW = 100;
    public static final String FORMAT_WEEK = "dd-MM-yyyy";

    private Date firstDayOfWeek;
    private WeekSelectedListener.SaveItem saveListener;
    private List<String> items;
    /**
     * Committed row, changed only by OK and by createWeekItems.
     */
    private int positionSelected = 0;
    /**
     * Row last tapped, not yet confirmed.
     */
    private int tempPositionSelected;
    private ListView list;
    private WeekAdapter adapter;
    private AlertDialog dialog;
    private AlertDialog.Builder weekAlert;
    private View view;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = getActivity().getLayoutInflater().inflate(R.layout.schedule_week_list, null);
        setupAlertDialog();

        createWeekItems();

        setupAdapter();

        list = (ListView) view.findViewById(R.id.schedule_week_list);
        list.setAdapter(adapter);
        list.setSelection(positionSelected);

        dialog = weekAlert.create();
        return dialog;
    }

    private void setupAlertDialog() {
        weekAlert = new AlertDialog.Builder(getActivity());
        weekAlert.setView(view);
        weekAlert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses without touching positionSelected, so the pending tap is
                        // dropped.
                        WeekListDialog.this.dialog.dismiss();
                    }
                });
        weekAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped row becomes the committed one; with no tap it stays at 100 from
                // createWeekItems.
                positionSelected = tempPositionSelected;
                if (saveListener != null) {
                    saveListener.onItemSaved(getWeekSelected(positionSelected),
                            getWeekCompleted(positionSelected));
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new WeekAdapter(getActivity(), items, positionSelected,
                new WeekSelectedListener.ItemSelected() {
                    @Override
                    public void onWeekSelected(int position) {
                        tempPositionSelected = position;
                    }
                });
    }

    private String getWeekSelected(int position) {
        // Items read "start / end", so the part before the slash is the start date plus the space
        // that precedes the slash.
        return getWeekCompleted(position).split("[/]")[0];
    }

    private String getWeekCompleted(int position) {
        return adapter.getItem(position);
    }

    /**
     * Builds MAX_ROW weeks after and MAX_ROW weeks before the first day of week,
     * with the week of firstDayOfWeek at position MAX_ROW.
     */
    private void createWeekItems() {
        items = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_WEEK);
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(firstDayOfWeek);
        cal2.setTime(firstDayOfWeek);

        // Each pass appends the next week at the end and inserts the previous week at index 0;
        // after i passes the firstDayOfWeek week sits at index i, so with MAX_ROW 100 it ends at
        // index 100 of 200 rows.
        for (int i = 0; i < MAX_ROW; i++) {
            String newItem = sdf.format(cal1.getTime());
            // Adding 6 gives the week's last day; the later +1 moves to the next week's first day.
            cal1.add(Calendar.DAY_OF_MONTH, 6);
            newItem = newItem + " / " + sdf.format(cal1.getTime());
            items.add(newItem);
            cal1.add(Calendar.DAY_OF_MONTH, 1);

            // cal2 steps back one day to the previous week's last day, then six more to its first
            // day.
            cal2.add(Calendar.DAY_OF_MONTH, -1);
            String after = sdf.format(cal2.getTime());
            cal2.add(Calendar.DAY_OF_MONTH, -6);
            newItem = sdf.format(cal2.getTime()) + " / " + after;
            items.add(0, newItem);
        }
        // 100 equals MAX_ROW, the index of the firstDayOfWeek week.
        positionSelected = 100;
        tempPositionSelected = positionSelected;
    }

    public void setFirstDayOfWeekDisplay(Date firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void setSaveListener(WeekSelectedListener.SaveItem saveListener) {
        this.saveListener = saveListener;
    }
}
