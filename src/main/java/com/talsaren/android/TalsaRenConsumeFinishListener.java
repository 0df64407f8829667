/*
 * Turns the server's reply to a purchase report into the result given to
 * TalsaRen.PURCHASE_LISTENER. onComplete first stops the shared progress dialog, then reads a JSON
 * body whose "code" decides the outcome. Code 0 logs an AppsFlyer purchase using
 * TalsaRen.pay_currency and TalsaRen.pay_amount, then closes the Activity. Code 104 or 105 reports
 * failure and passes the kept Purchase's sku, package name and token to
 * TalsaRenGooglePurchaseVerify. Any other code reports failure. The two static pay fields must be
 * set before this reply arrives.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.iap.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class TalsaRenConsumeFinishListener implements TalsaRen.IRequestWithoutTicketListener {
    private final Context context;
    private final Purchase purchase;

    TalsaRenConsumeFinishListener(Context context, Purchase purchase) {
        this.context = context;
        this.purchase = purchase;
    }

    @Override
    public void onComplete(String response) {
        Log.d("TalsaRen", "Response msg ==========================>>" + response);
        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
        // Any parse problem, such as a missing "code" or "message" key or a code that is not an
        // integer, lands in the catch, so PURCHASE_LISTENER gets no call for that reply.
        try {
            JSONObject json = new JSONObject(response);
            String code = json.getString("code");
            String message = json.getString("message");
            Log.d("TalsaRen", "code:" + code);
            Log.d("TalsaRen", "msg:" + message);
            // "code" is read as a string and parsed, so a body like {"code":"0","message":"ok"}
            // gives 0 and takes the success branch.
            int resultCode = Integer.parseInt(code);
            if (resultCode == 0) {
                TalsaRenLogUtil.i("TalsaRen", "appsflyer货币类型：" + TalsaRen.pay_currency);
                TalsaRenLogUtil.i("TalsaRen", "appsflyer货币钱数：" + TalsaRen.pay_amount);
                AppsFlyerLib.getInstance().setCurrencyCode(TalsaRen.pay_currency);
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("af_revenue", TalsaRen.pay_amount);
                AppsFlyerLib.getInstance().trackEvent(this.context.getApplicationContext(), "af_purchase", eventValues);
                TalsaRen.PURCHASE_LISTENER.onComplete(0, "支付成功");
                // context is cast to Activity here, so it must be an Activity for finish() to run.
                if (this.context != null) {
                    ((Activity) this.context).finish();
                }
            } else if (resultCode == 104 || resultCode == 105) {
                TalsaRen.PURCHASE_LISTENER.onComplete(1, "支付失败");
                TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify(this.purchase.getSku(), this.purchase.getPackageName(), this.purchase.getToken());
            } else {
                TalsaRen.PURCHASE_LISTENER.onComplete(1, "支付失败");
            }
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
        }
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        e.printStackTrace();
    }

    @Override
    public void onIOException(IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        e.printStackTrace();
    }
}
