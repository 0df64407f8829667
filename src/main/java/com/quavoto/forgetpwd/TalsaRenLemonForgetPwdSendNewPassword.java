/*
 * Shows a centered popup where the user types a new password twice and, once both entries match,
 * posts it with the verification code and uid from the earlier step to the find-password endpoint.
 * The popup, its root view and both password fields sit in static fields, so each call replaces
 * them and the click listeners act on whichever popup was built last. The back button leaves the
 * popup and reopens the email step. A successful reply leaves it and opens a login center screen
 * chosen by whether any local account is stored.
 */
package com.quavoto.forgetpwd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.galdeno.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.IRequestWithoutTicketListener;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonForgetPwdSendNewPassword {
	static final String TAG = TalsaRenLemonForgetPwdSendNewPassword.class.getSimpleName();
	static View rootViewEmail;
	/**
	 * Both click listeners read this field, not a local copy, when they hand the popup to
	 * TalsaRen.TalsaRenHandler, so a later call changes which popup an earlier listener refers to.
	 */
	static PopupWindow popup_email;
	static EditText password1;
	static  EditText password2;
	/**
	 * regCode and uid are captured as given and only passed through as the code and uid request
	 * fields; nothing here checks them.
	 */
	public static void TalsaRenLemonForgetPwdSendNewPassword(final Context context,final String regCode,final String uid){
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootViewEmail = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_email_newpassword"), null);
		// The final true makes the popup focusable so the password fields can take keyboard input,
		// and ADJUST_PAN below pans the content for the keyboard instead of resizing it.
		popup_email = new PopupWindow(rootViewEmail,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup_email.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_email.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_email.setFocusable(true);
		popup_email.setBackgroundDrawable(null);
		popup_email.showAtLocation(rootViewEmail, Gravity.CENTER, 0, 0);
		ImageView root1_logo = (ImageView) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		
		password1 = (EditText) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonpassword1"));
		password2 = (EditText) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonpassword2"));
		Button lemonEmailBack = (Button) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonemailback"));
		Button lemonLoginSubmit = (Button) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonloginsubmit"));	
		
		final ImageView root1_logo1 = (ImageView) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		TalsaRenLogUtil.i(TAG, "开始设置login logo宽高");
		root1_logo1
				.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));

		TalsaRenSetImageLogo.setViewHeightAndWidth(context,root1_logo1);
		
		// The button label and both hints come from the language manager, so these texts follow
		// its language choice rather than the layout's own strings.
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, lemonLoginSubmit);	
		password1.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
		password2.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));
		
		lemonEmailBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sends what=1 with this popup as obj to the shared handler, the same message the
				// success path sends when it leaves the popup, and then opens the email step.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = popup_email;
				TalsaRen.TalsaRenHandler.sendMessage(msg);
				TalsaRenLemonForgetPwdSendEmail.TalsaRenLemonForgetPwdSendEmail(context);
			}
		});
		
		lemonLoginSubmit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Both entries are trimmed, so "  abc1 " and "abc1" count as equal and "abc1" is
				// what gets sent, while input of only spaces counts as empty.
				String pwd1=password1.getText().toString().trim();
				String pwd2=password2.getText().toString().trim();
				if( TextUtils.isEmpty(pwd1)|| TextUtils.isEmpty(pwd2))
				{
					TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageEmailPwdIsNull(context));
					return;
				}
				// The comparison is case-sensitive: "Abc1" against "abc1" is rejected with the
				// mismatch toast and no request is made.
				if  (!pwd1.equals(pwd2)) 
				{   
					TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
					return ;	
                } 
                // The body carries exactly three keys: code holds regCode, uid is passed through,
                // and password is the trimmed first entry.
                Bundle data=new Bundle();
				data.putString("code",regCode);
				data.putString("uid",uid);
				data.putString("password",pwd1);
				TalsaRenProgressDialogUtil mTalsaRenProgressDialogUtil = TalsaRenProgressDialogUtil.getInstance();
				// The progress dialog is a shared instance, and each of the four callbacks below
				// fetches it again to stop it, so every outcome of the request ends the spinner.
				mTalsaRenProgressDialogUtil.startProgressDialog(context);
				TalsaRen.asyncRequestWithoutTicket(TalsaRen.API_FindPwd_RegCode, data, "POST", new IRequestWithoutTicketListener() {			
					@Override
					public void onMalformedURLException(MalformedURLException e) {
						TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
						TalsaRenProgressDialogUtil mTalsaRenProgressDialogUtil = TalsaRenProgressDialogUtil.getInstance();
						mTalsaRenProgressDialogUtil.stopProgressDialog();
					}
					
					@Override
					public void onIOException(IOException e) {
						TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
						TalsaRenProgressDialogUtil mTalsaRenProgressDialogUtil = TalsaRenProgressDialogUtil.getInstance();
						mTalsaRenProgressDialogUtil.stopProgressDialog();
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
						TalsaRenProgressDialogUtil mTalsaRenProgressDialogUtil = TalsaRenProgressDialogUtil.getInstance();
						mTalsaRenProgressDialogUtil.stopProgressDialog();
					}
					
					@Override
					public void onComplete(String response) {
						TalsaRenProgressDialogUtil mTalsaRenProgressDialogUtil = TalsaRenProgressDialogUtil.getInstance();
						// The dialog is stopped before parsing, so a malformed reply still clears
						// it before falling through to the JSONException toast.
						mTalsaRenProgressDialogUtil.stopProgressDialog();
						TalsaRenLogUtil.i(TAG, "update pwd：" + response);
						try {
								JSONObject jsobj = new JSONObject(response);
								// The reply must be a JSON object with an integer code and a
								// string msg, or JSONException shows the network-error toast. For
								// example, code -3 shows msg as given, code 2 counts as success,
								// and code 0 or -5 gets the generic error toast.
								int status = jsobj.getInt("code");
								final String msg = jsobj.getString("msg");
								if(status == -1 || status == -2 || status == -3 || status == -4 || status == -9){
									TalsaRenMyToast.showMessage(context,msg);
								}else if (status > 0){
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											TalsaRenMyToast.showMessage(context,msg);					
											Message msg = new Message();
											msg.what = 1;
											msg.obj = popup_email;
											TalsaRen.TalsaRenHandler.sendMessage(msg);
											// The stored account rows pick the next screen: zero
											// rows opens the first-time login center with the
											// shared listener, and any other count shows the
											// existing second-login dialog.
											if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) == 0){
												TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
											}else if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) != 0){
												TalsaRenLemonLoginCenterTwice.dialog.show();
											}
										}
									});
							
								}else{
									TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
								}	
						} catch (JSONException e) {
							TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
							e.printStackTrace();
						}
					}
				});								
			}
		});
	}
}
