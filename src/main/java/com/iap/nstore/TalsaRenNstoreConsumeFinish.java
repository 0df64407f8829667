/*
 * Reports a consumed Nstore purchase to a callback server and passes the result to a listener. The
 * static method builds a Bundle from login and game fields held statically on TalsaRen, a device
 * identifier and the purchase's own fields, then posts it asynchronously. When the reply arrives,
 * it finishes the calling Activity and parses a response code. On code 0 it records an ad-purchase
 * event and reports success to TalsaRen.nstoreListener. Otherwise it reports failure and posts the
 * nonce and order id to a check URL, whose reply is only logged.
 */
package com.iap.nstore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.naver.android.appstore.iap.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenNstoreConsumeFinish {
	static String TAG = TalsaRenNstoreConsumeFinish.class.getSimpleName();

	/**
	 * Sends a consumed Nstore purchase to the callback server for provisioning and reports the
	 * outcome through TalsaRen.nstoreListener.
	 */
	public static void LMNstoreConsumeFinish(final Context context, String server_id,
			final Purchase purchase, String pay_ext, final int pay_amount) {
		TalsaRenLogUtil.i(TAG, "Nstore Consumption successful. Provisioning.");

		// Most values come from static TalsaRen fields, so login and game setup must have filled
		// them before this call.
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("v", "Android2.0.2");
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("payFrom", "mobile");
		parameters.putString("pay_ext", pay_ext); // 开发者自定义字符串
		parameters.putString("server_id", server_id); // 游戏区服

		parameters.putString("userId", TalsaRen.LOGIN_AUTH_USERID);

		// The device id is used when it is non-null, and the MAC address is used in its place when
		// it is null.
		String udid = TalsaRenUtil.getLocalDeviceId(context);
		if (udid != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid", TalsaRenUtil
					.getLocalMacAddress(context));
		}
		parameters.putString("cid", "20");

		parameters.putString("AppName", purchase.getAppName());
		// Concatenating with an empty string turns the nonce into text whatever its type.
		parameters.putString("nonce", purchase.getNonce() + "");
		parameters.putString("item", purchase.getProductCode());
		parameters.putString("token", purchase.getPurchaseToken());
		parameters.putString("Signature", purchase.getSignature());
		parameters.putString("orderId", purchase.getPaymentSeq());

		try {
			// The request runs asynchronously, so this method returns before the server replies,
			// and the outer catch sees only errors raised while sending.
			TalsaRen.asyncRequestWithoutTicket(
					TalsaRen.Nstore_CALLBACK_URL, parameters, "POST",
					new TalsaRen.IRequestWithoutTicketListener() {
						// Transport failures here are only printed, and nstoreListener receives no
						// result on these paths.
						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
							e.printStackTrace();
						}

						@Override
						public void onIOException(IOException e) {
							e.printStackTrace();
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							e.printStackTrace();
						}

						@Override
						public void onComplete(String response) { // 回调
							TalsaRenLogUtil.i(TAG,
									"Nstore Response msg ==========================>>"
											+ response);

							((Activity) context).finish();
							try {
								TalsaRenResponse resp = new TalsaRenResponse(
										response);
								int code = resp.getCode();
								String msg = resp.getMessage();
								// Only code 0 counts as a successful provisioning; any other code
								// takes the failure path.
								if (code == 0) {
									// pay_amount is reported twice: as a decimal string and scaled
									// by 1,000,000, so an amount of 3 becomes 3000000.
									TalsaRenADPurchase.adPurchase(context, purchase.getProductCode(), "KRW", pay_amount+"", (Integer.valueOf(pay_amount)*1000000L), "Nstore");
									// The listener gets 0 for success and 1 for failure.
									TalsaRen.nstoreListener.onComplete(0, "支付成功");// 回传
								} else {
									TalsaRen.nstoreListener.onComplete(1, "支付失败");// 回传
									//如果上报失败，则进入查询方法
									Bundle bundle = new Bundle();
									bundle.putString("nonce", purchase.getNonce() + "");
									bundle.putString("orderId", purchase.getPaymentSeq());

									TalsaRen.asyncRequestWithoutTicket(TalsaRen.Nstore_CHECK_URL, bundle, "POST",
											new TalsaRen.IRequestWithoutTicketListener() {
												// Failures of the check request are ignored without
												// logging.
												@Override
												public void onFileNotFoundException(FileNotFoundException e) {

												}

												@Override
												public void onIOException(IOException e) {

												}

												@Override
												public void onMalformedURLException(MalformedURLException e) {

												}

												@Override
												public void onComplete(String response) {
													TalsaRenLogUtil.i(TAG,"Nstore.check:" + response);
												}
									});

								}
							} catch (Exception e) {
								// This catches parse errors from TalsaRenResponse and errors from
								// the listener or the follow-up request.
								TalsaRenLogUtil.i(TAG, "nstore支付出现异常...3");
								TalsaRenExceptionUtil.handle(e);
							}
						}
					});
		} catch (Exception e) {
			TalsaRenLogUtil.i(TAG, "nstore支付出现异常...4");
			TalsaRenExceptionUtil.handle(e);
		}

	}
}
