/*
 * Runs one Google Play in-app purchase for a single product id and then reports it to a game
 * server. googleInAppPurchasev3 chains asynchronous IabHelper callbacks: it sets up billing with a
 * public key, queries inventory for that one sku, and then either consumes a purchase the user
 * already owns or launches a new purchase flow and consumes its result. Each successful consume
 * leads to TalsaRenGooglePlayV3_ConsumeFinish, which posts the purchase fields and reports the
 * outcome through TalsaRen.googleplayv3Listener. The helper, product id, currency and amount live
 * in static fields that the later callbacks read, so a second call made while one is pending
 * overwrites them.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iap.TalsaRenADPurchase;
import com.iap.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.iap.googleinapp.paymark.LemonGamePurchasePayMark;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talralio.TalsaRenTalraLio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so this Activity instance itself is not used by the flow; the Context
 * passed in is cast to Activity and is what gets finished on the exit paths.
 */
public class TalsaRenGoogleInAppPurchaseV3 extends Activity{
	private static final String TAG = "LemonGameGoogleInAppPurchaseV3";
	// The helper object
	public static IabHelper mHelper;
	/**
	 * Set at the start of each call and read again in the server callback to tag ad tracking with
	 * the product id.
	 */
	static String gp_productId;
	/**
	 * Currency code and whole-unit price string taken from the sku details; if no details come
	 * back they keep whatever an earlier call left, or null.
	 */
	static String pay_currency;
	static String pay_amount;
	/**
	 * Raw price in micro-units, kept alongside pay_amount because ad tracking receives both.
	 */
	static long amount = 0;
	

