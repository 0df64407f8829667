/*
 * Handles the consume result for a purchase the inventory query found already owned, with the same
 * steps as for a new purchase. The purchase is first recorded via LemonGamePurchasePayMark and
 * TalsaRen.instaceManage using TalsaRen.pay_amount and pay_currency. On a successful consume with
 * a helper present, a Facebook "fb_mobile_add_to_cart" event is logged and
 * TalsaRen.TalsaRenGooglePlayV3_ConsumeFinish is called.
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

class TalsaRenOwnedPurchaseConsumeListener implements IabHelper.OnConsumeFinishedListener {
    private final String payExt;
    private final String serverId;
    private final Context context;

    TalsaRenOwnedPurchaseConsumeListener(String payExt, String serverId, Context context) {
        this.payExt = payExt;
        this.serverId = serverId;
        this.context = context;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        Log.d("TalsaRen", "Consumption finished. Purchase: " + purchase + ", result: " + iabResult);
        // Recording happens before the result or the helper is checked, so it runs for failed
        // consumes too.
        LemonGamePurchasePayMark.talsarenPurchasePayMark(this.payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, this.serverId, purchase);
        TalsaRen.instaceManage.TalsaRenPurchaseLogManage(this.context, this.payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, this.serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());
        if (TalsaRen.mHelper != null) {
            if (iabResult.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putString("fb_currency", TalsaRen.pay_currency);
                bundle.putString("fb_content_type", TalsaRen.pay_amount);
                bundle.putString("fb_content_id", purchase.getSku());
                // The event value comes from parsing TalsaRen.pay_amount, so that field must hold
                // a decimal string such as "1.99" by this point.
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
