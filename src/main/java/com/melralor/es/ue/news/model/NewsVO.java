/*
 * Holds one news item or event as built from a JSON entry by NewsTask and stored in NewsModel.
 * Every field is a String, including the flags and dates, and it is Serializable.
 */
package com.melralor.es.ue.news.model;

import java.io.Serializable;

public class NewsVO implements Serializable {

	/**
	 * A fixed id keeps Java serialization from rejecting saved instances after compatible changes
	 * to this class.
	 */
	private static final long serialVersionUID = 8328136448707803168L;
	
	private String img;
	private String title;
	/**
	 * Holds the JSON "description" text; detailNoHtml holds "descriptionNoHtml".
	 */
	private String detail;
	private String date;
	private String url;
	private String detailNoHtml;
	private String dateWithoutTime;
	private String endDateWithoutTime;
	private String endDate;
	private String registerable;
	private String regUrl;
	/**
	 * Compared with the detail fragment's news id to decide whether a subscription result applies
	 * to the screen being shown.
	 */
	private String slug;
	/**
	 * Stored as the text "true" or "false" rather than a boolean; NewsTask sets "true" after a
	 * successful subscription.
	 */
	private String subscribed;
	/**
	 * Defaults to "0" when the JSON entry has no "starred" value.
	 */
	private String starred;
	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDetailNoHtml() {
		return detailNoHtml;
	}

	public void setDetailNoHtml(String detailNoHtml) {
		this.detailNoHtml = detailNoHtml;
	}

	public String getDateWithoutTime() {
		return dateWithoutTime;
	}

	public void setDateWithoutTime(String dateWithoutTime) {
		this.dateWithoutTime = dateWithoutTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDateWithoutTime() {
		return endDateWithoutTime;
	}

	public void setEndDateWithoutTime(String endDateWithoutTime) {
		this.endDateWithoutTime = endDateWithoutTime;
	}

	public String getRegisterable() {
		return registerable;
	}

	public void setRegisterable(String registerable) {
		this.registerable = registerable;
	}

	public String getRegUrl() {
		return regUrl;
	}

	public void setRegUrl(String regUrl) {
		this.regUrl = regUrl;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(String subscribed) {
		this.subscribed = subscribed;
	}
	
	public String getStarred() {
		return starred;
	}

	public void setStarred(String starred) {
		this.starred = starred;
	}	

}
