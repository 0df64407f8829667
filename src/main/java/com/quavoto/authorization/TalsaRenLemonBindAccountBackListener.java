/*
 * Handles the back button on the bind popup. It posts the popup to the shared handler with what =
 * 1. It then opens the first login screen when no saved account row exists, or shows the second
 * login dialog again otherwise.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.galdeno.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenterTwice;

class TalsaRenLemonBindAccountBackListener implements View.OnClickListener {
	private final Context context;

	TalsaRenLemonBindAccountBackListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		Message message = new Message();
		message.what = 1;
		message.obj = TalsaRenLemonBindAccount.popup_bind;
		TalsaRen.TalsaRenHandler.sendMessage(message);
		if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) == 0) {
			// The first screen receives the listener stored on the login center, not the listener
			// passed into the bind popup.
			TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(
							this.context,
							TalsaRenLemonLoginCenter
									.ilemonLoginCenterListener);
		} else if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) != 0) {
			TalsaRenLemonLoginCenterTwice.dialog.show();
		}
	}
}
