/*
 * Receives the result of the Google Play purchase flow started for one product. When the flow
 * succeeded, it consumes the new purchase through TalsaRenNewPurchaseConsumeListener with the same
 * payExt and serverId. A failed flow reports status 1 with the result text to
 * TalsaRen.PURCHASE_LISTENER, shows a localized product-failure toast and stops the progress
 * dialog.
 */
package com.talsaren.android;

import android.content.Context;
import android.util.Log;

import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

class TalsaRenIabPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
    private final Context context;
    private final String productId;
    private final String payExt;
    private final String serverId;

    TalsaRenIabPurchaseListener(Context context, String productId, String payExt, String serverId) {
        this.context = context;
        this.productId = productId;
        this.payExt = payExt;
        this.serverId = serverId;
    }

    @Override
    public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
        Log.d("TalsaRen", "Purchase finished: " + iabResult + ", purchase: " + purchase);
        if (TalsaRen.mHelper != null) {
            if (iabResult.isFailure()) {
                TalsaRen.PURCHASE_LISTENER.onComplete(1, "" + iabResult);
                TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageGetProductFail(this.context));
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                return;
            }
            // A purchase whose developer payload fails TalsaRen.verifyDeveloperPayload returns
            // here without notifying PURCHASE_LISTENER or stopping the progress dialog.
            if (!TalsaRen.verifyDeveloperPayload(purchase)) {
                Log.d("TalsaRen", "!verifyDeveloperPayload(purchase)");
                return;
            }
            Log.d("TalsaRen", "Purchase successful.");
            Log.d("TalsaRen", "sku:" + purchase.getSku());
            Log.d("TalsaRen", "token:" + purchase.getToken());
            Log.d("TalsaRen", "json:" + purchase.getOriginalJson());
            Log.d("TalsaRen", "orderid:" + purchase.getOrderId());
            Log.d("TalsaRen", "Purchase successful finish.");
            // Only a purchase for the requested product id is consumed; a purchase for any other
            // sku ends the callback with nothing further done.
            if (purchase.getSku().equals(this.productId)) {
                Log.d("TalsaRen", "Purchase. Starting consumption.");
                TalsaRen.mHelper.consumeAsync(purchase, new TalsaRenNewPurchaseConsumeListener(this.payExt, this.serverId, this.context));
            }
        }
    }
}
