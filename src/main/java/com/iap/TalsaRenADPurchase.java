/*
 * Reports Facebook app events through AppEventsLogger: an activation event, a login event and a
 * purchase with amount and currency. Each method makes its own logger from the given Context. Any
 * exception is printed and dropped, so callers never see a failure.
 */
package com.iap;

import android.content.Context;

import com.facebook.AppEventsLogger;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.math.BigDecimal;
import java.util.Currency;

public class TalsaRenADPurchase {
  private static String TAG = TalsaRenADPurchase.class.getSimpleName();
  
  public static void adInit(Context context){
    try {
      AppEventsLogger logger = AppEventsLogger.newLogger(context);
      logger.logEvent("fb_mobile_activate_app");
      TalsaRenLogUtil.i(TAG, "FB Add to init event");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void adLogin(Context context){
    try {
      AppEventsLogger logger = AppEventsLogger.newLogger(context);
      logger.logEvent("login");
      TalsaRenLogUtil.i(TAG, "FB Add to login event");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Only in_app_microPrice and in_app_currencyType reach the logger; in_app_price is only logged
   * and type is unused. The micro value is scaled to the amount, so 5500000 is reported as 5.5.
   */
  public static void adPurchase(Context context,String in_app_proId,String in_app_currencyType,String in_app_price, long in_app_microPrice, String type) {
    TalsaRenLogUtil.i(TAG, "LemonAD商品ID："+in_app_proId);
    TalsaRenLogUtil.i(TAG, "LemonAD货币类型："+in_app_currencyType);
    TalsaRenLogUtil.i(TAG, "LemonAD货币钱数："+in_app_price);
    try {
      AppEventsLogger logger = AppEventsLogger.newLogger(context);
      // Currency.getInstance throws for a code that is not an ISO 4217 currency, and the catch
      // below swallows it. In that case the purchase is not reported and the three log lines after
      // it are skipped.
      logger.logPurchase(
       BigDecimal.valueOf(Long.parseLong(String.valueOf(in_app_microPrice)), 6),
       Currency.getInstance(in_app_currencyType));
      
      
      TalsaRenLogUtil.i(TAG, "FB Add to cart event.amount:" + in_app_price);
      // getInstance is called again here only to print the currency; for the same code it yields
      // the same Currency instance as above.
      TalsaRenLogUtil.i(TAG, "FB Add to cart event.currency:" + Currency.getInstance(in_app_currencyType));
      TalsaRenLogUtil.i(TAG, "FB Add to cart event");
    }catch (Exception e) {
      e.printStackTrace();
    }
  }
}
