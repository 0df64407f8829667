package com.iap.googleinapp.paymark;

import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * Marks a Google Play purchase that the store reports as paid, before the server provisions it:
 * the mark goes to the SDK's log with the order's pay ext, price, server and store order.
 */
public class LemonGamePurchasePayMark {
	private static final String TAG = "LemonGamePurchasePayMark";

	public static void talsarenPurchasePayMark(String payExt, String payAmount, String payCurrency, String serverId,
			Purchase purchase) {
		// Writes only an info log line. The amount and currency are logged as given and never
		// checked, and purchase must not be null.
		TalsaRenLogUtil.i(TAG, "pay_ext:" + payExt + " pay_amount:" + payAmount + " pay_currency:" + payCurrency
				+ " server_id:" + serverId + " item:" + purchase.getSku() + " orderId:" + purchase.getOrderId());
	}
}
