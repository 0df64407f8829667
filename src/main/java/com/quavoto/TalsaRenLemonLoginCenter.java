/*
 * Picks the login screen to open by counting rows in two local account tables, a current one (c)
 * and an older one (c_before). If both are empty it opens the first-login flow, and if the current
 * table has any rows it opens the returning-user flow. If only the older table has rows, it
 * migrates each one: guest rows re-register with the server, password rows are copied into both
 * current tables, and Facebook or Sina rows get a notice dialog. The listener, cursors and popups
 * live in static fields. A handler created on the first call reopens the returning-user flow after
 * a guest registration succeeds.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenLemonLoginCenter {
	private static final String TAG = "TalsaRenLemonLoginCenter";
	public static Cursor c = null;   //只进行LEMONGAEME账号数据库第一次的查询
	public static Cursor c_before = null;  //只进行LEMONGAEME之前老账号数据库的查询
	/**
	 * Overwritten on every call, so the asynchronous guest callback reports to whichever listener
	 * was stored most recently.
	 */
	public static TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener;
	/**
	 * Assigned only in the ko-kr branch; in other languages it keeps its previous value, which is
	 * null until a ko-kr call happens.
	 */
	public static PopupWindow popup;
	public static View rootView;
	static PopupWindow popup_regist;
	static View rootViewRegist;
	static String before_type;
	static String before_account;
	static String before_pwd;
	
	static Handler guest_handler;
	
	public static void lemonLoginCenter(final Context context,final TalsaRen.ILemonLoginCenterListener _ilemonLoginCenterListener) {
		// The handler is built only once, so it keeps the context and listener from the first call
		// even when later calls pass different ones.
		if (guest_handler == null) {
			// The no-argument Handler constructor binds to the calling thread's Looper, so the
			// first call must come from a thread that has one, such as the main thread.
			guest_handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, _ilemonLoginCenterListener);
						break;

					default:
						break;
					}
				}
			};
		}
		ilemonLoginCenterListener = _ilemonLoginCenterListener;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//得到 视图   
		rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context,"com_funapps_skinlayout_regist"), null);
		
		if (TalsaRen.LANG.equals("ko-kr")) {
			rootView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_tw_skinlayout_root"), null);
			// Passing true for focusable lets the popup take key and soft-keyboard input.
			popup = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			
			popup.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
	        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
			
			popup.setFocusable(true);
			ImageView root1_logo =(ImageView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
			Button login_facebook_bt = (Button)rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
			Button login_google_bt = (Button)rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemongooglelogin"));
			root1_logo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
			TalsaRenSetImageLogo.setViewHeightAndWidth(context, root1_logo);
			
			login_facebook_bt.setOnClickListener(new View.OnClickListener() {   //FaceBook登陆按钮
				@Override
				public void onClick(View v) {
					TalsaRenLogUtil.i(TAG, "开始进入fb登陆");
					// Only the Facebook path starts a progress dialog here; the Google path has
					// none.
					TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, _ilemonLoginCenterListener);
				}
			});

			login_google_bt.setOnClickListener(new View.OnClickListener() {   //Google登陆按钮
				@Override
				public void onClick(View v) {
					TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context,_ilemonLoginCenterListener);
				}
			});
			
		}	
		try {
			c = TalsaRen.db.select_lemonaccount(); //只进行LEMONGAEME账号数据库第一次的查询
			c_before = TalsaRen.db.select_account_Cursor();
			TalsaRenLogUtil.i(TAG, "c.getCount():"+c.getCount());
			TalsaRenLogUtil.i(TAG, "c_before.getCount():"+c_before.getCount());
			
			// Decision by (c count, c_before count): (0,0) opens the first-login flow; (n>0, any)
			// opens the returning-user flow; (0, m>0) migrates the old rows. For example, (2,5)
			// takes the branch at 124.
			if(c.getCount()==0&&c_before.getCount()==0)
			{     
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, ilemonLoginCenterListener);
			}
			else if(c.getCount()!=0&&c_before.getCount()==0)
			{
				TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, ilemonLoginCenterListener);
				
			}
			else if(c.getCount()!=0&&c_before.getCount()!=0)
			{
				TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, ilemonLoginCenterListener);
			}
			else if(c_before.getCount()!=0&&c.getCount()==0)
			{
				try {
					// The inner while drains the cursor during the first outer pass, so each old
					// row is handled once and later passes find no next row.
					for(int i=0; i<c_before.getCount(); i++){  
						while(c_before.moveToNext()){

							int type = c_before.getColumnIndex("type");
							int account = c_before.getColumnIndex("account");
							int pwd = c_before.getColumnIndex("pwd");
							// These locals shadow the static fields of the same names, which stay
							// unchanged. A null type column would make equals throw, and the catch
							// at 270 would take that.
							String before_type = c_before.getString(type); 
							String before_account = c_before.getString(account);
							String before_pwd = c_before.getString(pwd);
							Log.d(TAG, before_type);
							Log.d(TAG, before_account);
							if(before_type.equals("guest")){  
								//进行游客注册过程
								String account_guest = null;
								Bundle bundle1 = new Bundle();
								// The device id is preferred and the MAC address is the fallback;
								// the same value becomes the guest account, mob_id and udid.
								if(TalsaRenUtil.getLocalDeviceId(context) != null){
									account_guest = TalsaRenUtil.getLocalDeviceId(context);
									bundle1.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
								}else{
									account_guest = TalsaRenUtil.getLocalMacAddress(context);
									bundle1.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
								}
								bundle1.putString("ip", TalsaRenUtil.getLocalIpAddress(context));

								if(TalsaRenUtil.getLocalDeviceId(context) != null){
									bundle1.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
								}else{
									bundle1.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
								}
								final String udid2 = TalsaRen.LMGooggleID;
								bundle1.putString("udid2", udid2);
								bundle1.putString("product_id", TalsaRen.GAME_ID);  
								bundle1.putString("union_id", TalsaRen.UNION_ID);
								bundle1.putString("child_union_id", TalsaRen.UNION_SUB_ID);
								bundle1.putString("game_code", TalsaRen.GAMECODE);
								bundle1.putString("clientVersion", "Android2.0.2");
								// The request signature is the MD5 of guest account, game code and
								// key joined in that order.
								String sign = account_guest+TalsaRen.GAMECODE+TalsaRen.KEY;
								bundle1.putString("sign", TalsaRenUtil.md5(sign));

								// The request is asynchronous, so its callback runs after the
								// finally block has already closed both cursors; the callback does
								// not read them.
								TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle1, "POST", new TalsaRen.IRequestListener() {
									// A failed guest registration is shown and handed to the listener.
									private void onFailure(int code, String msg) {
										TalsaRenMyToast.showMessage(context, msg);
										ilemonLoginCenterListener.onComplete("guest", code, msg, "");
									}

									@Override
									public void onMalformedURLException(
											MalformedURLException e) {
										onFailure(-4, e.getMessage());
									}

									@Override
									public void onIOException(IOException e) {
										onFailure(-2, e.getMessage());
									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException e) {
										onFailure(-3, e.getMessage());
									}

									@Override
									public void onComplete(int ret, String msg,
											String data) {
										try {
											// A ret of 0 means success; any other value goes to
											// onFailure with the server's code and message.
											if(ret == 0){

												TalsaRenADPurchase.adLogin(context);
												
												JSONObject temp = TalsaRenUtil.parseJson(data);
												String user_id = temp.getString("user_id");
												String sign = temp.getString("sign");
												// The user id and the returned sign are kept as the
												// global login identity for later requests.
												TalsaRen.LOGIN_AUTH_USERID = user_id;
												TalsaRen.LOGIN_AUTH_TOKEN = sign;
												// If need_bind is 0, the server's user_name is
												// stored under type "lemon". Otherwise a localized
												// name is stored under type "guest", for example
												// "Guest12345" for user_id 12345 outside Chinese
												// locales. A non-numeric need_bind throws and is
												// reported as -1.
												if((Integer.parseInt(temp.getString("need_bind")))==0){
													String username = temp.getString("user_name");
													// Each account is written to both current tables,
													// the same pair the returning-user flow and logout
													// work with.
													TalsaRen.db.insert_lemonaccount_pwd("lemon", username, "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
													TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", username, "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
												}else{
													//预设帐号角色名字
													StringBuilder guest = new StringBuilder();
													if(TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg")){
														//简体用法
														guest.append("游客").append(user_id);
													}else if(TalsaRen.LANG.equals("zh-tw") ||TalsaRen.LANG.equals("zh-tw2")){
														//繁体用法
														guest.append("遊客").append(user_id);
													}else{
														guest.append("Guest").append(user_id);
													}
													//插入游客一次
													TalsaRen.db.insert_lemonaccount_pwd("guest", guest.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
													//插入游客两次
													TalsaRen.db.insert_lemonaccount_pwdTwice("guest", guest.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
												}

												Message message = new Message();
												message.what = 1;
												// Success is handed to guest_handler as message 1
												// instead of opening the returning-user flow
												// directly in this callback.
												guest_handler.sendMessage(message);
											}else{
												onFailure(ret, msg);
											}
										} catch (Exception e) {
											TalsaRenExceptionUtil.handle(e);
											onFailure(-1, e.getMessage());
										}
									}
								});
								
							}	
							else if(before_type.equals("login")||before_type.equals("regist")){  //登陆注册
								//初始化两次lemon的账号
								TalsaRen.db.insert_lemonaccount_pwd("lemon", before_account, before_account, before_pwd, " ");
								TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", before_account, before_account, before_pwd, " ");
								// The returning-user flow is opened once for each migrated login
								// or regist row.
								TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, ilemonLoginCenterListener);
								

							}
							else if(before_type.equals("facebook"))
							{
								// Facebook and Sina rows show a notice instead of migrating;
								// accountShowAlert returns null for a finishing Activity.
								AlertDialog AlertDialog_info = accountShowAlert(context,before_type,ilemonLoginCenterListener);
								// A null result means the context is a finishing Activity, so no
								// dialog is shown.
								if(AlertDialog_info != null){
									AlertDialog_info.show();
								}

							}
							else if(before_type.equals("sina"))
							{
								AlertDialog AlertDialog_info = accountShowAlert(context,before_type,ilemonLoginCenterListener);
								if(AlertDialog_info != null){
									AlertDialog_info.show();
								}

							}
						}
					}

				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
				}
			}
			
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}finally {
			// Both cursors are closed and cleared here.
			if (c != null) {
				c.close();
				c = null;
			}
			if (c_before != null) {
				c_before.close();
				c_before = null;
			}
		}
		
	}
	
	
	/**
	 * Returns null for a finishing Activity. Otherwise it builds a non-cancelable notice whose OK
	 * button starts Facebook login only for "facebook" rows and whose cancel button opens the
	 * first-login flow.
	 */
	static AlertDialog accountShowAlert(final Context context,final String before_type,final TalsaRen.ILemonLoginCenterListener listener) {
		AlertDialog builder = null;
		if((context instanceof Activity) && ((Activity) context).isFinishing()){
				
				}
			 else {
					 // The dialog theme is looked up by name at run time in the app's own package.
					 AlertDialog.Builder builder_alert = new AlertDialog.Builder(new ContextThemeWrapper(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName())));
						builder_alert.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountNotice(context));
						// Any type other than facebook or sina gets a title but no message.
						if(before_type.equals("facebook")){
							builder_alert.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context));
						}else if(before_type.equals("sina")){
							builder_alert.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context));
						}
						// With back-press cancel disabled, the user has to choose one of the two
						// buttons.
						builder_alert.setCancelable(false);
						builder_alert.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountOK(context), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
								// For "sina" the OK button only dismisses the dialog and starts no
								// other flow.
								if(before_type.equals("facebook")){
									TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, listener);
								}
								
							}
						});
						builder_alert.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountCancel(context), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//取消之后，进入LEMONGAME第一次登陆框
								TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, listener);
								
								
							}
						});
						
						
						builder =  builder_alert.create();
						
			 }
		return  builder;
}
	
	
	

}
