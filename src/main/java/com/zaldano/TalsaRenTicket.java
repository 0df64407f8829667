/*
 * Builds a signed request ticket from a Bundle, posts it on a background thread and checks the
 * server's signed reply. A cert is hashed from the app key, the secret and an optional uid, and
 * setUid rebuilds it, so the uid must be set before toJson signs the data. sendTicket creates the
 * ticket, serializes it, sends it through TalsaRenUtil.openUrl and recomputes the reply signature
 * from the raw sdata text. It then fills in code, message, sdata and sign and hands the ticket to
 * the listener, or reports the type of exception it caught instead.
 */
package com.zaldano;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenTicket {
	private static final String TAG = "TalsaRenTicket";

	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	private String uid;
	private String sign;
	private String sData;
	private Bundle params;
	private int code;
	private String message;

	public String cert;

	public TalsaRenTicket() {
		uid = "";
		generateCert();
	}

	/**
	 * 发送消息
	 * 
	 * @param params 参数
	 */
	public static void sendTicket(final String url, final Bundle params,
	        final String httpMethod, final TalsaRen.ITicketRequestListener listener) {

		// url.equals needs a non-null url. An empty one only logs and returns, without calling the
		// listener.
		if (url.equals("")) {
			TalsaRenLogUtil.i(TAG, "Async request url is empty.");
			return;
		} else {
			// Network I/O runs on a new thread, so listener callbacks arrive off the caller's
			// thread.
			new Thread() {
				@Override
				public void run() {
					try {
						TalsaRenTicket ticket = new TalsaRenTicket();
						
						if (params != null) {
							String uid = params.getString("uid");
							// A missing or empty uid leaves the cert built from the key and secret
							// alone.
							if (uid != null && !uid.equals("")) {
								ticket.setUid(uid);
							}
						}
						ticket.setParams(params);
						
						Bundle postBundle = new Bundle();
						postBundle.putString("ticket", ticket.toJson());						
						String jsonStr = TalsaRenUtil.openUrl(url, httpMethod, postBundle, "");
						Log.i(TAG, "sendTicket Response:" + jsonStr);

						// json格式
						JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("ticket");
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						String sData = jsonObject.getString("ticket_sdata");
						String sign = jsonObject.getString("ticket_sign");
						// The signature is checked against this raw substring, not the parsed
						// sData, so the hash covers the exact text the server sent.
						String sdata = extractTicketSdata(jsonStr);
						
						// Example: with code 0 and msg "ok", the source is cert + sdata text + "0"
						// + "ok".
						String md5Source = ticket.cert + sdata + code + msg;
						String md5 = TalsaRenUtil.md5(md5Source);
						
						TalsaRenLogUtil.i(TAG, "服务器 md5Source：" + sdata + code + msg);						
						TalsaRenLogUtil.i(TAG, "服务器sign：" + sign);
						TalsaRenLogUtil.i(TAG, "客户端sign：" + md5);
						
						if (sign.equals(md5)) {
							Log.i(TAG, "验证签名成功");
						} else {
							// On a mismatch the code becomes -1, but the server's sData and sign
							// are still stored on the ticket.
							code = -1;
							msg = "验证签名失败";
							Log.i(TAG, "验证签名失败");
						}

						ticket.setCode(code);
						ticket.setMessage(msg);
						ticket.setSData(sData);
						ticket.setSign(sign);

						listener.onComplete(ticket);
					} catch (FileNotFoundException e) {
						TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + e.getMessage());
						listener.onFileNotFoundException(e);
					} catch (MalformedURLException e) {
						TalsaRenLogUtil.i(TAG, "MalformedURLException:" + e.getMessage());
						listener.onMalformedURLException(e);
					} catch (IOException e) {
						TalsaRenLogUtil.i(TAG, "IOException:" + e.getMessage());
						listener.onIOException(e);
					} catch (JSONException e) {
						TalsaRenLogUtil.i(TAG, "JSONException:" + e.getMessage());
						listener.onJSONException(e);
					}
				}
			}.start();
		}
	}

	/**
	 * Generate sign cert key.
	 */
	private void generateCert() {
		// cert is the hash of key + secret, with the uid appended only when it is non-empty.
		String str = APP_KEY + APP_SECRET;
		if (uid != null && !uid.equals("")) {
			str += uid;
		}

		/*
		 * 生成 Cert
		 */
		cert = TalsaRenUtil.md5(str);

		TalsaRenLogUtil.i(TAG, "generateCert");

	}

	/**
	 * 设置 Ticket 参数
	 */
	public void setParams(Bundle bundle) {
		this.params = bundle;
	}

	/**
	 * Bundle 转 JSON.
	 */
	private JSONObject paramToJsonData(Bundle bundle) {
		/*
		 * Bundle 转 JSON
		 */
		JSONObject jsonData = new JSONObject();
		// A null bundle gives an empty data object. A value that put rejects is skipped after its
		// stack trace is printed.
		if (bundle != null) {
			Iterator<String> it = bundle.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = bundle.get(key);
				try {
					jsonData.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("data", jsonData);
			obj.put("plat", "android");
			obj.put("sdk_version", "Android2.0.2");			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TalsaRenLogUtil.i(TAG, "bundleToJson: jsonData=" + obj.toString());

		return obj;
	}

	/**
	 * Get this object json string.
	 */
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		JSONObject data = paramToJsonData(params);

		try {
			jsonObject.put("uid", uid);
			jsonObject.put("app_key", APP_KEY);			
			// The sign covers cert followed by data.toString(), and that same data object is
			// embedded next as ticket_sdata.
			jsonObject.put("ticket_sign", TalsaRenUtil.md5(cert + data.toString()));
			TalsaRenLogUtil.i(TAG, "md5 sign: " + data.toString());
			jsonObject.put("ticket_sdata", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TalsaRenLogUtil.i(TAG, "jsonObject.toString=" + jsonObject.toString());
		return jsonObject.toString();
	}

	public static String extractTicketSdata(String ticketResponseString) {
		final StringBuilder sdataBuilder = new StringBuilder();
		String ticketSdataStr = "\"ticket_sdata\":";
		String ticketSignStr = ",\"ticket_sign\":";
		// Example: for ..."ticket_sdata":{"a":1},"ticket_sign":"x"..., begin points just past the
		// colon and end at the comma, so {"a":1} is returned. Both markers must be present, with
		// sdata first, or substring throws.
		int begin = ticketResponseString.indexOf(ticketSdataStr) + ticketSdataStr.length();
		int end = ticketResponseString.indexOf(ticketSignStr);
		String sdata = ticketResponseString.substring(begin, end);
		sdataBuilder.append(sdata);
		
		String sdataString = sdataBuilder.toString();
		Log.i(TAG, "extractTicketSdata:" + sdataString);
		return sdataString;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSData() {
		return sData;
	}

	public void setSData(String data) {
		sData = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
	 * Regenerates the cert at once, so later toJson calls sign with the cert tied to this uid.
	 */
	public void setUid(String uidStr) {		
		uid = uidStr;
		generateCert();
	}
}
