package com.ixvanex.android.payment.webview;

import android.webkit.JavascriptInterface;

import com.ixvanex.android.payment.Payment;

/**
 * The payment pages' JavaScript bridge (cland_bridge): the sign-in and payment results, the
 * page's title and alert state, and close.
 */
public class AndroidBridge {
    private final Payment payment;

    public AndroidBridge(Payment payment) {
        this.payment = payment;
    }

    @JavascriptInterface
    public void signInCallback(String json) {
        payment.signInCallback(json);
    }

    @JavascriptInterface
    public void paymentCallback(String json) {
        payment.paymentCallback(json);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        payment.setTitle(title);
    }

    @JavascriptInterface
    public void alertStatus(String status) {
        // The page calls alertStatus, which Payment receives as alertStatusJSON.
        payment.alertStatusJSON(status);
    }

    @JavascriptInterface
    public void close() {
        payment.close();
    }
}
