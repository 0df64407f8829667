/*
 * Holds the SDK's process-wide state in static fields and exposes the calls a game makes:
 * start-up, account requests, store purchases, web pages, the floating button and lifecycle hooks.
 * Account and purchase calls build a parameter Bundle with gameParams or accountParams. They then
 * hand it, with a listener, to asyncRequest or asyncRequestWithoutTicket, which start a new thread
 * per request. Store and page calls instead park their listener in a static field and start an
 * activity. init must run first, because it sets db, TalsaRenHandler and the game identity that
 * later calls read. Purchases and the person centre send the login fields as uid and sign, so a
 * login should come before them.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.iap.cultureland.TalsaRenCLPurchaseFinish;
import com.iap.googleinapp.TalsaRenGooglePlayV3Activity;
import com.iap.googleinapp.googleverify.TalsaRenGoogleLeaderboards;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogManager;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.Purchase;
import com.iap.nstore.TalsaRenNstorePurchaseActivity;
import com.iap.tstore.TalsaRenPurchaseTstore;
import com.quavoto.cafe.LongtuCafeHomePage;
import com.quavoto.GradeSign.TalsaRenGradeSign;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.notice.TalsaRenDialog;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.renvonix.TalsaRenMyfloatView;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.webview.TalsaRenWebviewPersonCenter;
import com.talsaren.android.webview.TalsaRenWebviewPurchase;
import com.zaldano.TalsaRenTicket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The SDK's entry point: start-up, the resource download prompt, the lifecycle hooks and the
 * server transport.
 */
public class TalsaRen {
	private static final String TAG = "TalsaRen";

	/**
	 * The language and the game's identity. gameParams sends the union ids and GAMECODE with every
	 * account request, and autoRegist also mixes GAMECODE and KEY into its signature.
	 */
	public static String LANG = "ko-kr";
	public static String UNION_ID = "YOUR_UNION_ID";
	public static String UNION_SUB_ID = "YOUR_UNION_SUB_ID";
	public static String GAMECODE = "YOUR_GAME_CODE";
	public static String KEY = "YOUR_KEY";
	/** The SDK's version as the server gets it. */
	private static final String SDK_VERSION = "Android2.0.2";

	/**
	 * Each endpoint below is built from BASE_URL once, when the class initialises. Assigning a new
	 * BASE_URL later does not change them; they keep the old host unless each is reassigned too.
	 */
	public static String BASE_URL = "http://api.talsaren.example";
	public static String ADS_TRACK_URL = BASE_URL + "/ads/track";
	public static String API_LOGIN_URL = BASE_URL + "/user/login";
	public static String API_FREGIST_URL = BASE_URL + "/user/fregist";
	public static String API_REGIST_URL = BASE_URL + "/user/regist";
	public static String BIND_ACCOUNT = BASE_URL + "/user/bind";
	public static String API_FindPwd_Email = BASE_URL + "/user/findpwd/email";
	public static String API_FindPwd_RegCode = BASE_URL + "/user/findpwd/regcode";
	public static String API_CHANGE_PWD_URL = BASE_URL + "/user/changepwd";
	public static String UserAgree = BASE_URL + "/user/agree";
	public static String REQUEST_NOTICE_MSG = BASE_URL + "/notice";
	public static String WEB_USERCENTER_URL = BASE_URL + "/web/usercenter";
	public static String WEB_FORUM_URL = BASE_URL + "/web/forum";
	public static String WEB_QUESTION_ASK_URL = BASE_URL + "/web/question";
	public static String WEB_PURCHASE_URL = BASE_URL + "/web/purchase";
	public static String GOOGLEPLAYV3_CALLBACK_URL = BASE_URL + "/pay/googleplay";
	public static String Google_Verify = BASE_URL + "/pay/googleverify";
	public static String PURCHASE_LOG_FILE = BASE_URL + "/pay/log";
	public static String Tstore_CALLBACK_URL = BASE_URL + "/pay/tstore";
	public static String Tstore_CHECK_URL = BASE_URL + "/pay/tstore/check";
	public static String Nstore_CALLBACK_URL = BASE_URL + "/pay/nstore";
	public static String Nstore_CHECK_URL = BASE_URL + "/pay/nstore/check";
	public static String CLstore_CALLBACK_URL = BASE_URL + "/pay/cultureland";

