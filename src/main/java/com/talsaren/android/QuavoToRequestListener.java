/*
 * Wraps a login listener so that a request result first stores user_id and sign from its JSON data
 * into TalsaRen's shared login fields, and then passes the result on unchanged; transport
 * exceptions become negative codes with null data.
 */
package com.talsaren.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class QuavoToRequestListener implements TalsaRen.IRequestListener {
	
	private final TalsaRen.ILoginListener loginListener;
	
	QuavoToRequestListener(TalsaRen.ILoginListener loginListener){
		this.loginListener=loginListener;
	}

	@Override
	public void onComplete(int _code, String _msg, String _data) {
		// Parsing runs for every code, not only success; a missing key or unparseable data is only
		// logged, and the stored fields keep their earlier values.
		try {
			JSONObject json = TalsaRenUtil.parseJson(_data);
			String user_id=json.getString("user_id");
			String sign=json.getString("sign");
			TalsaRen.LOGIN_AUTH_USERID = user_id;
			TalsaRen.LOGIN_AUTH_TOKEN = sign;
		} catch (Exception e) {
			TalsaRenUtil.logd("TalsaRen", ":Parse Json error:"+e.getMessage());
		}
		// Reached after either parse outcome, so the caller hears back in both cases.
		loginListener.onComplete(_code, _msg, _data);

	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		// Codes map by exception type: FileNotFoundException gives -3, IOException -2,
		// MalformedURLException -4, each with the exception's message.
		loginListener.onComplete(-3, e.getMessage(), null);

	}

	@Override
	public void onIOException(IOException e) {
		loginListener.onComplete(-2, e.getMessage(), null);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		loginListener.onComplete(-4, e.getMessage(), null);
	}

	

}
