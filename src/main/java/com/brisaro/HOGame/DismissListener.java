/*
 * Handles the No button of LemonPlatform's exit dialog with an empty body, so the click only
 * closes the dialog.
 */
package com.brisaro.HOGame;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{
	LemonPlatform platform; 
	DismissListener(LemonPlatform p){platform = p;} 
	@Override
	public void onClick(DialogInterface dialog,
			int id) {
	}
	
}