	/**
	 * The listener passed in only hears about setup and inventory-query failures; purchase-flow
	 * failures and the server outcome go to TalsaRen.googleplayv3Listener instead. The context
	 * must be an Activity, since every exit path casts it and calls finish.
	 */
	public static void googleInAppPurchasev3(final Context context,final String id,final String payData,final String serverId,final TalsaRen.IGoogleInAppPurchaseV3Listener listener){
		gp_productId = id;
		try {
			TalsaRenLogUtil.i(TAG,">>>>>>>>>>>>>>>");
			TalsaRenLogUtil.i(TAG,"开始调用googleInAppPurchasev3()方法");
			
			 /**取公钥*/
			TalsaRenLogUtil.i(TAG, "Creating IAB helper."+gp_productId);
			// The database is read only when no key is cached and the database exists, and then
			// only when isHaveColumn returns false; in every other case the cached key, possibly
			// null, is passed to the helper.
			if((TalsaRenAdstrack.google_play_key==null) && (TalsaRen.db!=null)){
    			boolean resultcolumn = TalsaRen.db.isHaveColumn(TalsaRenTalraLio.segment,TalsaRenTalraLio.googleplay_channel);
    			if(!resultcolumn){
    				TalsaRenLogUtil.i(TAG, "sqlite中有googleplay对应的数据");
    				HashMap<String, Object> map = TalsaRen.db.select_defaultunionConfig_allvalue(TalsaRenTalraLio.segment, TalsaRenTalraLio.googleplay_channel);
    				// If the map has no number1 entry, toString throws a NullPointerException,
    				// which the outer catch turns into finishing the activity.
    				TalsaRenAdstrack.google_play_key = map.get("number1").toString();
					TalsaRenLogUtil.i(TAG, "从数据库取googleplay数据："+map.get("number1").toString());
    			}
			}else{
				TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据");
				TalsaRenLogUtil.i(TAG, "从网络取googleplay对应的数据："+TalsaRenAdstrack.google_play_key);
			}
			TalsaRenLogUtil.i(TAG,"google_play_key:"+TalsaRenAdstrack.google_play_key);
			mHelper = new IabHelper(context, TalsaRenAdstrack.google_play_key);
			
			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(true);
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			TalsaRenLogUtil.i(TAG, "Starting setup.");
			// Setup and the steps after it run later in callbacks, after this method has returned,
			// so the catch blocks at the end of this method do not cover exceptions raised inside
			// them.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					TalsaRenLogUtil.i(TAG, "Setup finished."+id);
					
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						listener.onComplete(1, "支付初始化失败");
						((Activity)context).finish();
						TalsaRenLogUtil.i(TAG, "Problem setting up in-app billing:" + result);
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) {
						return;
					}
					//查询商店中的数据
					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					TalsaRenLogUtil.i(TAG, "Setup successful. Querying inventory."+id);
					
					List<String> skuList = new ArrayList<String>();
					skuList.add(id);
					
					// Passing true with a one-element list asks for sku details as well as owned
					// purchases, so both the price and any unconsumed purchase of this id come
					// back in one inventory.
					mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							TalsaRenLogUtil.i(TAG, "Query inventory finished."+id);
							
							TalsaRenLogUtil.i(TAG, "Query inventory finished."+inventory);
							// Have we been disposed of in the meantime? If so, quit.
							if (mHelper == null) return;
							
							// Is it a failure?
							if (result.isFailure()) {
								TalsaRenLogUtil.i(TAG, "Query inventory finished."+id+",data"+result);
								listener.onComplete(1, "查询失败");
								((Activity)context).finish();
								return;
							}
							
							TalsaRenLogUtil.i(TAG, "Query inventory was successful--."+id);
							Purchase myPurchase = null;
							if (inventory.hasPurchase(id)) {
								myPurchase = inventory.getPurchase(id);
								TalsaRenLogUtil.i(TAG," myPurchase:"+myPurchase);
								
								if(myPurchase!=null){
									TalsaRenLogUtil.i(TAG, "Query inventory was successful myPurchase=====");
									TalsaRenLogUtil.i(TAG," myPurchase.itemType():"+myPurchase.getItemType());
									TalsaRenLogUtil.i(TAG," myPurchase.getOrderId():"+myPurchase.getOrderId());
									TalsaRenLogUtil.i(TAG," myPurchase.getOriginalJson():"+myPurchase.getOriginalJson());
									TalsaRenLogUtil.i(TAG," myPurchase.getPurchaseState():"+myPurchase.getPurchaseState());
									TalsaRenLogUtil.i(TAG," myPurchase.getPurchaseTime():"+myPurchase.getPurchaseTime());
									TalsaRenLogUtil.i(TAG," myPurchase.getSku():"+myPurchase.getSku());
									TalsaRenLogUtil.i(TAG," myPurchase.getToken():"+myPurchase.getToken());
									TalsaRenLogUtil.i(TAG," myPurchase.getSignature():"+myPurchase.getSignature());
									TalsaRenLogUtil.i(TAG," myPurchase.getPackageName():"+myPurchase.getPackageName());
									TalsaRenLogUtil.i(TAG," myPurchase.getDeveloperPayload():"+myPurchase.getDeveloperPayload());
								}
							}
							
							SkuDetails skuDetails  = null;
							if (inventory.hasDetails(id)) {
								skuDetails = inventory.getSkuDetails(id);
								TalsaRenLogUtil.i(TAG,"skuDetails my:"+skuDetails);
								if(skuDetails!=null){
									TalsaRenLogUtil.i(TAG, "Query inventory was successful skuDetails=====");
									TalsaRenLogUtil.i(TAG,"skuDetails.getDescription():"+skuDetails.getDescription());
									TalsaRenLogUtil.i(TAG,"skuDetails.getPrice():"+skuDetails.getPrice());
									TalsaRenLogUtil.i(TAG,"skuDetails.getSku():"+skuDetails.getSku());
									TalsaRenLogUtil.i(TAG,"skuDetails.getTitle():"+skuDetails.getTitle());
									TalsaRenLogUtil.i(TAG,"skuDetails.getType():"+skuDetails.getType());
									TalsaRenLogUtil.i(TAG,"skuDetails.getType():"+skuDetails.getType());
									TalsaRenLogUtil.i(TAG,"skuDetails.getPriceCurrencyCode():"+skuDetails.getPriceCurrencyCode());
									TalsaRenLogUtil.i(TAG,"skuDetails.getPriceAmountMicros():"+skuDetails.getPriceAmountMicros());
									pay_currency = skuDetails.getPriceCurrencyCode();
									// Micro-units are millionths of the currency unit; for example
									// 1990000 micros gives 1990000 / 1000000 = 1, so pay_amount
									// becomes "1" and the fraction is dropped.
									amount = skuDetails.getPriceAmountMicros();
									//微单位转为整数金额（整除）
									pay_amount = String.valueOf(amount/1000000);
								}
							}
							
							// An owned, unconsumed purchase is consumed first; otherwise a new purchase flow starts.
							Purchase premiumPurchase = myPurchase;
							// Exactly one of this branch and the one below runs: this one needs an
							// owned purchase, the other needs none. flagEndAsync clears the
							// helper's busy flag so a new async call can start from inside the
							// query callback.
							if (premiumPurchase!=null && verifyDeveloperPayload(premiumPurchase)) {
								if (mHelper != null) mHelper.flagEndAsync();
								mHelper.consumeAsync(inventory.getPurchase(id), new IabHelper.OnConsumeFinishedListener() {
									public void onConsumeFinished(Purchase purchase, IabResult result) {
										TalsaRenLogUtil.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

										// The purchase is logged before the consume result is
										// checked, so failed consumes are recorded too.
										TalsaRen.instaceManage.TalsaRenPurchaseLogManage(context, payData, pay_amount, pay_currency, serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());

										// if we were disposed of in the meantime, quit.
										if (mHelper == null) return;
										if (result.isSuccess()) {
											TalsaRenGooglePlayV3_ConsumeFinish(context,  serverId,  purchase,  payData);
										}
										else {
											((Activity)context).finish();
											TalsaRenLogUtil.i(TAG, "Consumption error.");
										}
										TalsaRenLogUtil.i(TAG, "End consumption flow.");
									}
								});
							}
						
							if(myPurchase == null){
								if (mHelper != null) mHelper.flagEndAsync();
								// 10001 is the request code for the purchase activity, and the
								// empty final argument is the developer payload sent with the
								// purchase.
								mHelper.launchPurchaseFlow((Activity)context, id, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
									public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
										TalsaRenLogUtil.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
										// if we were disposed of in the meantime, quit.
										if (mHelper == null) return;
										// A successful purchase is marked as paid here, before the
										// payload check and before consumption, so that record
										// exists even if consuming later fails.
										if (result.isSuccess()) {
											LemonGamePurchasePayMark.talsarenPurchasePayMark(payData, pay_amount, pay_currency, serverId, purchase);
										}else if(result.isFailure()){
											// Failures here go to the global listener, not the one
											// passed into this method, and a localized toast is
											// shown before the activity finishes.
											TalsaRen.googleplayv3Listener.onComplete(1, ""+result);
											TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageGetProductFail(context));
											((Activity)context).finish();
											return;
										}
										if (!verifyDeveloperPayload(purchase)) {
											TalsaRenLogUtil.i(TAG, "!verifyDeveloperPayload(purchase)");
											return;
										}
										TalsaRenLogUtil.i(TAG, "Purchase successful.");
										TalsaRenLogUtil.i(TAG,"sku:"+purchase.getSku());
										TalsaRenLogUtil.i(TAG,"token:"+purchase.getToken());
										TalsaRenLogUtil.i(TAG,"json:"+purchase.getOriginalJson());
										TalsaRenLogUtil.i(TAG,"orderid:"+purchase.getOrderId());
										
										TalsaRenLogUtil.i(TAG, "Purchase successful finish.");
										// Consumption starts only when Play returns the requested
										// sku; for any other sku the callback ends without
										// consuming, reporting to a listener or finishing the
										// activity.
										if (purchase.getSku().equals(id)) {
											TalsaRenLogUtil.i(TAG, "Purchase. Starting consumption.");
											mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
												public void onConsumeFinished(Purchase purchase, IabResult result) {
													TalsaRenLogUtil.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
													TalsaRenLogUtil.i(TAG,"sku:"+purchase.getSku());
													TalsaRenLogUtil.i(TAG,"token:"+purchase.getToken());
													TalsaRenLogUtil.i(TAG,"json:"+purchase.getOriginalJson());
													TalsaRenLogUtil.i(TAG,"orderid:"+purchase.getOrderId());
													TalsaRenLogUtil.i(TAG, "consumAsync successful finish.");

													// As in the owned-purchase path, the log entry is
													// written before the consume result is checked.
													TalsaRen.instaceManage.TalsaRenPurchaseLogManage(context, payData, pay_amount, pay_currency, serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(), purchase.getToken());
													// if we were disposed of in the meantime, quit.
													if (mHelper == null) return;
													if (result.isSuccess()) {
														//完成
														TalsaRenGooglePlayV3_ConsumeFinish(context,  serverId,  purchase,  payData);
													}
													else {
														((Activity)context).finish();
														TalsaRenLogUtil.i(TAG, "Consumption error.");
													}
													TalsaRenLogUtil.i(TAG, "End consumption flow.");
												}
											});
										}
									}
									}, "");
							}
						}
					});
				}
			});
		} catch (IllegalStateException e) {
			// The two catch blocks handle exceptions alike: they log, finish the activity unless
			// it is already finishing, and do not call any listener.
			TalsaRenExceptionUtil.handle(e);
			TalsaRenLogUtil.i(TAG,"google支付出现异常...1");
			if(context!=null&&!((Activity)context).isFinishing())
			{
			((Activity) context).finish();
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			TalsaRenLogUtil.i(TAG,"google支付出现异常...2");
			if(context!=null&&!((Activity)context).isFinishing())
			{
				((Activity) context).finish();
			}
		}
	}
	
	/**
	 * Reports a consumed purchase to the game server: it gathers login, game and device
	 * identifiers plus the Play order fields into POST parameters, and maps the server's response
	 * code to the global listener's result. Reads pay_amount, pay_currency, amount and
	 * gp_productId from the static fields set during the inventory step.
	 */
	static void TalsaRenGooglePlayV3_ConsumeFinish(final Context context, final String serverId, final Purchase purchase, final String payData){
		TalsaRenLogUtil.i(TAG, "Consumption successful. Provisioning.");
		Bundle params = new Bundle();
		params.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		params.putString("product_id", TalsaRen.GAME_ID);
		params.putString("union_id", TalsaRen.UNION_ID);
		params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		params.putString("game_code", TalsaRen.GAMECODE);
		params.putString("v", "Android2.0.2");
		params.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		params.putString("pay_ext",payData);
		// Falls back to the MAC address only when no device id is available; the device id lookup
		// is made twice.
		if ( TalsaRenUtil.getLocalDeviceId(context) != null) {
			params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		
		params.putString("udid2", TalsaRen.LMGooggleID);
		params.putString("cid", "13");
		params.putString("pay_amount",pay_amount);
		params.putString("pay_currency",pay_currency);
		
		//v3增加
		params.putString("server_id", serverId);
		params.putString("item", purchase.getSku());
		params.putString("package_name", purchase.getPackageName());
		params.putString("orderId", purchase.getOrderId());
		params.putString("token", purchase.getToken());
		
		// The sign token is logged masked, while the other request fields are logged as they are.
		Log.i(TAG, "2222222222");
		Log.i(TAG, "uid:"+TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:"+TalsaRen.GAME_ID);
		Log.i(TAG, "union_id:"+TalsaRen.UNION_ID);
		Log.i(TAG, "child_union_id:"+TalsaRen.UNION_SUB_ID);
		Log.i(TAG, "game_code:"+TalsaRen.GAMECODE);
		Log.i(TAG, "sdk:Android2.0.2");
		Log.i(TAG, "sign:***");
		Log.i(TAG, "server_id:"+serverId);
		Log.i(TAG, "item:"+purchase.getSku());
		Log.i(TAG, "package_name:"+purchase.getPackageName());
		Log.i(TAG, "orderId:"+purchase.getOrderId());
		Log.i(TAG, "token:"+purchase.getToken());
		
		try {
			// The three exception callbacks only print a stack trace; in those cases no listener
			// is called and the activity is not finished by this method.
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, params, "POST",
					new TalsaRen.IRequestListener() {
						public void onMalformedURLException(
								MalformedURLException e) {
							e.printStackTrace();
						}

						public void onIOException(IOException e) {
							e.printStackTrace();
						}

						public void onFileNotFoundException(FileNotFoundException e) {
							e.printStackTrace();
						}

						public void onComplete(int code, String msg,
								String json) {
							((Activity)context).finish();
							try {
								TalsaRenLogUtil.i(TAG,"code:"+code);
								TalsaRenLogUtil.i(TAG,"msg:"+msg);
								// Code 0 records the purchase for ad tracking with both the
								// whole-unit amount and the raw micros, then reports success.
								// Codes 104 and 105 report failure and also send the sku, package
								// and token for a separate verification. Any other code reports a
								// plain failure.
								if (code == 0) {
									TalsaRenADPurchase.adPurchase(context, gp_productId, pay_currency, pay_amount, amount,"google");
									//回调支付成功的接口
									TalsaRen.googleplayv3Listener.onComplete(0, "支付成功");
									if (context!= null) {
										((Activity)context).finish();
				                    }
								}else if (code == 104|| code == 105) {
									TalsaRen.googleplayv3Listener.onComplete(1, "验证票据失败");
									TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify(purchase.getSku(), purchase.getPackageName(), purchase.getToken());
								}else{
									TalsaRen.googleplayv3Listener.onComplete(1, "支付失败");
								}
							} catch (Exception e) {
								TalsaRenLogUtil.i(TAG,"google支付出现异常...3");
								TalsaRenExceptionUtil.handle(e);
							}
						}
					});
		} catch (Exception e1) {
			TalsaRenLogUtil.i(TAG,"google支付出现异常...4");
			TalsaRenExceptionUtil.handle(e1);
		}
	}

	

	
	/** Developer payload is not checked; every purchase is accepted. */
	static boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
	

}