	public static String ActionNameOpen = "open";
	public static String ActionNameRegist = "regist";
	public static String ActionNameAutoRegist = "autoregist";

	/**
	 * Set by init: GAME_ID goes out as product_id, and ClientVersion goes to the tracking call and
	 * the person centre page.
	 */
	public static String GAME_ID;
	public static String ClientVersion;
	public static Context LM_ctx;
	public static TalsaRenDBHelper db;
	/**
	 * Sent as udid2 by gameParams and by the tracking parameters. While it is null, encodeUrl
	 * sends it as an empty value.
	 */
	public static String LMGooggleID;
	/**
	 * The session. isLogin needs both the user id and the token, logout clears all three, and
	 * purchases and the person centre send the id as uid and the token as sign or token.
	 */
	public static String LOGIN_AUTH_USERID;
	public static String LOGIN_AUTH_TOKEN;
	public static String LOGIN_AUTH_DATA;
	/**
	 * A main-looper handler, created anew by each init call; MainHandler's comment lists the
	 * message codes it takes.
	 */
	public static Handler TalsaRenHandler;
	public static TalsaRenPurchaseLogManager instaceManage;
	/** The Google Play helper of the web shop's purchase, and that purchase's price. */
	public static IabHelper mHelper;
	/**
	 * Read by TalsaRenGooglePlayV3_ConsumeFinish when it builds the confirmation request, so they
	 * must hold the purchase's price before that call; null goes out as an empty value.
	 */
	public static String pay_amount;
	public static String pay_currency;
	/**
	 * At most one floating view is kept: showFloatView removes the old one before making a new
	 * one.
	 */
	private static TalsaRenMyfloatView floatView;

	/**
	 * Listener slots, each filled by the public call of the same kind. A second call before the
	 * first one reports overwrites the slot, so only the latest listener is held.
	 */
	public static IInitCallbackListener icallbackListener;
	public static ILemonLoginCenterListener iLemonLoginCenterListener;
	public static ILemonFloatViewListener iLemonFloatViewListener;
	public static ILemonFloatViewListener web_Person_CenterListener;
	public static IGoogleInAppPurchaseV3Listener googleplayv3Listener;
	public static IGoogleInAppPurchaseV3Listener PURCHASE_LISTENER;
	public static ITstoreListener tstoreListenter;
	public static IGoogleInAppPurchaseV3Listener nstoreListener;
	public static IGoogleInAppPurchaseV3Listener clstoreListener;

	/**
	 * The reply is handed over already split into code, message and data. The three failure kinds
	 * arrive separately, so a caller can tell a missing page, a bad URL and a network error apart.
	 */
	public interface IRequestListener {
		void onComplete(int code, String msg, String data);

		void onFileNotFoundException(FileNotFoundException e);

		void onIOException(IOException e);

		void onMalformedURLException(MalformedURLException e);
	}

	/**
	 * Same failures as IRequestListener, but onComplete gets the raw response body, which the
	 * listener parses itself.
	 */
	public interface IRequestWithoutTicketListener {
		void onComplete(String response);

		void onFileNotFoundException(FileNotFoundException e);

		void onIOException(IOException e);

		void onMalformedURLException(MalformedURLException e);
	}

	public interface ITicketRequestListener {
		void onComplete(TalsaRenTicket ticket);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);

		void onIOException(IOException e);

