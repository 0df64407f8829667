/*
 * Shows the email login popup and handles its back, forgot-password and submit clicks.
 * TalsaRenLemonlogin inflates the layout into a focusable PopupWindow held in static fields, then
 * attaches the three click handlers. Back and forgot-password first post the popup to
 * TalsaRenHandler as message 1, and submit does so only after a successful reply. Submit checks
 * the fields and the network, then posts the credentials and device identifiers through
 * TalsaRen.asyncRequest. The reply fills TalsaRen's static auth fields, writes the account into
 * two local account tables and ends with the caller's listener.
 */
package com.quavoto.authorization;

import static com.talsaren.android.TalsaRen.GAME_ID;
import static com.talsaren.android.TalsaRen.LMGooggleID;
import static com.talsaren.android.TalsaRen.LOGIN_AUTH_DATA;
import static com.talsaren.android.TalsaRen.LOGIN_AUTH_TOKEN;
import static com.talsaren.android.TalsaRen.LOGIN_AUTH_USERID;
import static com.talsaren.android.TalsaRen.TalsaRenHandler;
import static com.talsaren.android.TalsaRen.UNION_ID;
import static com.talsaren.android.TalsaRen.UNION_SUB_ID;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRen.IRequestListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.forgetpwd.TalsaRenLemonForgetPwdSendEmail;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

//登陆模块
public class TalsaRenLemonLogin {
	private static final String TAG = "TalsaRenLemonLoginCenterLogin";
	/**
	 * These fields are static, so the click handlers read whatever popup the most recent call
	 * built; calling again replaces both fields.
	 */
	static View rootViewLogin;
	static PopupWindow popup_login;

