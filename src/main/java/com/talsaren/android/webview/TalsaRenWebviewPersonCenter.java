/*
 * Shows the page from the "personcenter_url" extra in a WebView and lets its JavaScript call Java
 * through the "_script_2_java_" object. Closing paths finish the activity and report a code to
 * TalsaRen.web_Person_CenterListener: 0 or 1 for logout, 2 for confirmed back key, 3 for close, 4
 * for finish. An upload request saves the JS callback name and file name in static fields and
 * opens the gallery; onActivityResult decodes the picked image, uploads it, stores the returned
 * link in imageLink and sends message 12 to TalsaRen.TalsaRenHandler. The static fields, including
 * context and mWebView, are shared across instances and overwritten by each onCreate.
 */
package com.talsaren.android.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenLogoutListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class TalsaRenWebviewPersonCenter extends Activity {

	 // JS按钮点击后，html传给java的js方法名；
	public static String funcJs;
	// JS按钮点击后，图片上传到服务器后的返回链接；
	public static String imageLink;
	// JS按钮点击后，javahe html交互后，html传给java的图片文件名；
	public static String Image_name;	
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Public and static, so other classes reach the current page through it; each new instance
	 * replaces it.
	 */
	public static WebView mWebView;	
	/**
	 * Set in onCreate before setUpWebView reads it for loadUrl.
	 */
	static String value;
	private FrameLayout mContent;
	private ProgressDialog mSpinner;
	private static final String TAG = "TalsaRenPersonCenterObject"; 
	/**
	 * Set in onCreate; the JS callbacks and the upload callback use it for toasts and for opening
	 * the gallery.
	 */
	static Context context;
	/**
	 * Must run after mContent is created, because the container is added to it. The WebView starts
	 * INVISIBLE and onPageFinished shows it.
	 */
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		mWebView.loadUrl(value);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface are callable from the page under this name.
		mWebView.addJavascriptInterface(new JavaScriptInterface(),"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer); 
	}
	/**
	 *  HTML页面点击监听
	 *
	 *  doClose： 关闭
	 *  doFinish：结束
	 *  LM_Logout:注销
	 *  doUploadImage:上传图片
	 */
	final class JavaScriptInterface {
		/**
		 * The annotation applies to doUploadImage even with the comment placed between them.
		 */
		@JavascriptInterface
		
		/**
		 *	提供用户上传图片
		 */
		public void doUploadImage(String image_link, String file_name) {
			TalsaRenLogUtil.i(TAG, "开始上传图片");
			// The picked image arrives later in onActivityResult, by which time funcJs and
			// Image_name below have been set.
			TalsaRenWebPersonCenterUploadPic.talsaRenCheckSDcard(context);// 打开手机相册,用户选择图片
			TalsaRenWebviewPersonCenter.funcJs = image_link;
			TalsaRenWebviewPersonCenter.Image_name = file_name;
		}
		/**
		 *  关闭个人中心页面
		 */
		@JavascriptInterface
		public void doClose() {
			TalsaRenWebviewPersonCenter.this.finish();
			// finish() is called first, so the listener runs while the activity is already
			// finishing.
			TalsaRen.web_Person_CenterListener.oncomplete(3,"cmd_close");
		}
		@JavascriptInterface
		public void doFinish() {
			TalsaRenWebviewPersonCenter.this.finish();
			TalsaRen.web_Person_CenterListener.oncomplete(4,"cmd_finish");
		
		}
		@JavascriptInterface
		public void LM_Logout() {
			TalsaRenLogUtil.i(TAG, "logout执行");
			TalsaRenWebviewPersonCenter.this.finish();
			// Success is decided by checking both fields right after logout returns.
			TalsaRen.logout(TalsaRenWebviewPersonCenter.this, new TalsaRenLogoutListener());
			// 本地登录数据LOGIN_AUTH_TOKEN和LOGIN_AUTH_USERID都为空时视为注销成功
			if (TalsaRen.LOGIN_AUTH_TOKEN == null && TalsaRen.LOGIN_AUTH_USERID == null) {
				TalsaRen.web_Person_CenterListener.oncomplete(0, "cmd_logout_success");
			} else {
				TalsaRen.web_Person_CenterListener.oncomplete(1, "cmd_logout_fail");
			}
		}
		
	}
	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every link itself rather than handing it to
			// another app.
			return false;
		}
		@Override
		public void onReceivedSslError(WebView view,
				android.webkit.SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so a page with a certificate problem stays blank.
			handler.cancel();
		};
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is created on the first page start and reused for later ones.
			if(mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPersonCenter.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			// 加载完成后，用透明底色做背景
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	// 返回键弹出关闭确认对话框
	@Override
	public void onBackPressed() {
		// Back does not finish directly: OK finishes and reports code 2, Cancel does nothing and
		// the page stays open.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getBaseContext()));
		alertDialog.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getBaseContext()),new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				TalsaRenWebviewPersonCenter.this.finish();
				TalsaRen.web_Person_CenterListener.oncomplete(2, "onBackPressed");
			}
		});
		alertDialog.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getBaseContext()),new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.create().show();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setUpWebView so the JS callbacks already have a context.
		context = this;
		Intent intent = this.getIntent();
		value = intent.getStringExtra("personcenter_url");
		// Logs only the part before the first '?', keeping query parameters out of the log; a
		// missing extra makes value null and this line throws.
		TalsaRenLogUtil.i(TAG, "url:" + value.split("\\?")[0]);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mContent = new FrameLayout(this);
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+ ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){ 
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only a successful gallery pick with data is handled; a cancel triggers no upload and no
		// message.
		if (requestCode == TalsaRenWebPersonCenterUploadPic.REQUEST_CODE && resultCode == Activity.RESULT_OK && null != intent) { 
			Uri originalUri = intent.getData();   // 获得图片的uri 
			Bitmap bm;   // 显得到bitmap图片
			try { 
				InputStream in = getContentResolver().openInputStream(originalUri);
				// bm is null if the data can't be decoded; uploadBitmap then returns null without
				// sending anything.
				bm = BitmapFactory.decodeStream(in);
				in.close();
				// 此处调用上传接口
				TalsaRenUploadBitmapFile.asyncRequestUpload(context, TalsaRen.PURCHASE_LOG_FILE, bm, "wf", new TalsaRen.IRequestUploadFbListener() {
					// 上传接口的回调方法
					public void onComplete(String value) {
						// Runs on the upload thread, not the UI thread.
						int code;//code:接口返回码
						TalsaRenLogUtil.i(TAG, value);
						String message;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(value);
							String codec = jsonObject.getString("code");
							message = jsonObject.getString("message");
							Log.i(TAG,"uploadimageFile code="+codec+",message="+message);
							// A non-numeric code throws and goes to the catch below.
							code = Integer.parseInt(codec);
							// Only code 0 reads the link. For
							// {"code":"0","message":"ok","data":{"file_link":"x"}},
							// getString("data") returns the inner object as JSON text, which is
							// parsed again and gives imageLink = "x".
							if (code == 0) {
								String data = jsonObject.getString("data");
								JSONObject jsonObject1 = new JSONObject(data);
								String file_link = jsonObject1.getString("file_link");
								TalsaRenWebviewPersonCenter.imageLink = file_link;						
								Log.i(TAG,"uploadimageFile imageLink="+imageLink);
								TalsaRenLogUtil.i(TAG, "js方法：" + TalsaRenWebviewPersonCenter.funcJs);
								TalsaRenLogUtil.i(TAG, "js 图片名字：" + TalsaRenWebviewPersonCenter.Image_name);
							}
							// Message 12 is sent for any parsed code, so the handler also runs
							// when the upload failed, with imageLink still holding its earlier
							// value.
							Message messageF =new Message();
							// 通知LemonGameHandler处理上传结果
							messageF.what = 12;
							TalsaRen.TalsaRenHandler.sendMessage(messageF);
						} catch (Exception e) {
							// Parse failures, including a null or non-JSON response, show the
							// no-SD-card message.
							TalsaRenMyToast.showMessage(context,
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(context));
							e.printStackTrace();
						}
					}
				});
			} catch (IOException e) { 
				TalsaRenMyToast.showMessage(context,
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(context));
				e.printStackTrace(); 
			}
		}
	} 
}
