/*
 * Handles the "yes" button of the payment-cancel dialog by closing the overlay of the static
 * Payment instance, which fires the close callback.
 */
package com.ixvanex.android.payment;

import android.content.DialogInterface;

final class CancelPaymentListener implements DialogInterface.OnClickListener {

    CancelPaymentListener( final Payment payment ) {

    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which ) {
        Payment.instance.close();
    }
}
