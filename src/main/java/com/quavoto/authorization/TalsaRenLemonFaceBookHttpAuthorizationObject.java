/*
 * Runs a login that goes through a full-screen dialog holding a WebView and ends in registration
 * with the game's own server. The WebView opens the provider's authorization page. When the
 * browser is about to open the callback URL, the "code" query value is traded for an access token.
 * That token is used to fetch the user's id and name, and FaceBook_autoRegist then posts them to
 * the registration API. A success stores the result in static TalsaRen fields and in local account
 * tables. Every path reports to a listener as onComplete("facebook", code, msg, data), while one
 * shared progress dialog singleton is started and stopped along the way.
 */
package com.quavoto.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Needed because setUpWebView turns JavaScript on for the authorization page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonFaceBookHttpAuthorizationObject extends Dialog {
	private static final String TAG = "LemonGamefbHttpObject";

	/**
	 * Receives the result of the WebView flow; it is also handed on to FaceBook_autoRegist, so the
	 * caller gets a single result path.
	 */
	TalsaRen.ILemonLoginCenterListener IfacebookLoginListener;
	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * The Activity that hosts the progress dialog, and the Context passed to registration once the
	 * dialog is dismissed.
	 */
	Activity payContent;
	/**
	 * Uses a full-screen, no-title theme so the authorization page fills the display.
	 */
	public TalsaRenLemonFaceBookHttpAuthorizationObject(Activity _payContent,TalsaRen.ILemonLoginCenterListener ifacebookLoginListener) {
		super(_payContent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		payContent = _payContent;
		IfacebookLoginListener = ifacebookLoginListener;
	}

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Set from the profile response just before FaceBook_autoRegist runs, which writes it into
	 * both account tables; a call made any other way stores whatever name was set last, or null.
	 */
	static String nick_name;
	/**
	 * Builds the form Bundle and POSTs it to API_FREGIST_URL. Results map to codes: -4 malformed
	 * URL, -2 I/O, -3 file not found, -1 when the reply or the database step fails, and otherwise
	 * the server's own code, msg and data.
	 */
	public static void FaceBook_autoRegist(final Context baseContext,final String openId,  final String access_token,final TalsaRen.ILemonLoginCenterListener iLoginListener) {
		Bundle result = new Bundle();
		result.putString("mob_id", openId);
		result.putString("access_token", access_token);
		result.putString("ip", TalsaRenUtil.getLocalIpAddress(baseContext));
		result.putString("expand_mark", "facebook");

		// Uses the device id when it is non-null and falls back to the MAC address;
		// getLocalDeviceId is called twice, once for the test and once for the value.
		if (TalsaRenUtil.getLocalDeviceId(baseContext) != null)
			result.putString("udid", TalsaRenUtil.getLocalDeviceId(baseContext));
		else
			result.putString("udid", TalsaRenUtil.getLocalMacAddress(baseContext));

		result.putString("udid2", TalsaRen.LMGooggleID);
		result.putString("product_id", TalsaRen.GAME_ID);
		result.putString("union_id", TalsaRen.UNION_ID);
		result.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		result.putString("game_code", TalsaRen.GAMECODE);
		result.putString("v", "Android2.0.2");
		// The signature is the MD5 of openId, GAMECODE and KEY joined with no separators, so the
		// server must concatenate them in the same order.
		result.putString("sign", TalsaRenUtil.md5((openId + TalsaRen.GAMECODE + TalsaRen.KEY)));

		// Stopped in every callback branch below before the listener is told.
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(baseContext);
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, result, "POST",// POST
				new TalsaRen.IRequestListener() {
					@Override
					public void onMalformedURLException(MalformedURLException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						iLoginListener.onComplete("facebook",-4,e.getMessage(), "");
					}
					@Override
					public void onIOException(IOException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						iLoginListener.onComplete("facebook",-2, e.getMessage(), "");
					}
					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						iLoginListener.onComplete("facebook",-3,	e.getMessage(), "");
					}
					@Override
					public void onComplete(int code, String msg, String data) {
						TalsaRenLogUtil.i(TAG, "code:" + code);
						TalsaRenLogUtil.i(TAG, "msg:" + msg);
						TalsaRenLogUtil.i(TAG, "data:" + data);
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						
						// Post-login work runs only for code 0; any other code reaches the
						// listener unchanged.
						if (code == 0) {
							//广告绑定记录
							TalsaRenADPurchase.adLogin(baseContext);
							Message mess=new Message();
							mess.what=7;
							mess.obj=baseContext;
							TalsaRen.TalsaRenHandler.sendMessage(mess);
							
							TalsaRenLogUtil.i(TAG, "消失参数"+TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()));
							TalsaRenLogUtil.i(TAG, "消失参数"+TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount_Cursor()));
							TalsaRenLogUtil.i(TAG, "消失参数"+TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice_Cursor()));
							
							
							// When either login window is open, closes one of them: an empty
							// account table sends what=1 with the popup, and any rows send what=2
							// with the second-login dialog. The else-if recomputes the count and
							// matches every remaining case.
							if(TalsaRenLemonLoginCenter.popup!=null || TalsaRenLemonLoginCenterTwice.dialog!=null)
							{
								//0代表没有表,代表数据库并没有缓存数据
								if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) == 0)
								{
									TalsaRenLogUtil.i(TAG, "让popup消失");
									Message iwhat=new Message();
									iwhat.what=1;
									iwhat.obj=TalsaRenLemonLoginCenter.popup;
									TalsaRen.TalsaRenHandler.sendMessage(iwhat);
									
								}else if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) != 0)
								{
									TalsaRenLogUtil.i(TAG, "让dialog消失");
									Message pwhat=new Message();
									pwhat.what=2;
									pwhat.obj=TalsaRenLemonLoginCenterTwice.dialog;
									TalsaRen.TalsaRenHandler.sendMessage(pwhat);
								}
							
								
							}

							// getString throws when "user_id" or "sign" is missing, and the catch
							// below turns that into code -1.
							try {
								JSONObject jb2 = new JSONObject(
										data);			
										String user_id = jb2.getString("user_id");
										String sign = jb2.getString("sign");

										TalsaRen.LOGIN_AUTH_USERID = user_id;

										
										TalsaRen.LOGIN_AUTH_TOKEN = sign;
										TalsaRen.LOGIN_AUTH_DATA = data;
										
										// Inserts a row when isHaveLemonColumn(user_id) returns
										// true and updates when it returns false.
										if(TalsaRen.db.isHaveLemonColumn(user_id))
										{
											TalsaRenLogUtil.i(TAG, user_id);
											TalsaRenLogUtil.i(TAG, "进行插入");
										TalsaRen.db.insert_lemonaccount_pwd("facebook", TalsaRenLemonFaceBookHttpAuthorizationObject.nick_name,
											openId, access_token,user_id);
											
										}else if(!TalsaRen.db.isHaveLemonColumn(user_id))
										{
											TalsaRenLogUtil.i(TAG, "进行修改");
										TalsaRen.db.updateLemonData("facebook", TalsaRenLemonFaceBookHttpAuthorizationObject.nick_name,
                                        openId, access_token,user_id);

										}
										
										// The second table gets an insert only while it has no
										// rows; after that every login overwrites through the
										// update call.
										if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0)
										{
											 TalsaRen.db.insert_lemonaccount_pwdTwice("facebook", TalsaRenLemonFaceBookHttpAuthorizationObject.nick_name,
											         openId, access_token,user_id);
											
										}else
										{
											TalsaRen.db.updateLemonDataTwice("facebook", TalsaRenLemonFaceBookHttpAuthorizationObject.nick_name,
	                                                 openId, access_token,user_id);	      
										}

								
							} catch (Exception e) {
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								TalsaRenExceptionUtil.handle(e);
								code = -1;
								msg = e.getMessage();
							}
						}
						// Reached once per server reply, for success and failure alike.
						iLoginListener.onComplete("facebook", code, msg, data);
					}
				});
	}
	
	/**
	 * Asks for confirmation instead of closing right away. Choosing OK dismisses the dialog and
	 * reports code 1 with "cmd_OnBackPressed" through TalsaRenLemonLoginCenter's static listener,
	 * not through IfacebookLoginListener. Choosing Cancel leaves the dialog open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
				TalsaRenLemonLoginCenter.ilemonLoginCenterListener.onComplete("facebook",1,"cmd_OnBackPressed","");

			}
				});       

		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
				});      
		builder.create().show();

	}

	/**
	 * The progress dialog started here stays up until onPageFinished or onReceivedError stops it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(payContent);
			
			// Must come before addContentView, since Android rejects window features once content
			// has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mContent = new FrameLayout(getContext());

			setUpWebView();
			TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "
					+ ViewGroup.LayoutParams.FILL_PARENT);
			addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

	}

	/**
	 * The WebView stays invisible until onPageFinished, so no blank page shows while the
	 * authorization page loads. Its URL is fb_Token followed by client_id, redirect_uri and
	 * scope=email, encoded by TalsaRenUtil.encodeUrl.
	 */
	private void setUpWebView() {
		Context context = getContext();
		LinearLayout webViewContainer = new LinearLayout(context);

		mWebView = new WebView(context);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		Bundle params = new Bundle();
		params.putString("client_id", TalsaRenAdstrack.AppId_fb);
		params.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
		params.putString("scope", "email");
		String url = TalsaRenHttpConstant.fb_Token + TalsaRenUtil.encodeUrl(params);
		mWebView.loadUrl(url);
		mWebView.requestFocus();

		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	/**
	 * Drives the flow through page events, with onPageStarted handling the callback redirect.
	 */
	class TYWebViewClient extends WebViewClient {

		private TYWebViewClient() {
		}

		/**
		 * Returning false lets the WebView load every URL itself, so the redirect to the callback
		 * URL reaches onPageStarted.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		/**
		 * Any load error ends the flow: it dismisses the dialog and reports -1 with "Network
		 * error.".
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
			IfacebookLoginListener.onComplete("facebook",-1,"Network error.","");

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			TalsaRenLogUtil.i(TAG, "11111");
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		/**
		 * Restarts the progress dialog on each navigation. A URL that begins with callbackurl_fb
		 * is caught by prefix match, and loading stops so the callback page is never shown.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", url + "开始加载界面。。。。。");
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(payContent);
			if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {
				view.cancelLongPress();
				view.stopLoading();
				Uri uri = Uri.parse(url);
				// 回调地址中的授权码
				String access_token = uri.getQueryParameter("code");
				// Logs a "<code>" placeholder or null instead of the value.
				Log.e(TAG,TalsaRenHttpConstant.fb_ACCESS_TOKEN + (access_token != null ? "<code>" : null));
				if (access_token != null) {
					TalsaRenProgressDialogUtil.getInstance().startProgressDialog(payContent);
					Bundle params = new Bundle();
					params.putString("client_id", TalsaRenAdstrack.AppId_fb);
					params.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
					params.putString("client_secret", TalsaRenAdstrack.APPSecret_fb);
					// The code is appended raw after the encoded params as "&code=" plus its
					// value, so it is not passed through encodeUrl.
					String url_token = TalsaRenHttpConstant.fb_ACCESS_TOKEN + TalsaRenUtil.encodeUrl(params) + "&code=" + access_token;
					TalsaRen.asyncRequestWithoutTicket(url_token, null, "GET", new TalsaRen.IRequestWithoutTicketListener() {

						@Override
						public void onMalformedURLException(MalformedURLException e) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
							IfacebookLoginListener.onComplete("facebook",-2,e.getMessage(), "");
						}
						@Override
						public void onIOException(IOException e) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
							IfacebookLoginListener.onComplete("facebook",-2,e.getMessage(), "");
						}
						@Override
						public void onFileNotFoundException(FileNotFoundException e) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
							IfacebookLoginListener.onComplete("facebook",-2,e.getMessage(), "");
						}
						@Override
						public void onComplete(String response) {
							TalsaRenLogUtil.i(TAG, "resp received");
							
							// 响应格式: access_token=...&expires=...
							String []pairs=response.split("&");
							TalsaRenLogUtil.i(TAG, "token part length:" + pairs[0].length());
							TalsaRenLogUtil.i(TAG, pairs[1]);
							String []tokenPair=pairs[0].split("=");
							TalsaRenLogUtil.i(TAG, tokenPair[0]);
							TalsaRenLogUtil.i(TAG, "token length:" + tokenPair[1].length());
							Bundle params = new Bundle();
							params.putString("access_token", tokenPair[1]);
							// Uses the token as a query parameter to fetch the user's profile from
							// fb_user.
							TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_user, params, "GET", new TalsaRen.IRequestWithoutTicketListener() {
								
								@Override
								public void onMalformedURLException(MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
									IfacebookLoginListener.onComplete("facebook",-2,e.getMessage(), "");
								}
								
								@Override
								public void onIOException(IOException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
									IfacebookLoginListener.onComplete("facebook",-2,e.getMessage(), "");
								}
								
								@Override
								public void onFileNotFoundException(FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
									IfacebookLoginListener.onComplete("facebook",-2,e.getMessage(), "");
								}
								
								// Needs "id" and "name" in the profile. The name goes into the
								// static field before registration reads it, and the WebView
								// dialog is dismissed before the registration progress dialog
								// starts.
								@Override
								public void onComplete(String response) {
									TalsaRenLogUtil.i(TAG, response);
									try {
										JSONObject json = new JSONObject(response.toString());
										String resp_openid = json.getString("id");
										nick_name  = json.getString("name");
										dismiss();
										FaceBook_autoRegist(payContent, resp_openid, tokenPair[1],IfacebookLoginListener);
									} catch (Exception e) {
										TalsaRenExceptionUtil.handle(e);
									}

								
								}
							});
						}

					});
				} else {
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
					IfacebookLoginListener.onComplete("facebook",-2,uri.getQueryParameter("error"), "");
				}
			}
		}

		/**
		 * Cancelling makes the WebView drop any page with a certificate error instead of loading
		 * it.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			handler.cancel();
		}
	}



}
