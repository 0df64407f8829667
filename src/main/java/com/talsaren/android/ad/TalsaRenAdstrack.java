/*
 * Sends tracking requests to ADS_TRACK_URL with parameters taken from TalsaRen's statics. At
 * start, it also copies the reply's configuration into static fields that other SDK code reads,
 * ZaldaNoORNot among them, which picks the transport for TalsaRen.asyncRequest. The start path
 * then writes the channel credentials to TalsaRen.db and TalsaRenCache, and on the main thread
 * reports to the init listener and runs the version check and notice. TalsaRen.init must have set
 * db before a start reply arrives.
 */
package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galdeno.TalsaRenDBHelper;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.util.TalsaRenLemonVersionManage;
import com.talralio.TalsaRenTalraLio;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Reports the game's actions (open, registration) to the platform, and loads the channel
 * configuration that the server sends back at start.
 */
public class TalsaRenAdstrack {
	private static final String TAG = "TalsaRenAdstrack";

	/** 0: plain requests, 1: ticket requests. */
	public static int ZaldaNoORNot = 0;
	/**
	 * Filled only by loadConfig and null until then. optString turns a missing key into "", and
	 * optInt turns one into 0.
	 */
	public static String google_play_key;
	public static String AppId_fb;
	public static String APPSecret_fb;
	public static String callbackurl_fb;
	public static String AdId_fb;
	public static String googleClientId;
	public static String googleApiKey;
	public static String cafe_clientId;
	public static String cafe_clientSecret;
	public static String cafe_cafeId;
	public static String down_url;
	public static String latest_version;
	public static String game_facebook_url;
	public static String game_home_url;
	public static String same_user;
	public static int same_user_time;
	public static String TstoreAppId;
	public static String Tstore_Pay_Environment;
	public static String Nstore_BASE64_PUBLIC_KEY;

