package com.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Google Play billing stand-in (see IabHelper): one product of the store, read from its
 * JSON. toString() is "SkuDetails:" and that JSON.
 */
public class SkuDetails {
	private final String json;
	private final JSONObject fields;

	public SkuDetails(String json) throws JSONException {
		this.json = json;
		this.fields = new JSONObject(json);
	}

	public String getSku() {
		return fields.optString("productId");
	}

	public String getType() {
		return fields.optString("type");
	}

	public String getPrice() {
		return fields.optString("price");
	}

	public long getPriceAmountMicros() {
		return fields.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return fields.optString("price_currency_code");
	}

	public String getTitle() {
		return fields.optString("title");
	}

	public String getDescription() {
		return fields.optString("description");
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
