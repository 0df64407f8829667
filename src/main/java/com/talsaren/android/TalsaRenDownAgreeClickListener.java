/*
 * Dialog button listener that reports agreement to the resource-download callback with code 0 and
 * then dismisses the dialog.
 */
package com.talsaren.android;

import android.content.DialogInterface;

class TalsaRenDownAgreeClickListener implements DialogInterface.OnClickListener{
	
	private final TalsaRen.ILMRescourseDownAgree lmDownAgree;
	
	TalsaRenDownAgreeClickListener(TalsaRen.ILMRescourseDownAgree lmDownAgree){
		this.lmDownAgree=lmDownAgree;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		lmDownAgree.onComplete(0, "同意");
		dialog.dismiss();	
	}

}
