/*
 * Swallows taps on the overlay background so they never reach the views underneath.
 */
package com.ixvanex.android.payment;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    NoOpClickListener( final Payment payment ) {

    }

    @Override
    public final void onClick(final View view ) {
        ; // 화면 터치 막기
    }
}
