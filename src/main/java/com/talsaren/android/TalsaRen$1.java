package com.talsaren.android;

import android.content.DialogInterface;

/**
 * Dialog button listener that reports a refusal to the caller with code -1 and then closes the
 * dialog.
 */
class TalsaRen$1 implements DialogInterface.OnClickListener {
    private final TalsaRen.ILMRescourseDownAgree val$lmDownAgree;

    TalsaRen$1(TalsaRen.ILMRescourseDownAgree lmDownAgree) {
        this.val$lmDownAgree = lmDownAgree;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.val$lmDownAgree.onComplete(-1, "不同意");
        dialogInterface.dismiss();
    }
}
