/*
 * Finishes a newly bought purchase after the billing helper consumes it. Before looking at the
 * result, it records the purchase with LemonGamePurchasePayMark and TalsaRen.instaceManage, using
 * the amount and currency the inventory step stored in TalsaRen. If a helper is present and
 * consumption succeeded, it logs a Facebook "fb_mobile_add_to_cart" event valued at that amount
 * and passes the purchase to TalsaRen.TalsaRenGooglePlayV3_ConsumeFinish. A failed consumption is
 * only logged.
 */
package com.talsaren.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.iap.googleinapp.paymark.LemonGamePurchasePayMark;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenLogUtil;

class TalsaRenNewPurchaseConsumeListener implements IabHelper.OnConsumeFinishedListener {
    private final Context context;
    private final String payExt;
    private final String serverId;

    TalsaRenNewPurchaseConsumeListener(String payExt, String serverId, Context context) {
        this.payExt = payExt;
        this.serverId = serverId;
        this.context = context;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        Log.d("TalsaRen", "Consumption finished. Purchase: " + purchase + ", result: " + iabResult);
        Log.d("TalsaRen", "sku:" + purchase.getSku());
        Log.d("TalsaRen", "token:" + purchase.getToken());
        Log.d("TalsaRen", "json:" + purchase.getOriginalJson());
        Log.d("TalsaRen", "orderid:" + purchase.getOrderId());
        Log.d("TalsaRen", "consumAsync successful finish.");
        // Recording runs whatever the consume result, so a failed consumption is still recorded;
        // purchase must not be null, since its getters are already called above.
        LemonGamePurchasePayMark.talsarenPurchasePayMark(this.payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, this.serverId, purchase);
        TalsaRen.instaceManage.TalsaRenPurchaseLogManage(this.context, this.payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, this.serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());
        if (TalsaRen.mHelper != null) {
            if (iabResult.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putString("fb_currency", TalsaRen.pay_currency);
                bundle.putString("fb_content_type", TalsaRen.pay_amount);
                bundle.putString("fb_content_id", purchase.getSku());
                // TalsaRen.pay_amount is parsed as a double here, so it must hold a decimal string
                // such as "1.99"; the same string is also put under fb_content_type in the bundle.
                AppEventsLogger.newLogger(this.context).logEvent("fb_mobile_add_to_cart", Double.parseDouble(TalsaRen.pay_amount), bundle);
                TalsaRenLogUtil.i("MFASA", "Add to cart event");
                TalsaRen.TalsaRenGooglePlayV3_ConsumeFinish(this.context, this.serverId, purchase, this.payExt);
            } else {
                Log.d("TalsaRen", "Consumption error.");
            }
            Log.d("TalsaRen", "End consumption flow.");
        }
    }
}
