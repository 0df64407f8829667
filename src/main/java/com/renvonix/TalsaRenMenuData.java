/*
 * A plain bean for one menu entry: two ints that start at 0 and two strings that start null, each
 * with a getter and a setter and no checks.
 */
package com.renvonix;

/**
 * One entry of the floating menu.
 */
public class TalsaRenMenuData {
	private int key;
	private int resourceId;
	private String url;
	private String text;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
