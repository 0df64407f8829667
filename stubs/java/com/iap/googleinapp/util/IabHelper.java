package com.iap.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play billing (v3), as the game's helper class wraps it; there is no Play store
 * here. The store sells every SKU for 1,100 KRW. Its purchase screen is an activity request with
 * the action ACTION_BUY, which the host answers with answer(): cancelled, that is unpaid, unless a
 * test's own call to payNext() made the next purchase paid. Bought items stay owned until they are
 * consumed. Callbacks come on the main thread; signatures are not checked.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final String ACTION_BUY = "standin.billing.BUY";
	private static final String TAG = "IabHelper";

	/** Bought and not yet consumed, by SKU. */
	static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
	private static boolean payNext;

	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean debug;
	private int purchaseRequest = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For a test's own call only: the next purchase is paid. */
	public static void payNext() {
		payNext = true;
	}

	/** For a test's own call only: forgets what was bought. */
	public static void reset() {
		payNext = false;
		owned.clear();
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	/**
	 * Setup always succeeds here. Google's IabHelper reports a failure when the device's billing
	 * service is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase purchase : owned.values()) {
			inventory.addPurchase(purchase);
		}
		for (int i = 0; querySkuDetails && moreSkus != null && i < moreSkus.size(); i++) {
			try {
				inventory.addSkuDetails(new SkuDetails(new JSONObject().put("productId", moreSkus.get(i))
						.put("type", "inapp").put("price", "₩1,100").put("price_amount_micros", "1100000000")
						.put("price_currency_code", "KRW").put("title", moreSkus.get(i)).put("description", "").toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void flagEndAsync() {
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean wasOwned = owned.remove(purchase.getSku()) != null;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, wasOwned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
			}
		});
	}

	/**
	 * Opens the store's purchase screen for the SKU; its result comes back through the activity's
	 * onActivityResult to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// There is no setup or busy check here. Google's IabHelper throws IllegalStateException
		// before setup and while another async call runs.
		if (debug) {
			Log.d(TAG, "Launching the purchase flow for " + sku);
		}
		purchaseRequest = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("payload", extraData)
				.putExtra("package", act.getPackageName()), requestCode);
	}

	/**
	 * The purchase screen's answer to a request: RESULT_OK with the purchase in data when paid,
	 * else RESULT_CANCELED.
	 */
	public static int answer(Intent request, Intent data) throws JSONException {
		if (!payNext) {
			return Activity.RESULT_CANCELED;
		}
		payNext = false;
		String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
				.put("packageName", request.getStringExtra("package")).put("productId", request.getStringExtra("sku"))
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", request.getStringExtra("payload")).put("purchaseToken", UUID.randomUUID().toString())
				.toString();
		owned.put(request.getStringExtra("sku"), new Purchase("inapp", json, ""));
		data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", "");
		return Activity.RESULT_OK;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequest || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		try {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Purchase purchase = new Purchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				return true;
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data", e);
		}
		// A cancel, null data and unreadable purchase data all end here as response 1. Google's
		// IabHelper gives -1005 for a cancel and -1002 for the other two.
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		return true;
	}
}
