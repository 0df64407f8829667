package com.ixvanex.android.payment.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvanex.android.payment.Payment;

/**
 * Keeps the payment pages in the overlay's WebView; a link of another scheme (a card or bank
 * app, a phone number) opens in the app that takes it.
 */
public class WebViewClientClass extends WebViewClient {
    private final Activity activity;

    public WebViewClientClass(Activity activity, Payment payment, WebView webView) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load http and https itself.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app takes it; the page stays
        }
        // Returns true even when no app took the link, so the WebView never tries a scheme it
        // cannot load.
        return true;
    }
}
