/*
 * Builds a form Bundle from the payment arguments and TalsaRen's static session fields, sends it
 * as a POST, and handles the server's JSON reply in the listener. Only a reply with code 0 counts
 * as success, and that path also reports the amount to Facebook as a KRW purchase. Every listener
 * path, success or failure, ends by casting context to Activity and finishing it, so callers must
 * pass an Activity. The three exception callbacks close the screen without notifying
 * clstoreListener.
 */
package com.iap.cultureland;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Posts a finished Cultureland payment to the callback URL and reports the outcome to
 * TalsaRen.clstoreListener.
 */
public class TalsaRenCLPurchaseFinish {
  
  static String TAG = TalsaRenCLPurchaseFinish.class.getSimpleName();
  
  public static void LMCLstoreFinsh(final Context context,String cultureID,String APIkey,final String item,final double payAmount,String service_code,String ext,String pin,String num,String vouchertype) {
    TalsaRenLogUtil.i(TAG, "into LMCLstoreFinsh");
    final Bundle params = new Bundle();
    // Each conditional yields the same value either way, so a null argument is stored as a null
    // string under its key.
    params.putString("appid", cultureID != null ? cultureID: null);
    params.putString("tId", APIkey != null ? APIkey : null);
    params.putString("item", item != null ? item : null);
    params.putString("product_id", TalsaRen.GAME_ID != null ? TalsaRen.GAME_ID : null);
    params.putDouble("pay_amount", payAmount);
    params.putString("server_id", service_code != null ? service_code : null);
    params.putString("pay_ext", ext != null ? ext : null);
    
    // The pin argument is sent as orderId and num as signdata, unlike most other keys, which
    // follow their parameter names.
    params.putString("orderId",pin);   
    params.putString("signdata", num != null ? num : null);
    // Falls back to the MAC address only when no device ID is available; the device ID is read
    // twice.
    if(TalsaRenUtil.getLocalDeviceId(context)!=null){
      params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
    }else{
      params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
    }
    params.putString("udid2", TalsaRen.LMGooggleID);
    params.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
    params.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
    params.putString("union_id", TalsaRen.UNION_ID);
    params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
    params.putString("game_code", TalsaRen.GAMECODE);
    params.putString("v", "Android2.0.2");
    params.putString("type", vouchertype);
    params.putString("cid", "24");
    TalsaRen.asyncRequestWithoutTicket(TalsaRen.CLstore_CALLBACK_URL, params,
        "POST", new TalsaRen.IRequestWithoutTicketListener() {             
          @Override
          public void onMalformedURLException(MalformedURLException e) {
            TalsaRenLogUtil.i(TAG, "onMalformedURLException=" + e.getMessage());
            ((Activity) context).finish();
          }
          
          @Override
          public void onIOException(IOException e) {
            TalsaRenLogUtil.i(TAG, "onIOException=" + e.getMessage());
            ((Activity) context).finish();
          }
          
          @Override
          public void onFileNotFoundException(FileNotFoundException e) {
            TalsaRenLogUtil.i(TAG, "onFileNotFoundException=" + e.getMessage());
            ((Activity) context).finish();
          }
          
          @Override
          public void onComplete(String response)   {
            int code = -1;
            TalsaRenLogUtil.i(TAG, "CLstore.resp:" + response);
            try  {
              JSONObject s = new JSONObject(response);                
              // The JSONObject constructor throws on a reply that is not JSON, and getInt throws
              // when code is missing or not numeric. Both land in the catch, which reports -1 to
              // clstoreListener.
              code = (int) s.getInt("code");
              if (code == 0)  {                
                // payAmount is converted to micro units for adPurchase. For example, 5500.0
                // becomes 5500000000 and is reported as 5500 KRW; the cast truncates any digits
                // beyond six decimal places.
                TalsaRenADPurchase.adPurchase(context,item,"KRW",String.valueOf(payAmount),(long)(payAmount*1000000),"Cultureland");
                
                TalsaRen.clstoreListener.onComplete(0, "支付成功");    
              } else  {
                TalsaRen.clstoreListener.onComplete(-1, "支付失败，code不为0，code=" + code);    
              }
              TalsaRenLogUtil.i(TAG, "CLstore--onComplete--code:" + code);
              String msg = null;
              TalsaRenLogUtil.i(TAG, "CLstore--onComplete--msg:" + msg);
            } catch (Exception e)  {
              e.printStackTrace();
              TalsaRen.clstoreListener.onComplete(-1, "支付失败，解析code异常");
            }
            ((Activity) context).finish();
          }
        }
     );
  }
}
