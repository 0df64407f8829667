/*
 * Refuse button of the resource download prompt: it reports -1 to the caller's listener, then
 * closes the dialog.
 */
package com.talsaren.android;

import android.content.DialogInterface;

class TalsaRenDownRefuseClickListener implements DialogInterface.OnClickListener {
    private final TalsaRen.ILMRescourseDownAgree lmDownAgree;

    TalsaRenDownRefuseClickListener(TalsaRen.ILMRescourseDownAgree lmDownAgree) {
        this.lmDownAgree = lmDownAgree;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.lmDownAgree.onComplete(-1, "不同意");
        dialogInterface.dismiss();
    }
}
