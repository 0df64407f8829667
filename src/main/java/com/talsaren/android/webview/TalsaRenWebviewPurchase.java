/*
 * Loads the page from the "purchase_url" extra in a WebView and lets its JavaScript drive payment
 * through the "_script_2_java_" object. doFinish reports code 0 to TalsaRen.PURCHASE_LISTENER,
 * then logs an AppsFlyer purchase event from the JSON it gets. doClose and a confirmed back key
 * report code 1. doGoogle starts an in-app purchase with this activity, and onActivityResult
 * passes results to TalsaRen.mHelper. The WebView stays hidden until the first page finishes, and
 * a spinner shows on each page start.
 */
package com.talsaren.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalsaRenWebviewPurchase extends Activity {

	
	private WebView mWebView;
	
	/**
	 * Static, set in onCreate before setUpWebView reads it for loadUrl.
	 */
	static String value;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private FrameLayout mContent;
	private ProgressDialog mSpinner;
	private static final String TAG = "TalsaRenPurchaseObject"; 
	
	/**
	 * Dismisses only a dialog that exists and is showing; onDestroy calls it so the dialog window
	 * does not outlive the activity.
	 */
	private void dismissProgressDialog() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
		}
	}
	/**
	 * Suppresses the lint warning about enabling JavaScript below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		mWebView.loadUrl(value);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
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
	 *  doClose： 关闭
	 *  doFinish：结束
	 *  doGoogle：Google内购
	 */
	final class JavaScriptInterface {
		@JavascriptInterface
		public void doFinish(String mycard_str) {
			// 提供支付完成回调接口，用于客户端得到结果回调意向,支付成功
			// 参数是mycard的信息，JSON中包含oid、amount、currency
			finish();
			// Success is reported before the JSON is parsed, so the listener gets 0 even if
			// mycard_str is malformed.
			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
			TalsaRenLogUtil.i(TAG, "mycard_str：" + mycard_str);
			try {
				// Expects string fields oid, amount and currency, e.g.
				// {"oid":"A1","amount":"150","currency":"USD"}; a missing key throws, goes to
				// TalsaRenExceptionUtil, and no event is tracked.
				JSONObject jsonObject = new JSONObject(mycard_str);
				String oid = jsonObject.getString("oid");//订单号
				String mycard_amount = jsonObject.getString("amount");
				String mycard_account = jsonObject.getString("currency");
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币订单号："+oid);
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币类型："+mycard_account);
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币钱数："+mycard_amount);
				
				// Set on the shared AppsFlyer instance before trackEvent, so af_revenue is read in
				// this currency; the amount is passed as the raw string.
				AppsFlyerLib.getInstance().setCurrencyCode(mycard_account);
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", mycard_amount); 
				AppsFlyerLib.getInstance().trackEvent(TalsaRenWebviewPurchase.this, "af_purchase", eventValue);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
		}
		@JavascriptInterface
		public void doClose() {
			finish();
			// 关闭支付页面回调
			TalsaRen.PURCHASE_LISTENER.onComplete(1, "cmd_close");
		}
		@JavascriptInterface
		public void doGoogle(String itemname, String amount, String userinfo) {
			Log.e("info", "Google IAB begin");
			// 发起Google内购
			TalsaRen.googleInAppPurchasev3(TalsaRenWebviewPurchase.this, itemname, amount, userinfo);
			TalsaRenLogUtil.i(TAG, "item:" + itemname);  
			TalsaRenLogUtil.i(TAG, "sid:" + amount);
			TalsaRenLogUtil.i(TAG, "pay_ext:" + userinfo);
		}
	}
	
	
	
	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link inside this WebView.
			return false;
		}
		@Override
		public void onReceivedSslError(WebView view,
				android.webkit.SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load instead of proceeding.
			handler.cancel();
		};
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Created on the first page start and reused afterwards.
			if(mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPurchase.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The transparent background and VISIBLE below reveal the page hidden in setUpWebView.
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	// 返回键弹出关闭确认对话框
	@Override
	public void onBackPressed() {

		// OK finishes and reports code 1, the same code as doClose; Cancel keeps the page open.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getBaseContext()));
		alertDialog.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getBaseContext()),new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				TalsaRenWebviewPurchase.this.finish();
				TalsaRen.PURCHASE_LISTENER.onComplete(1, "onBackPressed");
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
		Intent intent = this.getIntent();
		value = intent.getStringExtra("purchase_url");
		// Unlike the person-center page, the full URL including its query is logged.
		TalsaRenLogUtil.i(TAG, "url:" + value);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mContent = new FrameLayout(this);
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+ ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass on the activity result to the helper for handling
		if (!TalsaRen.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			
			// Results the helper does not consume, such as other request codes, reach this branch.
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the dialog closes while its window is still attached.
		dismissProgressDialog();
		super.onDestroy();
	}

}
