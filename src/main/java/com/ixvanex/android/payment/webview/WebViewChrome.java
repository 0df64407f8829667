/*
 * Mirrors the WebView's load progress in the overlay's bar and passes each page title to
 * payment.setTitle.
 */
package com.ixvanex.android.payment.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixvanex.android.payment.Payment;

/**
 * Shows the page's loading progress, and its title in the overlay's title bar.
 */
public class WebViewChrome extends WebChromeClient {
    private final Payment payment;
    private final ProgressBar progressBar;

    public WebViewChrome(Activity activity, Payment payment, ProgressBar progressBar) {
        this.payment = payment;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar shows while loading and hides at 100: a report of 40 shows it, and 100 hides it
        // until a later report below 100.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        payment.setTitle(title);
    }
}
