package com.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Google Play billing stand-in (see IabHelper): one bought item, read from the
 * purchase JSON that the store hands back.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String itemType, String originalJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
