/*
 * Sends a Google purchase to the game server for verification as a POST to the TalsaRen
 * Google_Verify address followed by the game id. The call runs asynchronously through
 * asyncRequestWithoutTicket, and only the server response is logged.
 */
package com.iap.googleinapp.googleverify;

import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenGooglePurchaseVerify {
	static String TAG = "TalsaRenGooglePurchaseVerify";
	
	public static void TalsaRenGooglePurchaseVerify(String orderid , String packageName, String productID) {
		String url = TalsaRen.Google_Verify+"/" + TalsaRen.GAME_ID+ "?";	
		Bundle params = new Bundle();
		params.putString("item", orderid);
		params.putString("package_name", packageName);
		// The productID argument is sent under the key "token".
		params.putString("token", productID);
		TalsaRen.asyncRequestWithoutTicket(url, params,"POST", new TalsaRen.IRequestWithoutTicketListener() {
			
			// This handler and the other two exception callbacks do nothing, so a failed request
			// ends silently.
			@Override
			public void onMalformedURLException(MalformedURLException e) {
				
			}
			
			@Override
			public void onIOException(IOException e) {
				
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				
			}

			@Override
			public void onComplete(String response) {
				TalsaRenLogUtil.i(TAG, response);
			}
		});
	}
}
