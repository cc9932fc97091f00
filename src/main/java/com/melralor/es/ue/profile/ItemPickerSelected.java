/*
 * Callback that receives the id and name of the item picked from a list.
 */
package com.melralor.es.ue.profile;

public interface ItemPickerSelected {

    void onItemSelected(String id, String name);

}
