package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.quavoto.GradeSign.TalsaRenGradeSign;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.zaldano.TalsaRenTicket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * The SDK's entry point: start-up, the resource download prompt, the lifecycle hooks and the
 * server transport.
 */
public class TalsaRen {
	private static final String TAG = "TalsaRen";

	public static String LANG = "ko-kr";
	public static String UNION_ID = "YOUR_UNION_ID";
	public static String UNION_SUB_ID = "YOUR_UNION_SUB_ID";

	public static String BASE_URL = "http://api.talsaren.example";
	public static String ADS_TRACK_URL = BASE_URL + "/ads/track";
	public static String API_LOGIN_URL = BASE_URL + "/user/login";
	public static String UserAgree = BASE_URL + "/user/agree";
	public static String REQUEST_NOTICE_MSG = BASE_URL + "/notice";
	public static String WEB_USERCENTER_URL = BASE_URL + "/web/usercenter";
	public static String WEB_FORUM_URL = BASE_URL + "/web/forum";
	public static String WEB_QUESTION_ASK_URL = BASE_URL + "/web/question";

	public static String ActionNameOpen = "open";
	public static String ActionNameRegist = "regist";
	public static String ActionNameAutoRegist = "autoregist";

	public static String GAME_ID;
	public static String ClientVersion;
	public static Context LM_ctx;
	public static TalsaRenDBHelper db;
	public static String LMGooggleID;
	public static String LOGIN_AUTH_USERID;
	public static String LOGIN_AUTH_TOKEN;

	public static IInitCallbackListener icallbackListener;
	public static ILemonFloatViewListener iLemonFloatViewListener;

	public interface IRequestListener {
		void onComplete(int code, String msg, String data);

		void onFileNotFoundException(FileNotFoundException e);

		void onIOException(IOException e);

		void onMalformedURLException(MalformedURLException e);
	}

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
		GAME_ID = gameId;
		ClientVersion = clientVersion;
		LM_ctx = ctx;
		icallbackListener = listener;
		db = TalsaRenDBHelper.getInsatnce(ctx);
		TalsaRenGradeSign.getInstance().LMGradeSignShow(ctx);
		TalsaRenADPurchase.adInit(ctx);
		boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(ctx);
		TalsaRenUtil.LMgetLocalGoogleAdId(ctx, new TalsaRenGoogleAdIdCallback(flag, ctx, listener));
	}

	public static boolean isLogin() {
		return LOGIN_AUTH_USERID != null && LOGIN_AUTH_TOKEN != null;
	}

	/**
	 * Asks whether the game may download its resources: agree gives code 0, refuse -1.
	 */
	public static void LMRecourseAgree(Context ctx, ILMRescourseDownAgree listener) {
		new AlertDialog.Builder(ctx)
				.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageDownRescourse1(ctx))
				.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageDownRescourse2(ctx))
				.setCancelable(false)
				.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeOK(ctx),
						new TalsaRenDownAgreeClickListener(listener))
				.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeCancel(ctx),
						new TalsaRen$1(listener))
				.show();
	}

	public static void lemonLoginCenter(Context ctx, ILemonLoginCenterListener listener) {
		TalsaRenLogUtil.i(TAG, "lemonLoginCenter: the login centre is not part of this build yet");
	}

	public static void startNaverCafeHome(Context ctx) {
		TalsaRenLogUtil.i(TAG, "startNaverCafeHome: the cafe is not part of this build yet");
	}

	public static void googlePlayV3(Context ctx, String payExt, String productId, String serverId,
			IGoogleInAppPurchaseV3Listener listener) {
		TalsaRenLogUtil.i(TAG, "googlePlayV3: the store is not part of this build yet");
	}

	public static void GoogleLeaderboards(Activity activity) {
		TalsaRenLogUtil.i(TAG, "GoogleLeaderboards: not part of this build yet");
	}

	public static void GoogleSubmitLeaderboards(Activity activity, String leaderboardId, long score) {
		TalsaRenLogUtil.i(TAG, "GoogleSubmitLeaderboards: not part of this build yet");
	}

	public static void GoogleshowLeaderboards(Activity activity, String leaderboardId) {
		TalsaRenLogUtil.i(TAG, "GoogleshowLeaderboards: not part of this build yet");
	}

	public static void GoogleSubmitAchievements(Activity activity, String achievementId) {
		TalsaRenLogUtil.i(TAG, "GoogleSubmitAchievements: not part of this build yet");
	}

	public static void GoogleShowAchievementsRequested(Activity activity) {
		TalsaRenLogUtil.i(TAG, "GoogleShowAchievementsRequested: not part of this build yet");
	}

	public static void lemonSDKonstart(Context ctx) {
		new TalsaRenChartboostStartHandler(ctx).sendEmptyMessage(103);
	}

	public static void lemonSDKonResume(Context ctx) {
		TalsaRenResumeHandler handler = new TalsaRenResumeHandler(ctx);
		handler.sendEmptyMessage(106);
		handler.sendEmptyMessage(112);
	}

	public static void lemonSDKonPause(Context ctx) {
		TalsaRenLogUtil.i(TAG, "onPause");
	}

	public static void lemonSDKonStop(Context ctx) {
		TalsaRenLogUtil.i(TAG, "onStop");
	}

	public static void lemonSDKonRestart(Context ctx) {
		TalsaRenLogUtil.i(TAG, "onRestart");
	}

	public static void lemonSDKonDestory(Context ctx) {
		TalsaRenGradeSign.getInstance().LMGradeSignDismiss(ctx);
	}

	/**
	 * Plain or ticket request, by TalsaRenAdstrack.ZaldaNoORNot, on a thread of its own.
	 */
	public static void asyncRequest(String url, Bundle params, String httpMethod, IRequestListener listener) {
		new TalsaRenTicketRequestThread(url, httpMethod, params, listener).start();
	}

	public static void asyncRequestWithoutTicket(String url, Bundle params, String httpMethod,
			IRequestWithoutTicketListener listener) {
		new TalsaRenRequestThread(url, httpMethod, params, listener).start();
	}
}
