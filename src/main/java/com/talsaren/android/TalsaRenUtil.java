/*
 * Static helpers for the SDK: an advertising-id lookup on a worker thread, a blocking HTTP call,
 * form encoding, MD5 hex and device identifiers. openUrl and encodeUrl work together: encodeUrl's
 * output is the query string of a GET or the body of any other method. openUrl blocks, so it
 * belongs on a background thread; the platform refuses network I/O on the main thread.
 */
package com.talsaren.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenUtil {

	public interface LMgetLocalGoogleAdIdListener {
		void onComplete(int code, String msg);
	}

	/**
	 * Looks up the Google advertising id off the main thread; msg is the id, or "" with code -1.
	 */
	public static void LMgetLocalGoogleAdId(final Context context, final LMgetLocalGoogleAdIdListener listener) {
		// Each call starts a new thread, and the listener runs on it. UI work in the listener must
		// be posted to the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(0, AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
					// Any exception during the lookup ends up here, so the listener always gets
					// exactly one call.
					listener.onComplete(-1, "");
				}
			}
		}.start();
	}

	/**
	 * Synchronous HTTP call that returns the body. GET sends params in the query string, other
	 * methods as a form body. A 404 surfaces as FileNotFoundException.
	 */
	public static String openUrl(String url, String httpMethod, Bundle params, String extra) throws IOException {
		// With null params the query is empty, so a GET URL is left unchanged and other methods
		// send an empty body.
		String query = params == null ? "" : encodeUrl(params);
		boolean get = "GET".equals(httpMethod);
		if (get && query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(httpMethod);
		// The connect timeout is 15 s and the read timeout 30 s; going past either throws
		// SocketTimeoutException, an IOException, to the caller.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// For any HTTP status of 400 or more, getInputStream throws, so error bodies are never
		// returned.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		// The body is decoded as UTF-8, whatever charset the response declares.
		return body.toString("UTF-8");
	}

	/**
	 * k=v&k=v, URL-encoded, without a leading ? or a trailing &.
	 */
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Keys come in the Bundle's own order, and values go through String.valueOf. For
			// example, {a: "x y", b: null} gives "a=x+y&b=", since URLEncoder turns a space into
			// +.
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		} catch (IOException e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return sb.toString();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so %02x always gives two
				// digits; for example, byte -1 becomes "ff". Any failure returns "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			return "";
		}
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * The device's Android id, or null when it has none.
	 */
	public static String getLocalDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Used by TalsaRen's deviceId only when the Android id is null.
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * The first IPv4 address that is not the loopback, or "" when there is none.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Interfaces and their addresses are scanned in the platform's order, and the first
			// non-loopback IPv4 address wins; IPv6 addresses are skipped.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return "";
	}

	public static boolean isEmail(String text) {
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