	/**
	 * The listener is called once for every request that is sent, on success, server error or
	 * exception. Empty fields, a non-email account and no network only show a toast and never
	 * reach the listener.
	 */
	public static void TalsaRenLemonlogin(final Context context,final ILemonLoginCenterListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootViewLogin = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_login"), null);
		// The last argument makes the popup focusable, which the EditTexts need in order to
		// receive keyboard input.
		popup_login = new PopupWindow(rootViewLogin, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Pan mode shifts the window so the soft keyboard does not cover the input fields.
		popup_login.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_login.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_login.setFocusable(true);
		popup_login.setBackgroundDrawable(null); 
		// The popup is anchored to its own root view and centered with zero offsets.
		popup_login.showAtLocation(rootViewLogin, Gravity.CENTER, 0, 0);
		
		final EditText accountEditText = (EditText) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonloginaccount"));
		final EditText pwdEditText = (EditText) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonloginpassword"));
		Button btnLzSubmit = (Button) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonloginsubmit"));
		Button btnLzBack = (Button) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonloginback"));
		TextView forgetPwdTextView = (TextView) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonforgetpwd"));
		forgetPwdTextView.setClickable(true);
		forgetPwdTextView.setFocusable(true);
		ImageView imageViewLoginLogo = (ImageView) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
		
		TalsaRenLogUtil.i(TAG, "开始设置login logo宽高");
		imageViewLoginLogo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
		TalsaRenSetImageLogo.setViewHeightAndWidth(context, imageViewLoginLogo);
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, btnLzSubmit);
		accountEditText.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));
		pwdEditText.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
		btnLzBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=1;
				msg.obj=popup_login;
				TalsaRenHandler.sendMessage(msg);
				// back to the first login center if no account is saved, else show the saved-account dialog
				if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount())==0) {
					// This branch uses the login center's shared listener, not the listener passed
					// to this method, so the later result goes to that center.
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}else if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount())!=0) {
					// Any nonzero count reaches this branch. It reshows the saved-account dialog
					// that TalsaRenLemonLoginCenterTwice already holds.
					TalsaRenLemonLoginCenterTwice.dialog.show();
				}
			}
		});
		forgetPwdTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=1;
				msg.obj=popup_login;
				TalsaRenHandler.sendMessage(msg);
				//跳转到忘记密码中间
				TalsaRenLemonForgetPwdSendEmail.TalsaRenLemonForgetPwdSendEmail(context);
			}
		});
		btnLzSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: either field empty, then the account's email format,
				// then connectivity. Only input that passes all three reaches the network request.
				final String account=accountEditText.getText().toString();
				final String password = pwdEditText.getText().toString();
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
				}else if (!TalsaRenUtil.isEmail(account)) {
					TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
				}else {
					TalsaRenConnectionDetector lemonConn = new TalsaRenConnectionDetector(context); 
			        if(!lemonConn.isConnectingToInternet()){
			        	TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
			        	TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
			        }else{
			        	TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
						Bundle bundle = new Bundle();
						bundle.putString("username", account);
						bundle.putString("password", password);
						// When getLocalDeviceId returns null, the MAC address is sent as udid
						// instead, so the request always carries an udid key.
						if (TalsaRenUtil.getLocalDeviceId(context)!=null) {
							bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
						}else {
							bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
						}
						bundle.putString("udid2", LMGooggleID);
						bundle.putString("product_id",GAME_ID);
						bundle.putString("union_id",UNION_ID);
						bundle.putString("child_union_id", UNION_SUB_ID);
						bundle.putString("game_code", TalsaRen.GAMECODE);
						// Every login from this screen sends this fixed client version string.
						bundle.putString("v", "Android2.0.2");
						TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, bundle, "POST", new IRequestListener() {
							
							@Override
							public void onMalformedURLException(MalformedURLException e) {
								// Each exception callback stops the spinner and reports a negative
								// code with empty data: -4 for a malformed URL, -2 for IO, -3 for
								// file not found.
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								listener.onComplete("login", -4, e.getMessage(), "");
							}
							
							@Override
							public void onIOException(IOException e) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								listener.onComplete("login", -2, e.getMessage(), "");
							}
							
							@Override
							public void onFileNotFoundException(FileNotFoundException e) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								listener.onComplete("login", -3, e.getMessage(), "");
							}
							
							@Override
							public void onComplete(int code, String msg, String data) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								// A code of 0 means success. It triggers the ad login, posts the
								// popup as message 1 and the context as message 7. Any other code
								// shows the server's msg as a toast and leaves the popup up so the
								// user can retry.
								if (code == 0) {
									TalsaRenADPurchase.adLogin(context);
									Message closeMsg=new Message();
									closeMsg.what=1;
									closeMsg.obj=popup_login;
									TalsaRenHandler.sendMessage(closeMsg);
									Message msg2=new Message();
									msg2.what=7;
									msg2.obj=context;
									TalsaRenHandler.sendMessage(msg2);
								}else {
									TalsaRenMyToast.showMessage(context, msg);
								}
								// Parsing runs for every code, not only 0. If data has no user_id
								// or sign, getString throws, the catch logs it, and the auth
								// fields and tables stay unchanged.
								try {
									JSONObject result = TalsaRenUtil.parseJson(data);
									String userid = result.getString("user_id");
									String sign = result.getString("sign");
									// These static fields are set only after both keys parse, so a
									// partial reply never replaces one without the other.
									LOGIN_AUTH_USERID = userid;
									LOGIN_AUTH_TOKEN = sign;
									LOGIN_AUTH_DATA = data;
									// The first table gets an insert when isHaveLemonColumn
									// returns true for this user id and an update when it returns
									// false. The else-if runs the same query a second time.
									if (TalsaRen.db.isHaveLemonColumn(userid)) {
										TalsaRen.db.insert_lemonaccount_pwd("lemon", account, account, password, userid);
									}else if(!TalsaRen.db.isHaveLemonColumn(userid)){
										TalsaRen.db.updateLemonData("lemon", account, account, password, userid);
									}
									//添加第二张表的数据进到数据库中
									if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice())==0) {
										TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", account, account, password, userid);
									}else {
										TalsaRen.db.updateLemonDataTwice("lemon", account, account, password, userid);
									}
								} catch (Exception e) {
									// The spinner was already stopped when the reply arrived, so
									// this second stop only runs on the parse-error path.
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
								}
								// The listener gets the server's code, msg and data unchanged,
								// whether or not parsing and storage succeeded.
								listener.onComplete("login", code, msg, data);
							}
						});
			        }
				}
			}
		});
	}
}
