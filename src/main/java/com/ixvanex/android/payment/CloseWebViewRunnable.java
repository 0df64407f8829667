/*
 * Removes the overlay on the UI thread and then tells listeners it closed, through a type-6
 * callback whose JSON carries retCode "9999" and empty data.
 */
package com.ixvanex.android.payment;

import android.view.ViewManager;

final class CloseWebViewRunnable implements Runnable {

    private Payment parent;

    CloseWebViewRunnable( final Payment payment ) {
        parent = payment;
    }

    @Override
    public final void run() {

        // Because overlayLayout is cleared inside this guard, the close callback fires once even
        // if the runnable is posted twice.
        if( parent.overlayLayout != null ) {
            parent.webView.clearHistory();

            ((ViewManager) parent.overlayLayout.getParent()).removeView(parent.overlayLayout);
            parent.overlayLayout = null;

            // 로그인, 결제, 유저정보 close callback
            parent.dispatchCallback(6, Payment.buildResultJson(null, "9999", null));
        }

    }
}
