package com.talsaren.android;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

import org.json.JSONObject;

/**
 * The plain reply wrapper {"code", "message", "data"}. A reply that does not parse gives code -1.
 */
public class TalsaRenResponse {
	private int code = -1;
	private String message = "";
	private String data = "";

	public TalsaRenResponse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// code must be present. It is read as a string and then parsed, so 0 and "0" both
			// work. If code is missing, it stays -1 and message and data stay empty.
			code = Integer.parseInt(obj.getString("code"));
			message = obj.optString("message");
			data = obj.optString("data");
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
