package com.ixvanex.android.payment.common;

import android.app.Activity;
import android.webkit.CookieManager;

/**
 * Readies the app for the payment pages: their WebView keeps the service's session cookies.
 */
public class Util {

    public Util(Activity activity) {
        // Cookies are accepted process-wide, for every WebView and not only the payment pages.
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
