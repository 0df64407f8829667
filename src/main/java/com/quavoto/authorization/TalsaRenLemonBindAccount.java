/*
 * Builds and shows the account-binding popup: it inflates a layout looked up by name, shows it
 * centred as a focusable PopupWindow, then wires up its three input fields and two buttons. The
 * inflated view and the popup are kept in package-visible static fields, so the back and bind
 * listeners can later post this same popup to the shared handler. Pressing submit starts a chain
 * that first registers the account, then binds it, and finally reports to the caller's login
 * listener.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

/**
 * 账号绑定界面
 */
public class TalsaRenLemonBindAccount {
	private static final String TAG = "TalsaRenLemonLoginCenterBindaccount";
	/**
	 * Both fields are overwritten on every call, so the listeners in this package always reach the
	 * most recently shown popup.
	 */
	static View rootViewbind;
	static PopupWindow popup_bind;
	/**
	 * Must be called on a thread that may touch views, because it inflates and shows the popup
	 * directly.
	 */
	public static void TalsaRenLemonBindAccount(final Context context,
			final TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener,
			String tmp) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Layouts, ids and drawables are resolved by name at runtime, so renaming a resource in
		// XML must be matched in these strings.
		int layoutResId = TalsaRenRhelper.getLayoutResIDByName(
				context, "com_funapps_skinlayout_bind_account");
		rootViewbind = inflater.inflate(layoutResId, null);
		// 创建一个弹窗,大小自适应内容
		popup_bind = new PopupWindow(rootViewbind,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 弹出来，显示在屏幕中央
		popup_bind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_bind.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_bind.setFocusable(true);
		popup_bind.setBackgroundDrawable(null);
		// The popup is shown before its children are looked up; the lookups below search
		// rootViewbind itself, so they do not depend on the popup being shown.
		popup_bind.showAtLocation(rootViewbind, Gravity.CENTER, 0, 0);

		EditText edtAccount = (EditText) rootViewbind.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistaccount"));
		EditText edtPassword = (EditText) rootViewbind.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistpassword"));
		// Both password fields get the same hint, because the submit listener needs the second one
		// to repeat the first.
		EditText reedtPassword = (EditText) rootViewbind.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistrepassword"));
		Button registButton = (Button) rootViewbind.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistsubmit"));
		Button backButton = (Button) rootViewbind.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonregistback"));
		ImageView lImageView = (ImageView) rootViewbind.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		// 调用背景
        int rootbackgroundid = TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage");
        lImageView.setBackgroundResource(rootbackgroundid);
        // The logo's background is set first, then the helper resizes the same ImageView.
        TalsaRenSetImageLogo.setViewHeightAndWidth(context, lImageView);
        
        edtAccount.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputName(context));
		edtPassword.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputPwd(context));
		reedtPassword.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputPwd(context));
		// The button text comes from the language helper, which receives the button itself; the
		// back and submit listeners are attached right after this, with the submit listener
		// holding all three fields.
		TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageBindAccount(context, registButton);
		// 返回键
		backButton.setOnClickListener(new TalsaRenLemonBindAccountBackListener(context));
		// 账号绑定
		registButton.setOnClickListener(new TalsaRenLemonBindAccountSubmitListener(edtAccount,
				edtPassword, reedtPassword, context, ilemonLoginCenterListener));

	}

}
