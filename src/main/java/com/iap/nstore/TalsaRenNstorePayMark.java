package com.iap.nstore;

import android.content.Context;

import com.naver.android.appstore.iap.Purchase;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * Marks an N store purchase that the store reports as paid, before it is consumed and the server
 * provisions it: the mark goes to the SDK's log with the order's pay ext, price, server and store
 * order.
 */
class TalsaRenNstorePayMark {
	private static final String TAG = "TalsaRenNstorePayMark";

	static void talsarenPurchasePayMark(Context context, String payExt, String payAmount, String payCurrency, String serverId,
			Purchase purchase) {
		// Same format as the Google Play mark: here the item is the product code and the orderId
		// is the payment sequence. The context is not used.
		TalsaRenLogUtil.i(TAG, "pay_ext:" + payExt + " pay_amount:" + payAmount + " pay_currency:" + payCurrency
				+ " server_id:" + serverId + " item:" + purchase.getProductCode() + " orderId:" + purchase.getPaymentSeq());
	}
}
