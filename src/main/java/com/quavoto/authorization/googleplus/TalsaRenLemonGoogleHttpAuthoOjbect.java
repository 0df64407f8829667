package com.quavoto.authorization.googleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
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

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;

@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonGoogleHttpAuthoOjbect extends Dialog {
	private static final String TAG = "TalsaRenGoogleHttpAuthorizationObject";
	private Activity mContext;
	private String   url;
	private ProgressDialog mSpinner;

	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * Static and reassigned in every onCreate, so it refers to the most recently created dialog. A
	 * message with what equal to 1 dismisses that dialog, and any other value is ignored.
	 */
	public static Handler handler;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Receives every result this dialog reports. It must be non-null, since it is called without a
	 * check.
	 */
	TalsaRen.ILemonLoginCenterListener googlePlusLoginListener=null;
	
	public TalsaRenLemonGoogleHttpAuthoOjbect(Activity activity, String requestForCode,TalsaRen.ILemonLoginCenterListener listener) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = activity;
		url  = requestForCode;
		googlePlusLoginListener = listener;
	}

	/**
	 * Adds the WebView into mContent, so mContent must already exist when this runs.
	 */
	private void setUpWebView() {
		Context context = getContext();

		LinearLayout webViewContainer = new LinearLayout(context);
		mWebView = new WebView(context);

		mWebView.loadUrl(url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setLayoutParams(FILL);
		// Stays hidden until onPageFinished makes it visible, so a page is not shown while it is
		// still loading.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();

		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing. Only the positive button dismisses, stops
		// the progress dialog and reports result 1 with message cmd_OnBackPressed; the negative
		// button leaves the dialog open.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismiss();
				googlePlusLoginListener.onComplete("google", 1, "cmd_OnBackPressed", "");
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			}
		});
		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create();
		builder.show();
	}


	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created before setUpWebView because that method adds the WebView into it.
		mContent = new FrameLayout(getContext());
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " +ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dismiss();
					break;
				}
			}

		};

	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
			// Returning false lets the WebView load every navigation itself, so the localhost
			// redirect still reaches onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView mWebView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(mWebView, errorCode, description, failingUrl);
			// Any load error closes the dialog, stops the spinner and reports -1 under the name
			// googleplus, while the other results use google.
			dismiss();
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			googlePlusLoginListener.onComplete("googleplus", -1, "Network error.", "");

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
			super.onPageFinished(view, url);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
			// Every page start shows the progress dialog; onPageFinished, load errors and a
			// redirect without a code stop it.
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(getContext());
			// the OAuth redirect carries the authorization code
		    if (url.startsWith("http://localhost")) {
		    	// Loading is stopped so the localhost address is never fetched; only the query of
		    	// the redirect URL is used.
		    	view.cancelLongPress();
		    	view.stopLoading();
		    	Uri uri  = Uri.parse(url);
		    	
		    	String code =uri.getQueryParameter("code");
		    	
		    	// Without a code parameter (the user declined) the dialog closes and the listener is told.
		    	if (code != null) {
		    		Log.i(TAG, "code:" + code);
					TalsaRenLemonGoogleHttpRequest.requestForAccessToken(mContext,code,googlePlusLoginListener);
				}else {
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					dismiss();
					// The message is the redirect's error query parameter, which is null if the
					// redirect has none.
					googlePlusLoginListener.onComplete("google", -2, uri.getQueryParameter("error"), "");
				}
		    }
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, and this method neither closes the dialog nor tells
			// the listener.
			handler.cancel();

		}
	}
}
