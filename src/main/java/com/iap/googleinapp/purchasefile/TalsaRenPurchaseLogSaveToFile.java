/*
 * Provides the static helpers that the purchase log manager calls: they name the day's log file,
 * format one purchase record as a line of key:value pairs, append it to a file, read the file
 * back, and upload it as a multipart POST. No state is kept beyond the clock reads, and the
 * singleton accessor and constructor hold no data. The date prefix from checkTodayDate and the one
 * inside createFileName are built the same way, so the manager can match existing file names
 * against today. The file and network helpers pass failures to TalsaRenExceptionUtil and return
 * "", false or null instead of throwing.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class TalsaRenPurchaseLogSaveToFile {
	/**
	 * Filled lazily by getInsatnce; the instance carries no state, since the working methods are
	 * static.
	 */
	public static TalsaRenPurchaseLogSaveToFile insatance = null;

	public TalsaRenPurchaseLogSaveToFile(Context context) {
	}

	public static synchronized TalsaRenPurchaseLogSaveToFile getInsatnce(
			Context context) {

		if (insatance == null) {
			insatance = new TalsaRenPurchaseLogSaveToFile(context);
		}
		return insatance;
	}

	/** 获取今天的日期字符串 */
	public static String checkTodayDate() {
		String dateString = null;

		// Year, month and day are appended with no separators, month and day as two digits. The
		// result must stay identical to the prefix made by createFileName, because the manager
		// compares the two.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 gives the calendar month: index 2 becomes 3,
		// which is written as "03" below.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(year);
		dataBuilder.append(month < 10 ? "0" : "").append(month);
		dataBuilder.append(date < 10 ? "0" : "").append(date);
		dateString = dataBuilder.toString();

		return dateString;
	}

	/** 生成文件名 */
	public static StringBuilder createFileName(Context context) {
		// Builds "<date>_<GAME_ID>_.log", with the same date digits as checkTodayDate. Each call
		// reads the clock again, and callers turn the returned builder into a String before
		// comparing.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		StringBuilder DateBuilder = new StringBuilder();
		DateBuilder.append(year);
		DateBuilder.append(month < 10 ? "0" : "").append(month);
		DateBuilder.append(date < 10 ? "0" : "").append(date);
		StringBuilder FileNameBuilder = new StringBuilder();
		FileNameBuilder.append(DateBuilder.toString());
		FileNameBuilder.append("_");
		FileNameBuilder.append(TalsaRen.GAME_ID);
		FileNameBuilder.append("_");
		FileNameBuilder.append(".log");
		return FileNameBuilder;
	}

	/** 从文件中读内容 */
	public static String getInfoFromFile(Context context, File file) {
		try {
			// Reads the whole file into memory in 1024-byte chunks and decodes it with the
			// platform default charset, the same one saveToFile encodes with; any failure yields
			// an empty string.
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			inStream.close();
			byte[] bf = output.toByteArray();
			return new String(bf);
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return "";
	}

	/** 拼接Google play 支付返回字符串 */
	public static String readStrFromGooglePlayConsume(Context context, String payExt, String payAmount, String payCurrency, 
			String serverId, String item, String packageName, String orderId, String token) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// The timestamp fields are not zero-padded and are joined by the units 年月日时分秒, so 9:05:07
		// gives "9时5分7秒".
		StringBuilder timeBuilder = new StringBuilder();
		timeBuilder.append(year);
		timeBuilder.append("年");
		timeBuilder.append(month);
		timeBuilder.append("月");
		timeBuilder.append(date);
		timeBuilder.append("日");
		timeBuilder.append(hour);
		timeBuilder.append("时");
		timeBuilder.append(minute);
		timeBuilder.append("分");
		timeBuilder.append(second);
		timeBuilder.append("秒");

		TalsaRenLogUtil.i("uploadFile", "存入文件时间：" + timeBuilder.toString());

		// Each field is written as key:value followed by " ; ", and the record ends with a
		// newline, so one call yields one line of the day's file; a null argument is appended as
		// the text "null".
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("googleplayconsume");
		strBuilder.append(":");

		strBuilder.append(timeBuilder.toString());

		// The timestamp is followed by two spaces instead of the " ; " separator used between the
		// other fields.
		strBuilder.append(' ');
		strBuilder.append(' ');

		strBuilder.append("product_id");
		strBuilder.append(":");
		strBuilder.append(TalsaRen.GAME_ID);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("union_id");
		strBuilder.append(":");
		strBuilder.append(TalsaRen.UNION_ID);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("child_union_id");
		strBuilder.append(":");
		strBuilder.append(TalsaRen.UNION_SUB_ID);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("game_code");
		strBuilder.append(":");
		strBuilder.append(TalsaRen.GAMECODE);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("v");
		strBuilder.append(":");
		strBuilder.append("Android2.0.2");

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("sign");
		strBuilder.append(":");
		strBuilder.append(TalsaRen.LOGIN_AUTH_TOKEN);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		// This key and pay_ext below are followed by the full-width colon '：' rather than ':', so
		// a reader splitting on ':' must allow for both.
		strBuilder.append("cid：");
		strBuilder.append(13);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("pay_ext：");
		strBuilder.append(payExt);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');
		
		strBuilder.append("pay_amount");
		strBuilder.append(":");
		strBuilder.append(payAmount);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');
		
		strBuilder.append("pay_currency");
		strBuilder.append(":");
		strBuilder.append(payCurrency);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');
		
		strBuilder.append("server_id");
		strBuilder.append(":");
		strBuilder.append(serverId);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');
		
		strBuilder.append("item");
		strBuilder.append(":");
		strBuilder.append(item);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');
		
		strBuilder.append("package_name");
		strBuilder.append(":");
		strBuilder.append(packageName);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("orderId");
		strBuilder.append(":");
		strBuilder.append(orderId);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append("token");
		strBuilder.append(":");
		strBuilder.append(token);

		strBuilder.append(' ');
		strBuilder.append(';');
		strBuilder.append(' ');

		strBuilder.append('\n');

		return strBuilder.toString();
	}

	/** 存入文件 */
	public static boolean saveToFile(Context context, String message, File file) {
		// FileOutputStream creates the file if it is absent but throws when its directory is
		// missing, which makes this return false; the text is encoded with the platform default
		// charset.
		try {
			// 参数2为true，文件尾部追加内容
			FileOutputStream fileOutputStream = new FileOutputStream(file,
					true);
			fileOutputStream.write(message.getBytes());
			fileOutputStream.close();

			return true;
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return false;
	}

	private static final String TAG = "uploadFile";
	/** 设置连接超时：100秒 */
	private static final int TIME_OUT = 100000;
	/** 设置编码 */
	private static final String CHARSET = "utf-8";

	/** 上传日志文件，返回服务器响应内容 */
	public static String sendFile(Context context, File file) {
		TalsaRenLogUtil.i(TAG, "sendFile begin");
		// The endpoint comes from a shared constant, and each call opens a new connection.
		String RequestURL = TalsaRen.PURCHASE_LOG_FILE;
		String result = null;

		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// The boundary declared here must equal the one written around the part below, or the
			// server cannot split the body.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data" + ";" + "boundary=" + "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f");

			/**
			 * 当文件不为空，把文件包装并且上传
			 */
			if (file != null) {
				// The body is a single part named purchase_log_file: an opening boundary, the part
				// headers, a blank line, the raw file bytes, CRLF, and then the boundary followed
				// by "--" to close it.
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append("--");
				sb.append("3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f");
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
						+ file.getName() + "\"" + "\r\n");
				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + "\r\n");
				sb.append("\r\n");

				byte[] data = sb.toString().getBytes();

				dos.write(data);
				InputStream is = new FileInputStream(file);
				int len = 0;
				byte[] bytes = new byte[1024];
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write("\r\n".getBytes());
				StringBuilder sb2 = new StringBuilder();
				sb2.append("--");
				sb2.append("3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f");
				sb2.append("--");
				sb2.append("\r\n");
				byte[] end_data = sb2.toString().getBytes();
				dos.write(end_data);
				dos.flush();
				// getResponseCode completes the request and blocks until the server answers or the
				// read timeout expires.
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				if (res == HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "request success");
					InputStream input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;

					// Reads the response one byte at a time and appends each byte as one char.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					result = sb1.toString();
					Log.e(TAG, "result : " + result);
					return result;
				} else {
					Log.e(TAG, "request error");
				}
			} else {
				TalsaRenLogUtil.i(TAG, "file is NULL");
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		// Null comes back for a null file, a status other than 200, or any exception; only a 200
		// returns the response text.
		return result;
	}

}
