package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Naver app store stand-in (see NIAPHelper): a paid purchase, its JSON as the store
 * signed it, and the signature.
 */
public class Purchase {
	private final String json;
	private final String signature;
	private final JSONObject fields;

	Purchase(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		this.fields = new JSONObject(json);
	}

	public String getOriginalPurchaseAsJsonText() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

	public String getProductCode() {
		return fields.optString("productCode");
	}

	public String getDeveloperPayload() {
		return fields.optString("developerPayload");
	}

	public String getAppName() {
		return fields.optString("appName");
	}

	public long getNonce() {
		return fields.optLong("nonce");
	}

	public String getPurchaseToken() {
		return fields.optString("purchaseToken");
	}

	public String getPaymentSeq() {
		return fields.optString("paymentSeq");
	}
}
