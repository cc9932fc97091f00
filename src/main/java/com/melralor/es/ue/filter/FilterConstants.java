/*
 * Shared keys: the filter request label and the list name.
 */
package com.melralor.es.ue.filter;

public class FilterConstants {

	public static final String FILTER_LIST = "filterList";
	public static final String AREA_LIST = "Area";
}
