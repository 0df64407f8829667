/*
 * Shows the first step of password recovery: a centered popup where the user enters an email
 * address. Send trims and checks the input, posts it to TalsaRen.API_FindPwd_Email behind a
 * progress dialog, and on a positive code hands the popup to TalsaRen.TalsaRenHandler as message 1
 * and opens the code-entry step with the returned uid. Back sends the same message and returns to
 * the first-time or repeat login center, depending on whether any account is stored. The view,
 * popup and input field sit in static fields that each call overwrites.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galdeno.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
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

public class TalsaRenLemonForgetPwdSendEmail
{
	static final String TAG = TalsaRenLemonForgetPwdSendEmail.class.getSimpleName();
	/**
	 * Static, so each call replaces them; the click listeners read popup_email and emailText when
	 * clicked, so listeners of any popup act on the most recently built one.
	 */
	static View rootViewEmail;
	static PopupWindow popup_email;
	static EditText emailText;
	/**
	 * 发送邮箱请求层
	 * 
	 */
	public static void TalsaRenLemonForgetPwdSendEmail(final Context context)
	{ 
		// 获取布局文件,利用xml创建一个view
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout's root layout parameters are not applied; the popup's
		// wrap-content size governs instead.
		rootViewEmail = inflater.inflate(
				TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_email"),
				null);
	 
		// The last argument makes the popup focusable so the email field can take keyboard input.
		popup_email = new PopupWindow(rootViewEmail,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Pan mode shifts the window so the focused field stays visible when the soft keyboard
		// opens.
		popup_email.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_email
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_email.setFocusable(true);
		popup_email.setBackgroundDrawable(null);
		popup_email.showAtLocation(rootViewEmail, Gravity.CENTER, 0, 0);
		// 忘记密码请求邮箱
		final ImageView root1_logo = (ImageView) rootViewEmail
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"root1_logo"));// logo

		emailText = (EditText) rootViewEmail.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonEmailEditTextInput"));
		Button emailSend = (Button) rootViewEmail.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonEmailSend"));
		Button emailback = (Button) rootViewEmail.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonemailback"));

		final ImageView imv_email = (ImageView) rootViewEmail.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "root1_logo"));
		
		TalsaRenLogUtil.i(TAG, "开始设置login logo宽高");
		imv_email.setBackgroundResource(TalsaRenRhelper
				.getDrawableResIDByName(context, "com_funapps__headimage"));
		TalsaRenSetImageLogo.setViewHeightAndWidth(context, imv_email);
		//语言切换设置提交按钮的文字
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, emailSend);
		emailText.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputName(context));
		emailback.setOnClickListener(new View.OnClickListener()
		{
			 
			@Override
			public void onClick(View v)
			{
				// Message 1 carries this popup to the shared handler; the success path sends the
				// same message before moving on.
				Message msg = new Message();
				msg.what=1;
				msg.obj=popup_email;
				TalsaRen.TalsaRenHandler.sendMessage(msg);
				// With no saved account the first-time login center is built anew; otherwise the
				// repeat-login dialog held statically by TalsaRenLemonLoginCenterTwice is shown
				// again, so it must already exist.
				if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount())==0)
				{	TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context,
						TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}else if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount())!=0)
				{
					TalsaRenLemonLoginCenterTwice.dialog.show();
				}
			}
		});
		emailSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Trimming makes a spaces-only entry count as empty and strips the edges before
				// the format check and the request.
				final String emailInput = emailText.getText().toString().trim();
				if (TextUtils.isEmpty(emailInput))
				{
					TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
					return;
				}
				else
				{
					// 判断输入是否为邮箱格式
					boolean iemail = TalsaRenUtil.isEmail(emailInput);
					// An address that fails TalsaRenUtil.isEmail never reaches the network; the
					// user sees the not-an-email toast instead.
					if(iemail)
					{
						/**
						 * 请求网络获取数据
						 */
						String emailaccountURL = TalsaRen.API_FindPwd_Email;
						Bundle emailbudleAuth = new Bundle();
						emailbudleAuth.putString("email", emailInput);

						// Each of the four callbacks below stops this dialog first, so it closes
						// whatever the outcome.
						TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
						TalsaRen.asyncRequestWithoutTicket(emailaccountURL,
								emailbudleAuth, "POST", new TalsaRen.IRequestWithoutTicketListener()
								{
									@Override
									public void onMalformedURLException(
											MalformedURLException e)
									{
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
									}

									@Override
									public void onIOException(IOException e)
									{
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException e)
									{
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
									}

									@Override
									public void onComplete(String response)
									{
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenLogUtil.i(TAG, "email:"+response);
										JSONObject jsonob = null;
										try
										{
											// The reply must be JSON with an integer code: any
											// positive value succeeds, -1 means the email is
											// unknown, and other values, a missing code or
											// non-JSON text all show the network error toast.
											// Example: {"code":1,"uid":"42"} opens the next step
											// for uid 42.
											jsonob = new JSONObject(response);
											int code = jsonob.getInt("code");
											if (code > 0 )
											{
												Message msg = new Message();
												msg.what=1;
												msg.obj=popup_email;
												TalsaRen.TalsaRenHandler.sendMessage(msg);
												// The next step is built through runOnUiThread,
												// which requires context to be an Activity; the uid
												// is passed on as text.
												final String uid = jsonob.getString("uid");
												 ((Activity)context).runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														TalsaRenLemonForgetPwdSendRegCode.TalsaRenLemonForgetPwdSendRegCode(context, uid);
													}
												});
											 
											}else if(code == -1){
												TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageFindPwdEmailIsNotExist(context));
											}else{
												TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
											}
										}
										catch (JSONException e)
										{
											TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
											e.printStackTrace();
										}
									}
								});
					}
					else
					// 不为邮箱弹出土司
					{  
						TalsaRenMyToast.showMessage(context , TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
								}
				}
			}
		});
	}
}
