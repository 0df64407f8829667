/*
 * First step of the purchase chain. Once in-app billing setup finishes, it asks TalsaRen.mHelper
 * for the inventory of the single requested product, with SKU details, and hands the result to
 * TalsaRenIabInventoryListener along with payExt and serverId. A failed setup logs the result and
 * stops the progress dialog without calling PURCHASE_LISTENER.
 */
package com.talsaren.android;

import android.content.Context;
import android.util.Log;

import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;

import java.util.ArrayList;

class TalsaRenIabSetupListener implements IabHelper.OnIabSetupFinishedListener {
    private final String productId;
    private final Context context;
    private final String payExt;
    private final String serverId;

    TalsaRenIabSetupListener(String productId, Context context, String payExt, String serverId) {
        this.productId = productId;
        this.context = context;
        this.payExt = payExt;
        this.serverId = serverId;
    }

    @Override
    public void onIabSetupFinished(IabResult iabResult) {
        Log.d("TalsaRen", "Setup finished." + this.productId);
        if (iabResult.isSuccess()) {
            // A successful setup with no helper returns without querying or stopping the dialog.
            if (TalsaRen.mHelper != null) {
                Log.d("TalsaRen", "Setup successful. Begin Querying inventory." + this.productId);
                ArrayList<String> skus = new ArrayList<>();
                skus.add(this.productId);
                TalsaRen.mHelper.queryInventoryAsync(true, skus, new TalsaRenIabInventoryListener(this.productId, this.context, this.payExt, this.serverId));
                return;
            }
            return;
        }
        Log.d("TalsaRen", "Problem setting up in-app billing:" + iabResult);
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    }
}
