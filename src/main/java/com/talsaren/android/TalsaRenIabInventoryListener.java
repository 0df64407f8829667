/*
 * Runs after the billing helper has queried the inventory for one product id, and decides whether
 * to consume a purchase already owned or start a new one. A failed query stops the progress dialog
 * and reports status 1 with the result text. On success it logs the purchase and SKU details and
 * stores the product's currency and price in the static TalsaRen.pay_currency and
 * TalsaRen.pay_amount, which later listeners read. It then consumes an owned purchase whose
 * developer payload checks out, through TalsaRenOwnedPurchaseConsumeListener. If nothing is owned,
 * it launches the purchase flow with TalsaRenIabPurchaseListener.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

/**
 * The four fields carry the caller's request through the chain; payExt and serverId are passed on
 * unchanged to the purchase and consume listeners.
 */
class TalsaRenIabInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    private final String productId;
    private final Context context;
    private final String payExt;
    private final String serverId;

    TalsaRenIabInventoryListener(String productId, Context context, String payExt, String serverId) {
        this.productId = productId;
        this.context = context;
        this.payExt = payExt;
        this.serverId = serverId;
    }

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        Log.d("TalsaRen", "Query inventory finished." + this.productId);
        Log.d("TalsaRen", "Query inventory finished." + inventory);
        // With no helper in TalsaRen.mHelper the callback does nothing at all, not even stopping
        // the progress dialog.
        if (TalsaRen.mHelper != null) {
            if (iabResult.isFailure()) {
                Log.d("TalsaRen", "Query inventory finished." + this.productId + ",data" + iabResult);
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                TalsaRen.PURCHASE_LISTENER.onComplete(1, iabResult.toString());
                return;
            }
            Log.d("TalsaRen", "Query inventory was successful--." + this.productId);
            // Stays null unless the inventory holds a purchase for this product; that null is what
            // selects the launch-purchase branch below.
            Purchase purchase = null;
            if (inventory.hasPurchase(this.productId)) {
                purchase = inventory.getPurchase(this.productId);
                Log.d("TalsaRen", " myPurchase:" + purchase);
                if (purchase != null) {
                    Log.d("TalsaRen", "Query inventory was successful myPurchase=====");
                    Log.d("TalsaRen", " myPurchase.itemType():" + purchase.getItemType());
                    Log.d("TalsaRen", " myPurchase.getOrderId():" + purchase.getOrderId());
                    Log.d("TalsaRen", " myPurchase.getOriginalJson():" + purchase.getOriginalJson());
                    Log.d("TalsaRen", " myPurchase.getPurchaseState():" + purchase.getPurchaseState());
                    Log.d("TalsaRen", " myPurchase.getPurchaseTime():" + purchase.getPurchaseTime());
                    Log.d("TalsaRen", " myPurchase.getSku():" + purchase.getSku());
                    Log.d("TalsaRen", " myPurchase.getToken():" + purchase.getToken());
                    Log.d("TalsaRen", " myPurchase.getSignature():" + purchase.getSignature());
                    Log.d("TalsaRen", " myPurchase.getPackageName():" + purchase.getPackageName());
                    Log.d("TalsaRen", " myPurchase.getDeveloperPayload():" + purchase.getDeveloperPayload());
                }
            }
            if (inventory.hasDetails(this.productId)) {
                SkuDetails skuDetails = inventory.getSkuDetails(this.productId);
                Log.d("TalsaRen", "skuDetails my:" + skuDetails);
                if (skuDetails != null) {
                    Log.d("TalsaRen", "Query inventory was successful skuDetails=====");
                    Log.d("TalsaRen", "skuDetails.getDescription():" + skuDetails.getDescription());
                    Log.d("TalsaRen", "skuDetails.getPrice():" + skuDetails.getPrice());
                    Log.d("TalsaRen", "skuDetails.getSku():" + skuDetails.getSku());
                    Log.d("TalsaRen", "skuDetails.getTitle():" + skuDetails.getTitle());
                    Log.d("TalsaRen", "skuDetails.getType():" + skuDetails.getType());
                }
            }
            try {
                // The first 11 characters of the details' string form are dropped so the remainder
                // parses as a JSON object; if the product has no details the call throws, the
                // catch handles it, and both pay fields keep whatever values they held before.
                String skuJson = inventory.getSkuDetails(this.productId).toString().substring(11);
                JSONObject json = new JSONObject(skuJson);
                TalsaRenLogUtil.i("TalsaRen", "a[1]:" + skuJson);
                TalsaRen.pay_currency = json.getString("price_currency_code");
                // Prices come in micros, so a price_amount_micros of "1990000" divides to 1.99 and
                // is stored as the string "1.99".
                TalsaRen.pay_amount = Double.toString(Long.parseLong(json.getString("price_amount_micros")) / 1000000.0d);
                TalsaRenLogUtil.i("TalsaRen", "appsflyer货币类型：" + TalsaRen.pay_currency);
                TalsaRenLogUtil.i("TalsaRen", "appsflyer货币钱数：" + TalsaRen.pay_amount);
            } catch (Exception e) {
                TalsaRenExceptionUtil.handle(e);
            }
            // An owned purchase whose payload fails the check matches neither this branch nor the
            // next, so no consume and no purchase flow starts.
            if (purchase != null && TalsaRen.verifyDeveloperPayload(purchase)) {
                if (TalsaRen.mHelper != null) {
                    // Marks the helper's query operation as ended before the next async call is
                    // started on it.
                    TalsaRen.mHelper.flagEndAsync();
                }
                TalsaRen.mHelper.consumeAsync(inventory.getPurchase(this.productId), new TalsaRenOwnedPurchaseConsumeListener(this.payExt, this.serverId, this.context));
            }
            if (purchase == null) {
                if (TalsaRen.mHelper != null) {
                    TalsaRen.mHelper.flagEndAsync();
                }
                // 10001 is the request code of the purchase flow, and the empty string is the
                // developer payload sent with it.
                TalsaRen.mHelper.launchPurchaseFlow((Activity) this.context, this.productId, 10001, new TalsaRenIabPurchaseListener(this.context, this.productId, this.payExt, this.serverId), "");
            }
        }
    }
}
