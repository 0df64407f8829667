/*
 * Shows one web page full-screen inside a dialog and turns each way of closing it into a listener
 * callback. onCreate builds the spinner and a frame container, then setUpWebView creates the
 * WebView, hides it and starts the load. The nested client shows the spinner when a page starts,
 * and when the page finishes it hides the spinner and reveals the WebView. Script on the page
 * closes the dialog through the JavaScriptInterface methods, while the back key asks for
 * confirmation first. Each close path dismisses the dialog and then calls
 * TalsaRen.iLemonFloatViewListener with its own code.
 */
package com.renvonix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenLogoutListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;

/**
 * Full-screen dialog that loads one URL in a WebView and reports how it was closed to
 * TalsaRen.iLemonFloatViewListener through oncomplete codes 2, 3, 4, 0 and 1.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenFloatWebview extends Dialog {
	private static final String TAG = "TalsaRenFloatWebview";

	/**
	 * URL from the constructor, loaded once in setUpWebView; it must be non-null because
	 * setUpWebView also splits it for the log line.
	 */
	private String mUrl;

	/**
	 * Shared match-parent params applied to the WebView so it fills its container.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	
    private WebView mWebView;
    private ProgressDialog mSpinner;
    private FrameLayout mContent;
	/**
	 * The owning Activity; the back-press confirmation dialog is built on it rather than on the
	 * dialog's own context.
	 */
	private Activity activity;

	public TalsaRenFloatWebview(Activity context, String url) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mUrl = url;
		activity = context ;
	}

	/**
	 * Must run after onCreate has created mContent, since the WebView's container is added to it.
	 * The WebView starts INVISIBLE and becomes visible only in onPageFinished, so the spinner is
	 * what shows during the load.
	 */
	private void setUpWebView() {
        Context context = this.getContext();
        LinearLayout webViewContainer = new LinearLayout(context);
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the JavaScriptInterface methods through this object name, which
        // needs JavaScript enabled on the line above.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.loadUrl(mUrl);
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
        // Logs only the part before the first '?', so query parameters such as the token added by
        // getWebviewUrl stay out of the log.
        TalsaRenLogUtil.i(TAG, "TalsaRenFloatWebview：" + mUrl.split("\\?")[0]);
	}
	
	
    /**
     * Does not close at once: only the positive button dismisses and reports code 2, and the
     * negative button leaves the page open.
     */
    @Override
    public void onBackPressed() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()), new android.content.DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				TalsaRenFloatWebview.this.dismiss();
		    	TalsaRen.iLemonFloatViewListener.oncomplete(2, "cmd_backPressed");
		    }
	    });

		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()), new android.content.DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
	    });
	    builder.create().show();
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The spinner is created before setUpWebView starts loading, so it already exists when
        // onPageStarted shows it.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // A window feature has to be requested before content is added, so this comes before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());		
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + LayoutParams.FILL_PARENT);
        addContentView(mContent, new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));		
	}
	
	
	/**
	 * Returning false from shouldOverrideUrlLoading keeps every navigation inside this WebView.
	 */
	private class TYWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner shown in onPageStarted and reveals the WebView that
                // setUpWebView left hidden.
                mSpinner.dismiss();
                mContent.setBackgroundColor(Color.TRANSPARENT);
                mWebView.setVisibility(View.VISIBLE);
                
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mSpinner.show();
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                        SslError error) {
                // Any SSL error cancels the load instead of proceeding with it.
                handler.cancel();
        }
	}
	
	/**
	 * Methods called from page script; each one dismisses the dialog before it notifies the
	 * listener.
	 */
	final class JavaScriptInterface {

		@JavascriptInterface
		public void doClose() {
			dismiss();
			TalsaRen.iLemonFloatViewListener.oncomplete(3, "cmd_close");
		}
		
		@JavascriptInterface
		public void doFinish() {
			dismiss();
			TalsaRen.iLemonFloatViewListener.oncomplete(4, "cmd_finish");
		}

		@JavascriptInterface
		public void LM_Logout(){
			TalsaRenLogUtil.i(TAG, "logout执行");
			dismiss();
			// The check below reads TalsaRen's static token and user id right after this call
			// returns, so it reflects only what logout has changed by then.
			TalsaRen.logout(getContext(), new TalsaRenLogoutListener());
			// Logout is reported as success only when both the token and the user id are then
			// null; if either is set it reports failure.
			if(TalsaRen.LOGIN_AUTH_TOKEN == null && TalsaRen.LOGIN_AUTH_USERID == null){
				TalsaRen.iLemonFloatViewListener.oncomplete(0, "cmd_logout_success");
			}else{
				TalsaRen.iLemonFloatViewListener.oncomplete(1, "cmd_logout_fail");
			}
        }

	}
}
