/*
 * Callbacks for the week picker: a confirmed week and a tapped row.
 */
package com.melralor.es.ue.schedule;

public interface WeekSelectedListener {
    interface SaveItem {
        void onItemSaved(String week, String weekCompleted);
    }

    interface ItemSelected {
        void onWeekSelected(int position);
    }
}
