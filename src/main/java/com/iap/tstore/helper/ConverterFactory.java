package com.iap.tstore.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;

/**
 * Reads the T store's JSON answers: the plugin's purchase response and the receipt confirmation.
 */
public class ConverterFactory {
	/**
	 * One Gson instance is shared by all callers, and Gson is thread-safe.
	 */
	private static final Converter converter = new Converter();

	public static Converter getConverter() {
		return converter;
	}

	public static class Converter {
		private final Gson gson = new Gson();

		/** The purchase response, or null when the text is not one. */
		public Response fromJson(String json) {
			try {
				Response response = gson.fromJson(json, Response.class);
				// An answer without result counts as no response, so callers may read
				// response.result unchecked. Empty text also gives null.
				return response == null || response.result == null ? null : response;
			} catch (JsonParseException e) {
				return null;
			}
		}

		/** The receipt confirmation, or null when the text is not one. */
		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			try {
				// Unlike fromJson, there is no shape check: missing fields come back as 0 or null.
				return gson.fromJson(json, VerifyReceipt.class);
			} catch (JsonParseException e) {
				return null;
			}
		}
	}
}
