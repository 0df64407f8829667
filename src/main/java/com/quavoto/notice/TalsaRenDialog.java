/*
 * Shows a translucent welcome banner along the top of an Activity that displays an account string.
 * Callers go through the shared instance: show stores the context and account, then initDialog
 * calls screenOrientation to build a new Dialog with the landscape or portrait style and layout.
 * initDialog then fills the account view and sizes the window to full width and a strip of the
 * screen height. cancel acts on whichever dialog the last show built, so show must run first.
 */
package com.quavoto.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.utils.TalsaRenRhelper;

public class TalsaRenDialog {

	/**
	 * Single shared instance, so a later show replaces the dialog that an earlier show built.
	 */
	public static TalsaRenDialog wel = new TalsaRenDialog();

	private Dialog dialog;

	private Context context;

	public static TalsaRenDialog getInstance() {
		return wel;
	}

	/**
	 * The dialog is created only inside show, so calling this before any show throws.
	 */
	public void cancel() {
		dialog.cancel();
	}

	// 账号
	public TextView accountText;
	private String maccount;
	private ImageView imv;

	public void initDialog() {
		screenOrientation();
		// Views are looked up by resource name, so the chosen layout must contain ids named
		// tv_account and imv.
		accountText = (TextView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "tv_account"));
		imv = (ImageView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "imv"));
		accountText.setText(maccount);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.alpha = (float) 0.8;

		// Context must be an Activity for these casts; on a 1920 px tall display the height is
		// 0.13 * 1920 = 249.6, truncated to 249.
		lp.height = (int) (0.13 * ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
		lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

		window.setAttributes(lp);
		dialog.onWindowAttributesChanged(lp);

		dialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * Only landscape and portrait build a dialog; any other reported orientation leaves the
	 * previous dialog, or none on the first call.
	 */
	public void screenOrientation() {

		// 判斷是否為橫屏
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("welcome", "landscape");

			// set themes
			dialog = new Dialog(context, context.getResources().getIdentifier("WelcomeDialog_land", "style", context.getPackageName()));

			dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_welcome_land"));
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("welcome", "portrait");

			dialog = new Dialog(context, context.getResources().getIdentifier("WelcomeDialog_port", "style", context.getPackageName()));
			dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_welcome_port"));
		}
	}

	public void show(Context context, String maccount) {
		Log.e("lemongamedialog", "1112222333");
		this.context = context;
		this.maccount = maccount;

		initDialog();
		dialog.show();
	}
}
