package com.skplanet.dodo;

/**
 * Part of the T store plugin stand-in (see IapPlugin): the plugin's answer, a JSON text.
 */
public class IapResponse {
	private final String content;

	IapResponse(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return content.length();
	}

	public String getContentEncoding() {
		return "UTF-8";
	}

	public String getContentToString() {
		return content;
	}
}
