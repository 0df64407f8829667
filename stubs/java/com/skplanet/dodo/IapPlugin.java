package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for SK planet's T store payment plugin; there is no T store app here. It sells every
 * product for 1,100 KRW. A payment request is answered on the main thread: unpaid (result code
 * 9100, cancelled) unless a test's own call to payNext() made the next one paid (0000, with a
 * transaction id and a receipt). A request without appid or product_id gets onError.
 */
public class IapPlugin {
	public static final String CANCELED = "9100";
	private static String payNext;

	public interface RequestCallback {
		void onError(String identifier, String code, String msg);

		void onResponse(IapResponse response);
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	/** For a test's own call only: the next payment is paid; returns its transaction id. */
	public static String payNext() {
		payNext = "TX" + UUID.randomUUID().toString().replace("-", "");
		return payNext;
	}

	public static void reset() {
		payNext = null;
	}

	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		final String requestId = UUID.randomUUID().toString();
		final Map<String, String> request = new HashMap<String, String>();
		try {
			for (String pair : params.split("&")) {
				String[] kv = pair.split("=", 2);
				request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		final String txid = payNext;
		payNext = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isEmpty(request.get("appid")) || isEmpty(request.get("product_id"))) {
					callback.onError(requestId, "9001", "appid and product_id are required");
					return;
				}
				try {
					JSONObject result = new JSONObject();
					if (txid == null) {
						result.put("code", CANCELED).put("message", "The payment was cancelled.");
					} else {
						JSONObject product = new JSONObject().put("id", request.get("product_id")).put("name", request.get("product_id"))
								.put("price", 1100);
						result.put("code", "0000").put("message", "success").put("txid", txid)
								.put("receipt", UUID.randomUUID().toString()).put("product", new JSONArray().put(product));
					}
					callback.onResponse(new IapResponse(new JSONObject().put("method", "purchase").put("result", result).toString()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", requestId);
		return bundle;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
