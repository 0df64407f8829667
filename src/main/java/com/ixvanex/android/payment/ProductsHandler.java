/*
 * Receives the product lookup started by Payment.getProducts and sends it, reshaped by
 * parseProductsResponse, to listeners as a type-2 callback.
 */
package com.ixvanex.android.payment;

import android.os.Handler;
import android.os.Message;

final class ProductsHandler extends Handler {

    private Payment parent;

    ProductsHandler( final Payment payment ) {
        parent = payment;
    }

    @Override
    public final void handleMessage(final Message message ) {
        String data = message.obj.toString();
        parent.dispatchCallback(2, parent.parseProductsResponse( data ));
    }
}
