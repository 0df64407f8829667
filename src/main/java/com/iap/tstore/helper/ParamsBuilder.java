package com.iap.tstore.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the T store plugin's request string from key and value pairs, in the order they were
 * put: key=value pairs, URL-encoded, joined with '&'.
 */
public class ParamsBuilder {
	private final StringBuilder params = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		// The separator goes only between pairs: put("a","1").put("b","x y") builds "a=1&b=x+y".
		if (params.length() > 0) {
			params.append('&');
		}
		try {
			params.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return this;
	}

	public String build() {
		return params.toString();
	}
}