	/**
	 * Fire-and-forget: the reply is only logged, and network failures only reach TrackListener's
	 * logging failed().
	 */
	public static void get_adsTrack(Context context, String gameId, String unionId, String actionName) {
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.ADS_TRACK_URL, trackParams(gameId, unionId, actionName), "POST",
				new TrackListener() {
					@Override
					public void onComplete(String response) {
						TalsaRenLogUtil.i(TAG, "get_adsTrack:" + response);
					}
				});
	}

	/**
	 * Reports the game's start and loads the configuration. On the main thread, the listener then
	 * gets code 0, the version check and the notice run; a failure gives the listener a non-zero
	 * code.
	 */
	public static void initGet_adsTrack(final Context context, String gameId, String unionId, String actionName,
			final TalsaRen.IInitCallbackListener listener) {
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.ADS_TRACK_URL, trackParams(gameId, unionId, actionName), "POST",
				new TrackListener() {
					@Override
					public void onComplete(String response) {
						TalsaRenLogUtil.i(TAG, "initGet_adsTrack:" + response);
						int code = -1;
						String msg = "";
						try {
							JSONObject obj = new JSONObject(response);
							// getInt accepts 0 as a number or as the string "0".
							code = obj.getInt("code");
							msg = obj.optString("message");
							// The configuration is loaded only when code is 0. A non-zero code
							// goes to the listener as the server sent it, with no data read.
							if (code == 0) {
								loadConfig(context, obj.getJSONObject("data"));
							}
						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
							// A server error code survives the catch, but 0 becomes -1. For
							// example, {"code":0} without data fails in getJSONObject and reports
							// -1, and so does a failure in loadConfig or saveChannel. A reply that
							// is not JSON keeps the initial -1.
							code = code == 0 ? -1 : code;
						}
						done(context, listener, code, msg);
					}

					@Override
					void failed(IOException e) {
						// Every network failure reaches the listener as -2 with the exception's
						// message.
						done(context, listener, -2, e.getMessage());
					}
				});
	}

	private static void done(final Context context, final TalsaRen.IInitCallbackListener listener,
			final int code, final String msg) {
		// Posting to the main looper runs the listener, the version check and the notice on the UI
		// thread, whatever thread delivered the reply.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(code, msg);
				// The version check and the notice run only on success, and only after the
				// listener has returned.
				if (code == 0) {
					TalsaRenLemonVersionManage.talsaRenVersionManage(context, latest_version);
					TalsaRenLemonNotice.talsaRenNotice(context);
				}
			}
		});
	}

	/**
	 * A null LMGooggleID or ClientVersion goes out as an empty value, since encodeUrl turns null
	 * into "".
	 */
	private static Bundle trackParams(String gameId, String unionId, String actionName) {
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putString("union_id", unionId);
		params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		params.putString("action_name", actionName);
		params.putString("udid2", TalsaRen.LMGooggleID);
		params.putString("client_version", TalsaRen.ClientVersion);
		return params;
	}

	private static void loadConfig(Context context, JSONObject data) {
		// A missing key gives 0, so plain requests stay the default.
		ZaldaNoORNot = data.optInt("ZaldaNoORNot");
		google_play_key = data.optString("google_play_key");
		AppId_fb = data.optString("AppId_fb");
		APPSecret_fb = data.optString("APPSecret_fb");
		callbackurl_fb = data.optString("callbackurl_fb");
		AdId_fb = data.optString("AdId_fb");
		googleClientId = data.optString("googleClientId");
		googleApiKey = data.optString("googleApiKey");
		cafe_clientId = data.optString("cafe_clientId");
		cafe_clientSecret = data.optString("cafe_clientSecret");
		cafe_cafeId = data.optString("cafe_cafeId");
		down_url = data.optString("down_url");
		latest_version = data.optString("latest_version");
		game_facebook_url = data.optString("game_facebook_url");
		game_home_url = data.optString("game_home_url");
		same_user = data.optString("same_user");
		same_user_time = data.optInt("same_user_time");
		TstoreAppId = data.optString("TstoreAppId");
		Tstore_Pay_Environment = data.optString("Tstore_Pay_Environment");
		Nstore_BASE64_PUBLIC_KEY = data.optString("Nstore_BASE64_PUBLIC_KEY");

		// The fallbacks that the login and store code read when a field is empty.
		saveChannel(TalsaRenTalraLio.facebook_channel, AppId_fb, APPSecret_fb, callbackurl_fb);
		saveChannel(TalsaRenTalraLio.googleplus_channel, googleClientId, googleApiKey, "");
		saveChannel(TalsaRenTalraLio.googleplay_channel, google_play_key, "", "");
		// These three cache entries are written on every successful start, with "" when the server
		// left a field out.
		TalsaRenCache cache = TalsaRenCache.get(context);
		cache.put(TalsaRenTalraLio.Nstore_channel, Nstore_BASE64_PUBLIC_KEY);
		cache.put(TalsaRenTalraLio.TstoreAppID_Channel, TstoreAppId);
		cache.put(TalsaRenTalraLio.TstoreEnvironment_channel, Tstore_Pay_Environment);
	}

	/**
	 * Uses TalsaRen.db directly, so init must have run; any exception here propagates to
	 * initGet_adsTrack's reply handler, which reports -1.
	 */
	private static void saveChannel(String channel, String number1, String number2, String number3) {
		TalsaRenDBHelper db = TalsaRen.db;
		if (db.isHaveColumn(TalsaRenTalraLio.segment, channel)) {
			db.insert_account_talraLio(TalsaRenTalraLio.segment, channel, number1, number2, number3);
		} else {
			db.updateData(TalsaRenTalraLio.segment, channel, number1, number2, number3);
		}
	}

	/**
	 * Network failures all end in failed(), which only logs unless overridden.
	 */
	private abstract static class TrackListener implements TalsaRen.IRequestWithoutTicketListener {
		/**
		 * FileNotFoundException and MalformedURLException are both IOExceptions, so this one
		 * method takes all three failure callbacks; initGet_adsTrack overrides it to report -2.
		 */
		void failed(IOException e) {
			TalsaRenLogUtil.i(TAG, "adsTrack failed:" + e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			failed(e);
		}

		@Override
		public void onIOException(IOException e) {
			failed(e);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {
			failed(e);
		}
	}
}
