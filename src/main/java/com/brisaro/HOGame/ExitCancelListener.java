/*
 * Handles the No button of the base exit dialog with an empty body, so the dialog closes and the
 * game keeps running.
 */
package com.brisaro.HOGame;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener{
	BaseGameActivity base; 
	ExitCancelListener(BaseGameActivity p){base = p;}
	@Override
	public void onClick(DialogInterface dialog,
			int id) {
	}
	
}