		void onJSONException(JSONException e);
	}

	public interface ILoginListener {
		void onComplete(int code, String msg, String data);
	}

	public interface IBindAccountListener {
		void onComplete(int code, String msg, String data);
	}

	public interface IChangePwdListener {
		void onComplete(int code, String msg);
	}

	public interface ILogoutListener {
		void onComplete(int code, String msg);
	}

	public interface IRequestUploadListener {
		void onComplete(int code, String message);
	}

	public interface IRequestUploadFbListener {
		void onComplete(String response);
	}

	public interface IInitCallbackListener {
		void onComplete(int code, String msg);
	}

	public interface ILemonLoginCenterListener {
		void onComplete(String type, int code, String msg, String jsonInfo);
	}

	public interface ILMRescourseDownAgree {
		void onComplete(int code, String msg);
	}

	public interface IGoogleInAppPurchaseV3Listener {
		void onComplete(int code, String msg);
	}

	public interface ITstoreListener {
		void onComplete(int code, String msg);
	}

	/**
	 * Codes: 0 logout done, 1 logout failed, 2 back pressed, 3 closed, 4 finished.
	 */
	public interface ILemonFloatViewListener {
		void oncomplete(int code, String msg);
	}

	/**
	 * Shows the grade sign, then, on the first run, the user agreement; once it is agreed the
	 * configuration loads and the listener gets code 0.
	 */
	public static void init(Context ctx, String gameId, String clientVersion, IInitCallbackListener listener) {
		// Everything here is stored in statics before any asynchronous work starts, so a second
		// init call replaces the context, listener and handler of the first.
		GAME_ID = gameId;
		ClientVersion = clientVersion;
		LM_ctx = ctx;
		icallbackListener = listener;
		TalsaRenHandler = new MainHandler();
		db = TalsaRenDBHelper.getInsatnce(ctx);
		instaceManage = TalsaRenPurchaseLogManager.getInsatnce(ctx);
		TalsaRenGradeSign.getInstance().LMGradeSignShow(ctx);
		TalsaRenADPurchase.adInit(ctx);
		// The agreement flag is read now, on the calling thread, and handed to the ad-id callback.
		// That callback runs later on the lookup's worker thread, not on the main thread.
		boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(ctx);
		TalsaRenUtil.LMgetLocalGoogleAdId(ctx, new TalsaRenGoogleAdIdCallback(flag, ctx, listener));
	}

	/**
	 * Only null counts as logged out: an empty user id or token still makes this true.
	 */
	public static boolean isLogin() {
		return LOGIN_AUTH_USERID != null && LOGIN_AUTH_TOKEN != null;
	}

	/**
	 * Asks whether the game may download its resources: agree gives code 0, refuse -1.
	 */
	public static void LMRecourseAgree(Context ctx, ILMRescourseDownAgree listener) {
		// setCancelable(false) stops back or outside taps from closing the dialog, so the listener
		// always hears from one of the two buttons; the refuse button reports -1 before
		// dismissing.
		new AlertDialog.Builder(ctx)
				.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageDownRescourse1(ctx))
				.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageDownRescourse2(ctx))
				.setCancelable(false)
				.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeOK(ctx),
						new TalsaRenDownAgreeClickListener(listener))
				.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeCancel(ctx),
						new TalsaRenDownRefuseClickListener(listener))
				.show();
	}

	/**
	 * The listener is stored in the static slot and also passed straight to
	 * TalsaRenLemonLoginCenter.
	 */
	public static void lemonLoginCenter(Context ctx, ILemonLoginCenterListener listener) {
		iLemonLoginCenterListener = listener;
		TalsaRenLemonLoginCenter.lemonLoginCenter(ctx, listener);
	}

	/**
	 * Goes through asyncRequest, so the plain or ticket transport is chosen by
	 * TalsaRenAdstrack.ZaldaNoORNot at the time of the call.
	 */
	public static void login(Context ctx, String username, String password, ILoginListener listener) {
		Bundle params = accountParams(ctx, username, password);
		asyncRequest(API_LOGIN_URL, params, "POST", new QuavoToRequestListener(listener));
	}

	public static void regist(Context ctx, String username, String password, ILoginListener listener) {
		Bundle params = accountParams(ctx, username, password);
		asyncRequest(API_REGIST_URL, params, "POST", new TalsaRenRegistListener(ctx, listener));
	}

	/**
	 * Registers this device as a guest, or logs its guest in again.
	 */
	public static void autoRegist(Context ctx, ILoginListener listener) {
		// Falls back to the MAC address when the device has no Android id; if both are null, the
		// request carries an empty mob_id.
		String devId = deviceId(ctx);
		Bundle params = gameParams(ctx);
		params.putString("mob_id", devId);
		params.putString("ip", TalsaRenUtil.getLocalIpAddress(ctx));
		// This sends the SDK version under clientVersion, whereas accountParams sends it under v.
		params.putString("clientVersion", SDK_VERSION);
		// The signature is the MD5 of the three strings joined with no separator. For example,
		// device id "a1", game code "g" and key "k" give md5("a1gk").
		params.putString("sign", TalsaRenUtil.md5(devId + GAMECODE + KEY));
		asyncRequest(API_FREGIST_URL, params, "POST", new TalsaRenAutoRegistListener(ctx, listener));
	}

	/**
	 * Binds the logged-in guest to an e-mail account.
	 */
	public static void bindAccount(Context ctx, String username, String password, IBindAccountListener listener) {
		// The sign here is the login token itself, not a digest, so a guest must be logged in
		// first; with no token the sign goes out empty.
		Bundle params = accountParams(ctx, username, password);
		params.putString("mob_id", deviceId(ctx));
		params.putString("sign", LOGIN_AUTH_TOKEN);
		asyncRequest(BIND_ACCOUNT, params, "POST", new TalsaRenBindAccountListener(listener));
	}

	public static void changePwd(Context ctx, String username, String password, String newPassword,
			IChangePwdListener listener) {
		Bundle params = accountParams(ctx, username, password);
		params.putString("new_password", newPassword);
		// Always sent through the plain transport, whatever ZaldaNoORNot says;
		// TalsaRenChangePwdListener parses the raw body.
		asyncRequestWithoutTicket(API_CHANGE_PWD_URL, params, "POST", new TalsaRenChangePwdListener(listener));
	}

	/**
	 * Forgets the saved accounts and the session.
	 */
	public static void logout(Context ctx, ILogoutListener listener) {
		// The session fields are cleared before the logout call, so isLogin turns false at once,
		// even if the listener later reports a failure.
		LOGIN_AUTH_USERID = null;
		LOGIN_AUTH_TOKEN = null;
		LOGIN_AUTH_DATA = null;
		TalsaRenLemonLogout.logout(ctx, listener);
	}

	/**
	 * Android id first, MAC address second; either can be null, and encodeUrl then sends an empty
	 * string.
	 */
	private static String deviceId(Context ctx) {
		String devId = TalsaRenUtil.getLocalDeviceId(ctx);
		return devId != null ? devId : TalsaRenUtil.getLocalMacAddress(ctx);
	}

	/**
	 * Each call builds a fresh Bundle, so callers can add keys without affecting other requests.
	 */
	private static Bundle gameParams(Context ctx) {
		Bundle params = new Bundle();
		params.putString("udid", deviceId(ctx));
		params.putString("udid2", LMGooggleID);
		params.putString("product_id", GAME_ID);
		params.putString("union_id", UNION_ID);
		params.putString("child_union_id", UNION_SUB_ID);
		params.putString("game_code", GAMECODE);
		return params;
	}

	/**
	 * Adds the credentials and the SDK version under v to the game parameters; login, register,
	 * bind and change-password all start from this.
	 */
	private static Bundle accountParams(Context ctx, String username, String password) {
		Bundle params = gameParams(ctx);
		params.putString("username", username);
		params.putString("password", password);
		params.putString("v", SDK_VERSION);
		return params;
	}

	public static void startNaverCafeHome(Context ctx) {
		LongtuCafeHomePage.startCafeHomePage(ctx);
	}

	/**
	 * Buys productId on Google Play through TalsaRenGooglePlayV3Activity; the listener gets 0 once
	 * the server has confirmed the purchase, else 1.
	 */
	public static void googlePlayV3(Context ctx, String payExt, String productId, String serverId,
			IGoogleInAppPurchaseV3Listener listener) {
		// The listener is stored before the activity starts, so it is already in place when the
		// purchase activity runs.
		googleplayv3Listener = listener;
		startPurchase(ctx, TalsaRenGooglePlayV3Activity.class, productId, serverId, payExt);
	}

	/** Starts a store's purchase activity for productId. */
	private static void startPurchase(Context ctx, Class<?> activity, String productId, String serverId, String payExt) {
		// Every store started through here gets the same three extras under these keys, and the
		// context's startActivity launches it.
		Intent intent = new Intent(ctx, activity);
		intent.putExtra("productId", productId);
		intent.putExtra("pay_ext", payExt);
		intent.putExtra("serverId", serverId);
		ctx.startActivity(intent);
	}

	/**
	 * Opens the web shop page for the logged-in user; its results go to the listener.
	 */
	public static void lemonWebPurchase(Context ctx, String serverId, String payExt, IGoogleInAppPurchaseV3Listener listener) {
		PURCHASE_LISTENER = listener;
		// With no login, uid and sign go into the URL as empty values.
		Bundle params = gameParams(ctx);
		params.putString("uid", LOGIN_AUTH_USERID);
		params.putString("sign", LOGIN_AUTH_TOKEN);
		params.putString("server_id", serverId);
		params.putString("pay_ext", payExt);
		Intent intent = new Intent(ctx, TalsaRenWebviewPurchase.class);
		// encodeUrl leaves out the leading ?, so it is added here.
		intent.putExtra("purchase_url", WEB_PURCHASE_URL + "?" + TalsaRenUtil.encodeUrl(params));
		ctx.startActivity(intent);
	}

	/**
	 * The web shop's Google Play purchase, on the page's activity: TalsaRenIabSetupListener goes
	 * on from the helper's setup, and PURCHASE_LISTENER gets the result.
	 */
	public static void googleInAppPurchasev3(Context ctx, String productId, String serverId, String payExt) {
		// The progress dialog goes up before the helper's setup starts. The new helper replaces
		// any earlier one in the static mHelper.
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(ctx);
		mHelper = new IabHelper(ctx, TalsaRenAdstrack.google_play_key);
		mHelper.startSetup(new TalsaRenIabSetupListener(productId, ctx, payExt, serverId));
	}

	/** The developer payload is not checked, as in TalsaRenGoogleInAppPurchaseV3. */
	static boolean verifyDeveloperPayload(Purchase purchase) {
		return true;
	}

	/**
	 * Has the server confirm a consumed purchase; TalsaRenConsumeFinishListener takes its answer.
	 */
	static void TalsaRenGooglePlayV3_ConsumeFinish(Context ctx, String serverId, Purchase purchase, String payExt) {
		// The confirmation request combines the game parameters, the session, the static price
		// fields and the purchase's SKU, package, order id and token; cid is always sent as "13".
		Bundle params = gameParams(ctx);
		params.putString("uid", LOGIN_AUTH_USERID);
		params.putString("v", SDK_VERSION);
		params.putString("sign", LOGIN_AUTH_TOKEN);
		params.putString("pay_ext", payExt);
		params.putString("cid", "13");
		params.putString("pay_amount", pay_amount);
		params.putString("pay_currency", pay_currency);
		params.putString("server_id", serverId);
		params.putString("item", purchase.getSku());
		params.putString("package_name", purchase.getPackageName());
		params.putString("orderId", purchase.getOrderId());
		params.putString("token", purchase.getToken());
		// The raw reply, with the context and the purchase, goes to TalsaRenConsumeFinishListener.
		asyncRequestWithoutTicket(GOOGLEPLAYV3_CALLBACK_URL, params, "POST", new TalsaRenConsumeFinishListener(ctx, purchase));
	}

	/**
	 * Shows the floating button with the menu entries of ids (all when empty); its pages report to
	 * the listener.
	 */
	public static void lemonFloatView(Context ctx, String serverId, ArrayList<Integer> ids, ILemonFloatViewListener listener) {
		// The listener slot is overwritten even when a floating view is already showing, and that
		// view is replaced.
		iLemonFloatViewListener = listener;
		showFloatView(ctx, serverId, ids);
	}

	private static void showFloatView(Context ctx, String serverId, ArrayList<Integer> ids) {
		// Removing first keeps a single floating view on screen and drops the old reference.
		removeFloatView();
		floatView = new TalsaRenMyfloatView(ctx, serverId, ids);
		floatView.show(ctx);
	}

	/**
	 * Opens the person centre page of the logged-in user; its results go to the listener.
	 */
	public static void lemonPersonCenter(Context ctx, String serverId, ILemonFloatViewListener listener) {
		web_Person_CenterListener = listener;
		// This page builds its own Bundle instead of using gameParams, so no udid or union fields
		// are sent, and GAME_ID goes out twice, as pid and as product_id.
		Bundle params = new Bundle();
		params.putString("pid", GAME_ID);
		params.putString("uid", LOGIN_AUTH_USERID);
		params.putString("serverId", serverId);
		params.putString("token", LOGIN_AUTH_TOKEN);
		params.putString("clientVersion", ClientVersion);
		params.putString("SDKVersion", SDK_VERSION);
		params.putString("product_id", GAME_ID);
		Intent intent = new Intent(ctx, TalsaRenWebviewPersonCenter.class);
		intent.putExtra("personcenter_url", WEB_USERCENTER_URL + "?" + TalsaRenUtil.encodeUrl(params));
		ctx.startActivity(intent);
	}

	/** Buys item on the T store; the listener gets 0 once the server has confirmed it, else -1. */
	public static void tstorePurchase(Context ctx, String item, String serverId, String payExt, ITstoreListener listener) {
		// Unlike the other stores, no static listener is stored here; the listener goes straight
		// to the T store helper.
		TalsaRenPurchaseTstore.getInstance().LMTstore(ctx, item, serverId, payExt, listener);
	}

	/**
	 * Buys productId on the N store (Naver app store) through TalsaRenNstorePurchaseActivity; the
	 * listener gets 0 once the server has confirmed it, 1 when the server refuses, else -1.
	 */
	public static void nstorePurchase(Context ctx, String productId, String serverId, String payExt,
			IGoogleInAppPurchaseV3Listener listener) {
		nstoreListener = listener;
		startPurchase(ctx, TalsaRenNstorePurchaseActivity.class, productId, serverId, payExt);
	}

	/**
	 * Has the server confirm a Cultureland payment; the listener gets 0, or -1 when the server
	 * refuses. The activity is finished either way.
	 */
	public static void clstoreFinish(Activity activity, String cultureId, String apiKey, String item, double payAmount,
			String serverId, String payExt, String pin, String num, String voucherType, IGoogleInAppPurchaseV3Listener listener) {
		// The payment fields and activity pass straight to TalsaRenCLPurchaseFinish; the listener
		// stays in clstoreListener.
		clstoreListener = listener;
		TalsaRenCLPurchaseFinish.LMCLstoreFinsh(activity, cultureId, apiKey, item, payAmount, serverId, payExt, pin, num, voucherType);
	}

	/** Connects Google Play games; the calls below need it first. */
	public static void GoogleLeaderboards(Activity activity) {
		TalsaRenGoogleLeaderboards.mLeaderboards(activity);
	}

	public static void GoogleSubmitLeaderboards(Activity activity, String leaderboardId, long score) {
		TalsaRenGoogleLeaderboards.showConnectLeaderboards(activity, leaderboardId, score);
	}

	public static void GoogleshowLeaderboards(Activity activity, String leaderboardId) {
		TalsaRenGoogleLeaderboards.showLeaderboards(activity, leaderboardId);
	}

	public static void GoogleSubmitAchievements(Activity activity, String achievementId) {
		TalsaRenGoogleLeaderboards.DirectlyAchie(activity, achievementId);
	}

	public static void GoogleShowAchievementsRequested(Activity activity) {
		TalsaRenGoogleLeaderboards.AchievementshowRequested(activity);
	}

	/**
	 * Each call makes a new handler and queues message 103 on it; the message is handled later,
	 * not inside this call.
	 */
	public static void lemonSDKonstart(Context ctx) {
		new TalsaRenChartboostStartHandler(ctx).sendEmptyMessage(103);
	}

	/**
	 * Both messages go to the same handler instance, so 106 is handled before 112.
	 */
	public static void lemonSDKonResume(Context ctx) {
		TalsaRenResumeHandler handler = new TalsaRenResumeHandler(ctx);
		handler.sendEmptyMessage(106);
		handler.sendEmptyMessage(112);
	}

	/**
	 * onPause, onStop and onRestart only log.
	 */
	public static void lemonSDKonPause(Context ctx) {
		TalsaRenLogUtil.i(TAG, "onPause");
	}

	public static void lemonSDKonStop(Context ctx) {
		TalsaRenLogUtil.i(TAG, "onStop");
	}

	public static void lemonSDKonRestart(Context ctx) {
		TalsaRenLogUtil.i(TAG, "onRestart");
	}

	/**
	 * Dismisses the grade sign and removes the floating view. Listener slots and the session stay
	 * as they are.
	 */
	public static void lemonSDKonDestory(Context ctx) {
		TalsaRenGradeSign.getInstance().LMGradeSignDismiss(ctx);
		removeFloatView();
	}

	/**
	 * The null check makes this a no-op when no view is showing. Clearing the field keeps a second
	 * call from removing the same view twice.
	 */
	private static void removeFloatView() {
		if (floatView != null) {
			floatView.removeView();
			floatView = null;
		}
	}

	/**
	 * 1 closes the PopupWindow in obj, 2 the Dialog in obj; 7 comes after a login, registration
	 * or bind, with the Context in obj: it shows the floating button and the welcome banner; 12
	 * hands the person centre page's function the link of the image that it uploaded.
	 */
	static class MainHandler extends Handler {
		/**
		 * Bound to the main looper, so handleMessage runs on the UI thread even when a request
		 * thread sends the message.
		 */
		MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// obj must match the code's type: a PopupWindow for 1 and a Dialog for 2. A null obj
			// skips the dismiss.
			if (msg.what == 1 && msg.obj != null) {
				((PopupWindow) msg.obj).dismiss();
			} else if (msg.what == 2 && msg.obj != null) {
				((Dialog) msg.obj).dismiss();
			} else if (msg.what == 12) {
				// Builds a JavaScript call from the page's function name and the uploaded link.
				// For example, funcJs "cb" and imageLink "x.png" load "javascript:cb('x.png')".
				// The page's static mWebView must still exist.
				TalsaRenWebviewPersonCenter.mWebView.loadUrl("javascript:" + TalsaRenWebviewPersonCenter.funcJs + "('"
						+ TalsaRenWebviewPersonCenter.imageLink + "')");
			} else if (msg.what == 7) {
				// For code 7, obj must be a Context. The floating view gets an empty server id and
				// null ids, and the banner shows the nick field of the row that db returns.
				Context ctx = (Context) msg.obj;
				showFloatView(ctx, "", null);
				TalsaRenDialog.getInstance().show(ctx, (String) db.select_lemonaccountTwiceNick().get("nick"));
			}
		}
	}

	/**
	 * Plain or ticket request, by TalsaRenAdstrack.ZaldaNoORNot, on a thread of its own.
	 */
	public static void asyncRequest(String url, Bundle params, String httpMethod, IRequestListener listener) {
		// Each call starts its own thread; there is no pool and no limit on concurrent requests.
		new TalsaRenTicketRequestThread(url, httpMethod, params, listener).start();
	}

	public static void asyncRequestWithoutTicket(String url, Bundle params, String httpMethod,
			IRequestWithoutTicketListener listener) {
		new TalsaRenRequestThread(url, httpMethod, params, listener).start();
	}
}
