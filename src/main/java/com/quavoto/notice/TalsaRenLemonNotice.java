/*
 * Fetches a notice from the server and shows its HTML content in a non-cancelable dialog with a
 * WebView. talsaRenNotice first builds or reuses the dialog and binds its views, then sizes the
 * window, then sends an asynchronous GET with device and game parameters. When the reply has code
 * 0 it hides the close button if can_close is 0. It then posts message 2 to the handler, which
 * shows the dialog, and loads the content into the WebView on the UI thread. The dialog and views
 * are static fields shared by all calls, so each call rebinds them and the latest call wins.
 */
package com.quavoto.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenLemonNotice {
	private static final String TAG = "TalsaRenLemonNotice";
	/**
	 * Static state: the dialog and its views are rebound on every talsaRenNotice call and read
	 * later by the network callback, handler and click listener.
	 */
	static Dialog dialogNotice;
	static String s;
	static TextView lemonnoticetitle;
	static WebView lemonnoticewebview;
	static Button lemonnoticeclose;
	static LinearLayout lemonnoticerela;

	@SuppressLint("SetJavaScriptEnabled")
	public static void talsaRenNotice(final Context context) {
		lemonInitNoticeView(context);
		lemonSetNoticeViewWidthHeight(context);

		// Query parameters sent with the notice request; the SDK version is a fixed string.
		Bundle bundleNotice = new Bundle();
		bundleNotice.putString("udid2", TalsaRen.LMGooggleID);
		bundleNotice.putString("sdk_version", "Android2.0.2");
		bundleNotice.putString("client_version", TalsaRen.ClientVersion);
		bundleNotice.putString("product_id", TalsaRen.GAME_ID);
		bundleNotice.putString("platform", "android");
		// The three failure callbacks are empty, so a URL, IO or file-not-found error shows no
		// dialog and leaves no log here.
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.REQUEST_NOTICE_MSG, bundleNotice, "GET",
				new TalsaRen.IRequestWithoutTicketListener() {

					@Override
					public void onMalformedURLException(MalformedURLException e) {

					}

					@Override
					public void onIOException(IOException e) {

					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {

					}

					@Override
					public void onComplete(String response) {
						
						TalsaRenLogUtil.i(TAG,response);
						try {

							// The reply must be JSON with code, message and data, where data is
							// itself a JSON string and is parsed a second time below.
							JSONObject joLemoNotice = new JSONObject(response);
							int codeNotice = joLemoNotice.getInt("code");
							String messageNotice = joLemoNotice.getString("message");
							String dataNotice = joLemoNotice.getString("data");

							// Any non-zero code ends here silently, and the dialog is never shown.
							if (codeNotice == 0) {
								JSONObject joLemoData = new JSONObject(dataNotice);
								final String title = joLemoData.getString("title");
								final String content = joLemoData.getString("content");
								// can_close arrives as a string; a non-numeric value throws
								// NumberFormatException, which lands in the
								// IllegalArgumentException catch.
								int Icon_close = Integer.parseInt(joLemoData.getString("can_close"));
								
								if (Icon_close == 0) {
									// The dialog is not cancelable, so with the close button gone
									// no control in this file dismisses it.
									lemonnoticeclose.setVisibility(View.GONE);
								}
								TalsaRenLogUtil.i(TAG, "title："+title);
								TalsaRenLogUtil.i(TAG, "content："+content);
								// Message 2 makes the handler show the dialog; it is queued to the
								// handler's thread before the content load below is posted.
								Message mNotice = new Message();
								mNotice.what = 2;
								handler.sendMessage(mNotice);
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										lemonnoticetitle.setVisibility(View.GONE);
										lemonnoticewebview.loadData(content, "text/html; charset=utf-8",
												"UTF-8");

									}
								});

							}

						} catch (IllegalStateException e) {

							TalsaRenExceptionUtil.handle(e);
						} catch (IllegalArgumentException e) {

							TalsaRenExceptionUtil.handle(e);
						} catch (Exception e) {

							TalsaRenExceptionUtil.handle(e);
						}

					}

				});

	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that initializes this
	 * class, so that thread needs a looper. Message 1 expects HTML as a String in obj, and message
	 * 2 shows the dialog.
	 */
	static Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				lemonnoticewebview.loadData((String) msg.obj, "text/html; charset=utf-8", "UTF-8");
				TalsaRenLogUtil.i(TAG, "handler content:" + (String) msg.obj);
				break;
			case 2:
				dialogNotice.show();
				break;
			}

		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	private static void lemonInitNoticeView(final Context context) {

		// A call from another activity than the dialog's own makes a new dialog; calls from the
		// same activity reuse it.
		if (dialogNotice == null || dialogNotice.getOwnerActivity() != context) {

			// The style is looked up by name; the dialog is rebuilt only when it is missing or
			// owned by a different activity.
			dialogNotice = new Dialog(context,
					context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}

		dialogNotice.setCancelable(false);
		// The content view is set again even on a reused dialog, so the view fields below always
		// point at fresh views.
		dialogNotice
				.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_skin_notice"));
		lemonnoticetitle = (TextView) dialogNotice
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonnoticetitle"));
		lemonnoticewebview = (WebView) dialogNotice
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonnoticewebview"));
		lemonnoticewebview.getSettings().setJavaScriptEnabled(true);
		lemonnoticewebview.setBackgroundColor(Color.BLACK); // 设置背景色
		lemonnoticewebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		lemonnoticewebview.setWebChromeClient(new WebChromeClient());
		lemonnoticeclose = (Button) dialogNotice
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonnoticeclose"));
		lemonnoticerela = (LinearLayout) dialogNotice
				.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonnoticerela"));
		// The listener dismisses whatever dialog the static field holds at click time.
		lemonnoticeclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context != null) {
					dialogNotice.dismiss();
				}
			}

		});

	}

	private static void lemonSetNoticeViewWidthHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService("window");
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = -1;
		wmParams.gravity = Gravity.CENTER;
		wmParams.x = 0;
		wmParams.y = 0;
		// Landscape: the dialog is centred at 80% of each screen dimension, e.g. 1920x1080 becomes
		// 1536x864, at 0.8 opacity.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏

			TalsaRenLogUtil.i(TAG, "当前是横屏");
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

			Window window = dialogNotice.getWindow();

			window.setGravity(Gravity.CENTER | Gravity.CENTER);

			WindowManager.LayoutParams lp = window.getAttributes();

			lp.height = (int) (display.getHeight() * 0.8);
			lp.width = (int) (display.getWidth() * 0.8);
			lp.alpha = (float) 0.8;
			window.setAttributes(lp);

		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

			TalsaRenLogUtil.i(TAG, "当前是竖屏");
			// Portrait only logs sizes and leaves the window at its default layout; integer math
			// gives 1080 * 8 / 10 = 864, then 864 * 4 / 3 = 1152.
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			int screenHeigth = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

			TalsaRenLogUtil.i(TAG, "screenWidth：" + screenWidth);
			TalsaRenLogUtil.i(TAG, "screenHeigth：" + screenHeigth);
			TalsaRenLogUtil.i(TAG, "screenWidth：" + (screenWidth * 8 / 10));
			TalsaRenLogUtil.i(TAG, "screenlength：" + (screenWidth * 8 / 10 * 4 / 3));

		}

	}

}
