package com.melralor.es.ue.publicinfo.model;

/**
 * Holds the "how to log in" help text that the authLoginHelp mashup returns.
 */
public class HowToLoginVO {

	private String information;

	public void setInformation(String information) {
		this.information = information;
	}
}
