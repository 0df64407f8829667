/*
 * Runs a Google sign-in over HTTP: it builds the consent URL, trades the returned authorization
 * code for an access token, fetches the user's profile, then registers that account with the game
 * server and stores it locally. Control moves through callbacks: requestForAccessToken posts
 * through asyncRequestGooglePlus on a background thread, its success calls requestForUserInfo,
 * which sets the shared static nick_name and calls googlePlusAutoRegister. Each stage reports
 * failure to the same ILemonLoginCenterListener with a negative code and does not start the next
 * stage.
 */
package com.quavoto.authorization.googleplus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRen.IRequestListener;
import com.talsaren.android.TalsaRen.IRequestUploadListener;
import com.talsaren.android.TalsaRen.IRequestWithoutTicketListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonGoogleHttpRequest {

	private static final String TAG = "TalsaRenGoogleHttpRequest";
	/**
	 * Display name from the latest profile response; requestForUserInfo writes it just before
	 * calling googlePlusAutoRegister, whose callback reads it when saving account rows.
	 */
	static String nick_name;
	/**
	 * Returns at once and runs postGooglePlusAuth on a new thread, so the listener is called on
	 * that thread. An empty URL is only logged, and the listener is never called.
	 */
	public static void asyncRequestGooglePlus(final String requestUrl,
			final String data, final IRequestUploadListener requestListener) {
		if (requestUrl.equals("")) {
			TalsaRenUtil.logd(TAG, "Async request url is empty.");
		} else {
			new Thread() {
				@Override
				public void run() {
					// Catch order matters: FileNotFoundException and MalformedURLException are
					// both IOException subclasses, so catching IOException first would turn their
					// -3 and -4 into -2.
					try {
						postGooglePlusAuth(requestUrl, data,
								requestListener);
					} catch (FileNotFoundException e) {
						TalsaRenUtil.logd(TAG,
								"onFileNotFoundException:" + e.getMessage());
						requestListener.onComplete(
								-3,
								e.getMessage());
					} catch (MalformedURLException e) {
						TalsaRenUtil.logd(TAG,
								"MalformedURLException:" + e.getMessage());
						requestListener.onComplete(
								-4,
								e.getMessage());
					} catch (IOException e) {
						TalsaRenUtil.logd(TAG,
								"IOException:" + e.getMessage());
						requestListener.onComplete(
								-2,
								e.getMessage());
					}
				}
			}.start();
		}
	}

	/**
	 * Registers the Google user with the game server. On code 0 it updates the login UI through
	 * handler messages, keeps the returned user id, sign and raw data in static login fields, and
	 * saves the account into two local tables.
	 */
	public static void googlePlusAutoRegister(final Context context,
			final String mobId, final String accessToken,
			final ILemonLoginCenterListener listener) {
		Bundle params = new Bundle();
		params.putString("mob_id", mobId);
		params.putString("access_token", accessToken);
		params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		params.putString("expand_mark", "google");
		// udid falls back to the MAC address when no device id is available.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			params.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		params.putString("udid2", TalsaRen.LMGooggleID);
		params.putString("product_id", TalsaRen.GAME_ID);
		params.putString("union_id", TalsaRen.UNION_ID);
		params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		params.putString("game_code", TalsaRen.GAMECODE);
		params.putString("v", "Android2.0.2");
		// The signature is the MD5 of the mob id, game code and key joined in that order; the
		// access token is not part of it.
		params.putString("sign",
				TalsaRenUtil.md5(mobId + TalsaRen.GAMECODE + TalsaRen.KEY));

		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
				new IRequestListener() {

					@Override
					public void onComplete(int code, String msg, String data) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						// Only a code of 0 triggers the UI and storage steps; the listener at the
						// end still gets every code.
						if (code == 0) {
							TalsaRenADPurchase.adLogin(context);
							// An empty local account table sends message 1 with the popup;
							// otherwise message 2 with the dialog goes out. Message 7 with the
							// context follows in both cases.
							if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) == 0) {
								Message msg1 = new Message();
								msg1.what = 1;
								msg1.obj = TalsaRenLemonLoginCenter.popup;
								TalsaRen.TalsaRenHandler.sendMessage(msg1);

							} else if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccount()) != 0)
							{
								Message msg1 = new Message();
								msg1.what = 2;
								msg1.obj = TalsaRenLemonLoginCenterTwice.dialog;
								TalsaRen.TalsaRenHandler.sendMessage(msg1);
							}
							Message msg1 = new Message();
							msg1.what = 7;
							msg1.obj = context;
							TalsaRen.TalsaRenHandler.sendMessage(msg1);
							try {
								// The server's "sign" field becomes the stored auth token;
								// getString throws if user_id or sign is missing.
								JSONObject json = new JSONObject(data);
								String user_id = json.getString("user_id");
								String auth_token = json
										.getString("sign");
								TalsaRen.LOGIN_AUTH_USERID=user_id;
								TalsaRen.LOGIN_AUTH_TOKEN=auth_token;
								TalsaRen.LOGIN_AUTH_DATA=data;
								// The first table gets an insert when isHaveLemonColumn(user_id)
								// is true and an update otherwise.
								if(TalsaRen.db.isHaveLemonColumn(user_id)){
									TalsaRen.db.insert_lemonaccount_pwd("googleplus", nick_name, mobId,
											accessToken, user_id);
								}else{
									TalsaRen.db.updateLemonData("googleplus", nick_name, mobId,
											accessToken, user_id);
								}
								// The second table gets an insert only while it has no rows; after
								// that the row is updated.
								if(TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice())==0){
									TalsaRen.db.insert_lemonaccount_pwdTwice("googleplus", nick_name, mobId,
											accessToken, user_id);
								}else{
									TalsaRen.db.updateLemonDataTwice("googleplus", nick_name, mobId,
											accessToken, user_id);
								}
							} catch (Exception e) {
								// A parse or database failure only stops the dialog and prints the
								// trace; the listener below still receives code 0 and the raw
								// data.
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								e.printStackTrace();
							}
						}
						// Reached for every server reply, success or not, with provider name
						// "googleplus".
						listener.onComplete("googleplus", code, msg,data);
					}

					@Override
					public void onIOException(IOException e) {
						// These three failures use the same codes as asyncRequestGooglePlus (-2
						// I/O, -4 bad URL, -3 missing file), with empty data.
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						listener.onComplete("googleplus",
								-2,
								e.getMessage(), "");
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						listener.onComplete("googleplus",
								-4,
								e.getMessage(), "");
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						listener.onComplete("googleplus",
								-3,
								e.getMessage(), "");
					}
				});

	}

	/**
	 * Make a post request to the authentication URL
	 * @param url request URL
	 * @param data form-encoded request body
	 * @param listener receives the result code and the response body
	 * @return the response body
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static String postGooglePlusAuth(String url, String data,
			IRequestUploadListener listener) throws MalformedURLException,
			IOException {
		TalsaRenUtil.logd(TAG, "POST URL: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();

		// getBytes() uses the platform default charset, which is UTF-8 on Android and matches the
		// declared header; Content-Length is the byte count, not the character count.
		byte[] entitydata = data.getBytes();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		conn.setRequestProperty("Content-Length",
				String.valueOf(entitydata.length));
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();

		BufferedOutputStream outStream = new BufferedOutputStream(
				conn.getOutputStream());
		outStream.write(entitydata);
		outStream.flush();

		// Result codes: 0 for HTTP 200, -1 for any other status or a FileNotFoundException, -2 for
		// any other IOException while reading; -3 overrides all of them when the body is empty.
		String response = "";
		int code = 0;
		// read the response and return
		try {
			int reponseCode = conn.getResponseCode();
			Log.e(TAG, "response code:"+reponseCode);
			if (reponseCode == HttpURLConnection.HTTP_OK) {
				response = read(conn.getInputStream());
			} else {
				code = -1;
				response = read(conn.getErrorStream());
			}
		} catch (FileNotFoundException e) {
			Log.i(TAG, "FileNotFoundException connection responseMessage="
					+ conn.getResponseMessage());
			response = read(conn.getErrorStream());
			code = -1;
		} catch (IOException e) {
			code = -2;
			Log.i(TAG, "IOException connection responseMessage="
					+ conn.getResponseMessage());
			response = read(conn.getErrorStream());
		}
		// Example: a 400 reply with an empty error body first sets code to -1, then this check
		// changes it to -3 with "Network error".
		if (response.equals("") || response == null) {
			code = -3;
			response = "Network error";
		}
		TalsaRenUtil.logd(TAG, "Response:" + response);
		// The listener gets the same string that is returned, so callers may use either one.
		listener.onComplete(code, response);
		return response;
	}

	/**
	 * Line breaks are dropped, so "{\n\"a\":1\n}" becomes "{\"a\":1}", which still parses as JSON.
	 * A null stream, as getErrorStream can return, gives "".
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r;
		if (in != null) {
			String line;
			r = new BufferedReader(new InputStreamReader(in), 1024);
			for (line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
			in.close();
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * 获取授权后得到的code 根据code去访问得到access_token（访问令牌） post
	 */
	public static void requestForAccessToken(final Context context, String code,
			final ILemonLoginCenterListener listener) {
		// Builds the OAuth authorization-code exchange form; redirect_uri must be identical to the
		// one sent in requestForCode, or the token endpoint rejects the code.
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		bundle.putString("client_id", TalsaRenAdstrack.googleClientId);
		bundle.putString("client_secret", TalsaRenAdstrack.googleApiKey);
		bundle.putString("redirect_uri", "http://localhost");
		bundle.putString("grant_type", "authorization_code");
		String data = TalsaRenUtil.encodeUrl(bundle);

		// the request body carries the client secret, so it is not logged
		Log.i(TAG, "requestForAccessToken");
		TalsaRenLemonGoogleHttpRequest.asyncRequestGooglePlus(
				TalsaRenHttpConstant.requestForAccessToken, data,
				new IRequestUploadListener() {
					@Override
					public void onComplete(int code, String message) {

						Log.i(TAG, "code=" + code);
						try {
							// On success, access_token, expires_in and id_token must all be
							// present, or getString throws and the listener gets -1. The early
							// return skips the dialog stop and message below, so the user-info
							// stage does that work instead.
							if (code == 0) {
								JSONObject jsonObject = new JSONObject(message);
								String access_token = jsonObject
										.getString("access_token");
								String expires_in = jsonObject
										.getString("expires_in");
								String id_token = jsonObject
										.getString("id_token");
								Log.i(TAG, "expires_in=" + expires_in);
								TalsaRenLemonGoogleHttpRequest.requestForUserInfo(context,
										access_token, listener);
								return;
							}
							// A non-zero code from postGooglePlusAuth goes to the listener with
							// the server body or "Network error" as the message.
							listener.onComplete("google", code, message, "");
						} catch (JSONException e) {
							listener.onComplete("google",
									-1,
									e.getMessage(), "");
							e.printStackTrace();
						}
						// Reached only on failure: it stops the progress dialog and sends message
						// 1 to the auth object's handler.
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendEmptyMessage(1);
					}
				});

	}

	/**
	 * 访问地址获取登陆的code get
	 */
	public static String requestForCode(Context context,
			ILemonLoginCenterListener listener) {
		
		// Only builds and returns the consent URL; nothing is sent here. approval_prompt=force
		// shows the consent screen each time, and the code that requestForAccessToken expects
		// comes back on the redirect to this redirect_uri.
		Bundle bundle = new Bundle();
		bundle.putString("response_type", "code");
		bundle.putString("client_id", TalsaRenAdstrack.googleClientId);
		bundle.putString("redirect_uri", "http://localhost");
		bundle.putString("scope", TalsaRenHttpConstant.googleScope);
		bundle.putString("state", "profile");
		bundle.putString("approval_prompt", "force");
		String param = TalsaRenUtil.encodeUrl(bundle);
		String url = TalsaRenHttpConstant.requestForTokenUrl + "?" + param;
		return url;
	}

	/*
	 * 访问用户的Google Account，可以获得用户信息 get
	 */

	public static void requestForUserInfo(final Context context,
			final String access_token, final ILemonLoginCenterListener listener) {
		// Sends alt=json and the access token to the user-info endpoint; this request carries no
		// login ticket.
		Bundle params = new Bundle();
		params.putString("alt", "json");
		params.putString("access_token", access_token);
		TalsaRen.asyncRequestWithoutTicket(
				TalsaRenHttpConstant.requestForUserInfo, params, "GET",
				new IRequestWithoutTicketListener() {

					@Override
					public void onComplete(String jsonString) {
						Log.i(TAG, "userinfo response:" + jsonString);

						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(jsonString);
							// The Google "id" becomes mobId for registration. nick_name is set
							// before the call because the registration callback reads it.
							String id = jsonObject.getString("id");
							nick_name = jsonObject.getString("name");
							TalsaRenLemonGoogleHttpRequest.googlePlusAutoRegister(context, id, access_token,
									listener);
						} catch (JSONException e) {
							listener.onComplete("google",
									-5,
									e.getMessage(), "");
							e.printStackTrace();
						}
						
						// Message 1 goes out after either a parse failure or the start of
						// registration, while the registration request may still be in flight.
						Message msg = new Message();
	                    msg.what = 1;
	                    TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendMessage(msg);
					
					}

					@Override
					public void onIOException(IOException e) {
						// The three transport failures only notify the listener with -2, -3 or -4;
						// unlike the parse path, they send no handler message.
						listener.onComplete("google",
								-2,
								e.getMessage(), "");
						e.printStackTrace();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						listener.onComplete("google",
								-3,
								e.getMessage(), "");
						e.printStackTrace();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						listener.onComplete("google",
								-4,
								e.getMessage(), "");
						e.printStackTrace();
					}

				});
	}
}
