/*
 * Tests the SDK's floating button, its menu pages and the person centre, driving each through
 * Host. Host.sdk calls a static TalsaRen method with the game and a recording listener. Host.click
 * finds a view by text or id name and clicks it, and Host.js calls a bridge method of the topmost
 * WebView; each then settles. Results are read back from the URL the topmost WebView last loaded,
 * the listener calls in host.heard, toasts and overlays from Host.screen, and the images the
 * server received.
 */
package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.galdeno.TalsaRenSharedPreferencesUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.webview.TalsaRenWebviewPersonCenter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The floating button, its menu and pages, and the person centre, after a guest login.
 */
public class FloatMenuTest extends AfterLogin {
	/**
	 * The URL last loaded into the topmost visible WebView, which is the page that a menu entry
	 * opened.
	 */
	private String page() {
		return shadowOf(Host.topWebView()).getLastLoadedUrl();
	}

	@Test
	public void theMenuListsItsEntriesAndEachOpensItsPage() throws Exception {
		// Host.sdk turns the word "\"\"" into an empty string; the "7" word is why the expected
		// query below reads serverId=7.
		host.sdk("lemonFloatView", "7", "\"\"");
		// Carries the logged-in user id and token, which the user centre and question pages append
		// to their URLs.
		String query = "pid=YOUR_LEMON_GAME_ID&uid=" + TalsaRen.LOGIN_AUTH_USERID + "&token=" + TalsaRen.LOGIN_AUTH_TOKEN
				+ "&clientVersion=1.0.0&serverId=7&product_id=YOUR_LEMON_GAME_ID&SDKVersion=Android2.0.2";
		String[][] entries = {{"내 정보", "http://api.talsaren.example/web/usercenter?jumpto=%2Fuser%2Femail&" + query},
				{"문의하기", "http://api.talsaren.example/web/question?" + query},
				{"페이스북", "http://api.talsaren.example/web/facebook"}, {"홈페이지", "http://api.talsaren.example/web/home"}};
		// The float button is clicked again on each round because doClose shuts the page and its
		// menu.
		for (String[] entry : entries) {
			host.click("com_talsaren_float_default_foreign");
			host.click(entry[0]);
			assertEquals(entry[1], page());
			host.js("doClose");
		}
		// The token may appear in the URLs but in no log line.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("token=" + TalsaRen.LOGIN_AUTH_TOKEN));
		}
	}

	@Test
	public void theButtonDocksToTheNearerSideAndKeepsItsPlace() throws Exception {
		host.sdk("lemonFloatView", "7", "\"\"");
		// The drag starts at x=5, near the left edge, and is released at three quarters of the
		// width; for a width of 480 that is x=360. The button then docks to the right, so the
		// saved X is the full width, 480.
		View button = host.find("com_talsaren_float_default_foreign");
		int width = button.getResources().getDisplayMetrics().widthPixels;
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 3 / 4, 100, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 3 / 4, 100, 0));
		assertEquals(width, TalsaRenSharedPreferencesUtil.getFloatPoisitionX(host.game));
		// Showing the float view again rebuilds the button, so it is looked up anew, and it takes
		// its place from the saved X.
		host.sdk("lemonFloatView", "7", "\"\"");
		button = host.find("com_talsaren_float_default_foreign");
		host.click("com_talsaren_float_default_foreign");
		// Host.screen marks overlay windows with "(over)"; the focus image names its right-hand
		// form because the button is docked right.
		assertTrue(host.screen().contains("(over) [image com_talsaren_float_focus_right_foreign]"));
		// the menu opens to the left of the docked button, on the screen
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		// The newest window is the menu; its left edge must equal the button's screen x minus the
		// menu's width, and it must not be negative.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		View menu = windows.get(windows.size() - 1);
		int x = ((WindowManager.LayoutParams) menu.getLayoutParams()).x;
		assertEquals(at[0] - menu.getWidth(), x);
		assertTrue(x >= 0);
	}

	@Test
	public void thePagesReportBackCloseFinishAndLogout() throws Exception {
		host.sdk("lemonFloatView", "7", "0");
		// Back is pressed on the page and then confirmed with 확인; the other calls go straight to
		// the page's bridge.
		for (String call : new String[] {"back", "doClose", "doFinish", "LM_Logout"}) {
			host.click("com_talsaren_float_default_foreign");
			host.click("내 정보");
			if (call.equals("back")) {
				host.back();
				host.click("확인");
			} else {
				host.js(call);
			}
		}
		// One listener call per round, in order, with codes 2, 3, 4 and 0; the logout also ends
		// the session and empties the saved account table.
		assertEquals(Arrays.asList("ILemonFloatViewListener.oncomplete[2, cmd_backPressed]", "ILemonFloatViewListener.oncomplete[3, cmd_close]",
				"ILemonFloatViewListener.oncomplete[4, cmd_finish]", "ILemonFloatViewListener.oncomplete[0, cmd_logout_success]"), host.heard);
		assertFalse(TalsaRen.isLogin());
		assertTrue(Host.saved().isEmpty());
	}

	@Test
	public void thePersonCentreUploadsThePickedImageAndHandsItsLinkToThePage() throws Exception {
		// Host answers the gallery pick with this file, and png fills it with a drawing of the top
		// window so the upload has a real image.
		host.picture = new File("target/picked.png");
		host.png(host.picture.getPath());
		host.sdk("lemonPersonCenter", "7");
		host.js("doUploadImage", "onImage", "face.jpg");
		// The server keys each upload by its path; the page's callback gets the API base plus that
		// path.
		String path = host.server.images.keySet().iterator().next();
		assertEquals("javascript:onImage('http://api.talsaren.example" + path + "')",
				shadowOf(TalsaRenWebviewPersonCenter.mWebView).getLastLoadedUrl());
	}

	@Test
	public void aFailedUploadSaysSo() throws Exception {
		host.picture = new File("target/picked.png");
		host.png(host.picture.getPath());
		// The upload is pointed at localhost port 1 so that it fails; the finally block restores
		// the value for later tests.
		String url = TalsaRen.PURCHASE_LOG_FILE;
		TalsaRen.PURCHASE_LOG_FILE = "http://localhost:1/upload";
		try {
			host.sdk("lemonPersonCenter", "7");
			host.js("doUploadImage", "onImage", "face.jpg");
			assertTrue(host.screen().contains("(toast) 저장소를 사용할 수 없습니다"));
		} finally {
			TalsaRen.PURCHASE_LOG_FILE = url;
		}
	}

	@Test
	public void withoutStorageThePersonCentreSaysSo() throws Exception {
		// With storage unmounted no upload happens, so the server holds no image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		host.sdk("lemonPersonCenter", "7");
		host.js("doUploadImage", "onImage", "face.jpg");
		assertTrue(host.screen().contains("(toast) 저장소를 사용할 수 없습니다"));
		assertTrue(host.server.images.isEmpty());
	}

	@Test
	public void thePersonCentreReportsBackCloseFinishAndLogout() throws Exception {
		// The person centre is opened anew each round because each call closes it.
		for (String call : new String[] {"back", "doClose", "doFinish", "LM_Logout"}) {
			host.sdk("lemonPersonCenter", "7");
			if (call.equals("back")) {
				host.back();
				host.click("확인");
			} else {
				host.js(call);
			}
		}
		// Back here is reported as onBackPressed, not as cmd_backPressed as the float menu reports
		// it.
		assertEquals(Arrays.asList("ILemonFloatViewListener.oncomplete[2, onBackPressed]", "ILemonFloatViewListener.oncomplete[3, cmd_close]",
				"ILemonFloatViewListener.oncomplete[4, cmd_finish]", "ILemonFloatViewListener.oncomplete[0, cmd_logout_success]"), host.heard);
		// No started activity is left running once all four rounds end.
		assertTrue(host.started.isEmpty());
		assertFalse(TalsaRen.isLogin());
	}
}
