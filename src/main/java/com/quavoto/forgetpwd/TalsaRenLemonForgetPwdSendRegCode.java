/*
 * Shows a centered popup asking for the verification code. When the code is not empty, it opens
 * the new-password popup with that code and the uid passed in here. Like that next step, it keeps
 * the popup, its root view and the input field in static fields replaced on each call, and both
 * click listeners read the popup from there. The back button returns to the email step instead.
 * The context must be an Activity, because the send path casts it to run the next step on the UI
 * thread.
 */
package com.quavoto.forgetpwd;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

// 输入验证码找回密码
public class TalsaRenLemonForgetPwdSendRegCode {
	private static final String TAG = TalsaRenLemonForgetPwdSendRegCode.class.getSimpleName();
	static View rootViewEmail;
	static PopupWindow popup_email;
	static EditText emailText;
	/**
	 * uid is not used here beyond being handed unchanged to the new-password step.
	 */
	public static void TalsaRenLemonForgetPwdSendRegCode(final Context context,final String uid){
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootViewEmail = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_email_regcode"), null);
		popup_email = new PopupWindow(rootViewEmail,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup_email.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_email.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_email.setFocusable(true);
		popup_email.setBackgroundDrawable(null);
		popup_email.showAtLocation(rootViewEmail, Gravity.CENTER, 0, 0);
		ImageView root1_logo = (ImageView) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		
		// Whatever is typed in this field becomes the regCode argument of the next step.
		emailText = (EditText) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonemailregcode"));
		Button lemonEmailSend = (Button) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonEmailSend"));
		Button lemonEmailBack = (Button) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonemailback"));
		final ImageView root1_logo1 = (ImageView) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		
		TalsaRenLogUtil.i(TAG, "开始设置login logo宽高");
		root1_logo1
				.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
		TalsaRenSetImageLogo.setViewHeightAndWidth(context,root1_logo1);
		
		//应用语言包配置
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, lemonEmailSend);
		lemonEmailBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sends what=1 with this popup to the shared handler before reopening the email
				// step, matching what the send path does on leaving.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = popup_email;
				TalsaRen.TalsaRenHandler.sendMessage(msg);
				TalsaRenLemonForgetPwdSendEmail.TalsaRenLemonForgetPwdSendEmail(context);
			}
		});



		
		lemonEmailSend.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Trimmed, so a code of only spaces gets the missing-code toast; otherwise it is
				// passed on without any format or length check.
				final String email=emailText.getText().toString().trim();
				if( TextUtils.isEmpty(email)){
				    TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegCodeIsNull(context));	
					return;
				}
				
					// onClick already runs on the UI thread, so the runOnUiThread call below
					// executes at once, and the new-password popup is built before the handler
					// processes this queued message.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = popup_email;
					TalsaRen.TalsaRenHandler.sendMessage(msg);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TalsaRenLemonForgetPwdSendNewPassword.TalsaRenLemonForgetPwdSendNewPassword(context, email, uid);
						}
					});
			}				
		});
		
	}
}
