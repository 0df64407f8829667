/*
 * Dismisses the record settings dialog when its cancel button is clicked, without passing any
 * settings to the listener.
 */
package com.naver.glink.android.sdk.ui.record;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final RecordSettingsDialog dialog;

    CancelClickListener(RecordSettingsDialog instance) {
        this.dialog = instance;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
