/*
 * Holds one filter option with its id, display name, a type and a selection flag; the object is
 * Serializable, so its fields and serialVersionUID define its stored form.
 */
package com.melralor.es.ue.filter.model;

import java.io.Serializable;

/**
 * One selectable area of the news and events filter. Stored in FilterModel.
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = -5091623385401867720L;

	private String id;
	private String name;
	private String type;
	/**
	 * False until setSelected is called.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
