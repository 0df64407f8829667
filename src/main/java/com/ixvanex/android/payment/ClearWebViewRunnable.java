/*
 * Removes the overlay from its parent view without notifying listeners, for use after a sign-in or
 * payment result has already been dispatched.
 */
package com.ixvanex.android.payment;

import android.view.ViewManager;

final class ClearWebViewRunnable implements Runnable {

    private Payment parent;

    ClearWebViewRunnable( final Payment payment ) {
        parent = payment;
    }

    @Override
    public final void run() {

        // The null check makes a repeated run harmless, and the cast assumes a non-null overlay
        // still has a parent view.
        if( parent.overlayLayout != null ) {
            parent.webView.clearHistory();
            ((ViewManager)parent.overlayLayout.getParent()).removeView( parent.overlayLayout );
            parent.overlayLayout = null;
        }
    }
}
