/*
 * Handles the close button by payType: sign-in closes at once, payment goes through
 * exitGameDialog, which can refuse or ask first, and other values do nothing.
 */
package com.ixvanex.android.payment;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private Payment parent;

    CloseClickListener( final Payment payment ) {
        parent = payment;
    }

    @Override
    public final void onClick( final View view ) {

        if(parent.payType == 1) {
            Payment.instance.close();
        } else if(parent.payType == 2) {
            parent.exitGameDialog();
        }
    }
}
