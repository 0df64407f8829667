/*
 * Uploads a Bitmap as a single-part multipart/form-data POST and returns the response body as
 * text. asyncRequestUpload runs uploadBitmap on a new thread and hands its result to the listener,
 * so onComplete runs on that background thread, not the UI thread. uploadBitmap JPEG-encodes the
 * whole image in memory and sends it as the "purchase_image_file" part. It reads the body only on
 * status 200; any other status, a null bitmap or an exception gives null.
 */
package com.talsaren.android.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TalsaRenUploadBitmapFile {
	private static final String TAG = "TalsaRenUploadBitmapFile";

	/**
	 * 异步的方式向SDK后台提交请求
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            提交依赖的url地址
	 * @param bitmap
	 *            要上传的图片
	 * @param fileName
	 *            上传时使用的文件名
	 * @param listener
	 *            提交请求后的回调接口，用于客户端接收提交请求后返回的信息
	 */
	public static void asyncRequestUpload(final Context context, final String url,
			final Bitmap bitmap, final String fileName,
            final TalsaRen.IRequestUploadFbListener listener) {
		// An empty url returns before any thread starts, so the listener is never called; a null
		// url throws NullPointerException here instead.
		if (url.equals("")) {
			TalsaRenUtil.logd(TAG, "Async request url is empty.");
			return;
		}

		new Thread() {
			@Override
			public void run() {
				String result = uploadBitmap(context,url,bitmap,fileName);
				// result can be null (null bitmap, non-200 status or exception) and is passed on
				// unchanged.
				listener.onComplete(result);
			}
		}.start();
	}
	
	public static String uploadBitmap(Context context,String actionUrl,Bitmap file,String filename){
		TalsaRenLogUtil.i(TAG, "sendFile begin");
		
		String result = null; 
		// The same boundary is used in the Content-Type header and in the body delimiters; the
		// server splits the parts only if they match exactly.
		String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		String PREFIX = "--", LINE_END = "\r\n";  
		String CONTENT_TYPE = "multipart/form-data";   // 内容类型
		
		try {  
			URL url = new URL(actionUrl);  
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(100000);
			conn.setDoInput(true);  
			conn.setDoOutput(true);  
			conn.setUseCaches(false);  
			conn.setRequestMethod("POST");  
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			if(file!=null){
				/*** 
				 * 当文件不为空，把文件包装并且上传 
				 */
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			
			// Part header: "--" plus boundary and CRLF, the disposition with field and file name,
			// the content type, then an empty line that separates headers from the image bytes.
			StringBuffer sb = new StringBuffer();  
			sb.append(PREFIX);  
			sb.append(BOUNDARY);  
			sb.append(LINE_END);  
			
			sb.append("Content-Disposition: form-data; name=\"purchase_image_file\"; filename=\""  
					+ filename + "\"" + LINE_END);  
			
			sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);  
			sb.append(LINE_END);  
			// getBytes() uses the platform default charset, which is UTF-8 on Android, so a
			// non-ASCII filename is sent as UTF-8.
			dos.write(sb.toString().getBytes());  

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG quality; the content is always JPEG whatever
			// filename is given.
			file.compress(Bitmap.CompressFormat.JPEG, 100, os);
			InputStream is = new ByteArrayInputStream(os.toByteArray());  
			
			// Copies in 1024-byte chunks: a 2500-byte image is written as 1024, 1024 and 452
			// bytes.
			byte[] bytes = new byte[1024];  
			int len = 0;  
			while ((len = is.read(bytes)) != -1)  
			{  
				dos.write(bytes, 0, len);  
			}  
			is.close();  
			// The CRLF ends the image data, and "--boundary--" followed by CRLF marks the last
			// part.
			dos.write(LINE_END.getBytes());  
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();  
			dos.write(end_data);  
			dos.flush();  
			
			/** 
			 * 获取响应码 200=成功 当响应成功，获取响应的流 
			 */  
			int res = conn.getResponseCode();
			Log.e(TAG, "response code:" + res);
			// Only 200 reads the body; a 201 or 500 leaves result null.
			if (res == HttpURLConnection.HTTP_OK)  
			{
				Log.e(TAG, "request success");  
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream sb1 = new ByteArrayOutputStream();
				int ss;
				// Collects raw bytes first and decodes as UTF-8 once at the end, so a multibyte
				// character split across reads is not broken.
				while ((ss = input.read()) != -1)  
				{  
					sb1.write(ss);  
				}  
				result = sb1.toString("UTF-8");   
				Log.e(TAG, "result : " + result);  
			}
			else
			{
				Log.e(TAG, "request error");  
			}
		}
		else{
			TalsaRenLogUtil.i(TAG, "file is NULL");
			// With no bitmap nothing is written and null is returned.
			return null;
		}
		
	} catch (Exception e) {
		// Malformed URL, I/O errors and the 100-second timeouts all end here; result then stays
		// null.
		e.printStackTrace();
	}
	return result;
}
}
