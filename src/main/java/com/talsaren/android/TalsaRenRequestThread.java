/*
 * Background thread that performs one HTTP request through openUrl and hands the raw response
 * string to a listener, without any ticket wrapping. Each of the three exception types is logged
 * and routed to its own listener method.
 */
package com.talsaren.android;

import android.os.Bundle;

import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 网络请求线程
 *
 */
class TalsaRenRequestThread extends Thread {

	private final String requestUrl;
	private final String httpMethod;
	private final Bundle parameters;
	
	private final TalsaRen.IRequestWithoutTicketListener requestListener;
	
	TalsaRenRequestThread(String requestUrl, String httpMethod,
			Bundle parameters, TalsaRen.IRequestWithoutTicketListener requestListener) {
		this.requestUrl = requestUrl;
		this.httpMethod = httpMethod;
		this.parameters = parameters;
		this.requestListener = requestListener;
	}

	@Override
	public void run() {
		try {
			// An empty string is always passed as openUrl's fourth argument.
			String response = TalsaRenUtil.openUrl(requestUrl, httpMethod, parameters,"");
			// The listener runs on this background thread, not the UI thread, so it must post any
			// UI work itself.
			requestListener.onComplete(response);
		} catch (FileNotFoundException e) {
			TalsaRenLogUtil.i("TalsaRen", "onFileNotFoundException:"+e.getMessage());
			requestListener.onFileNotFoundException(e);
		} catch (MalformedURLException e) {
			TalsaRenLogUtil.i("TalsaRen", "MalformedURLException:" +e.getMessage());
			requestListener.onMalformedURLException(e);
		} catch (IOException e) {
			TalsaRenLogUtil.i("TalsaRen", "IOException:"+e.getMessage());
			requestListener.onIOException(e);
		}
	}
}
