/*
 * Sends a back-button tap to Payment.pageBack, which either steps back in web history or leaves
 * the flow.
 */
package com.ixvanex.android.payment;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private Payment parent;

    BackClickListener( final Payment payment ) {
        parent = payment;
    }

    @Override
    public final void onClick(final View view ) {
        parent.pageBack();
    }
}
