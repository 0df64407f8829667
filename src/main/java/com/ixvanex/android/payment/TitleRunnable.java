/*
 * Sets the overlay title text on the UI thread for Payment.setTitle; titleView exists only after
 * the overlay has been opened.
 */
package com.ixvanex.android.payment;

final class TitleRunnable implements Runnable {

    private Payment parent;
    private final String title;

    TitleRunnable( final Payment payment, final String title ) {
        parent = payment;
        this.title = title;
    }

    @Override
    public final void run() {
        parent.titleView.setText( title );
    }

}
