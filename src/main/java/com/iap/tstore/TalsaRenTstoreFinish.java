/*
 * Reports a finished T store payment to the server at TalsaRen.Tstore_CALLBACK_URL with order,
 * receipt, device and login fields. It tells TalsaRen.tstoreListenter about success when the
 * response code is 0. For any other code it sends the receipt and txid to Tstore_CHECK_URL. If
 * that check returns 0, it records the purchase through TalsaRenADPurchase, and the listener is
 * not called on this path.
 */
package com.iap.tstore;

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

public class TalsaRenTstoreFinish {
    static String TAG = TalsaRenTstoreFinish.class.getSimpleName();

    /**
     * appID arrives upper-cased, sdkOrderId is sent as "tId", txid as "orderId", and the first
     * product's id as "item".
     */
    public static void LMTsotreFinsh(final Context context, String appID, String sdkOrderId, String item, double charge_amount, String serverID, String pay_ext, final String txid, final String receipt) {


        Bundle param = new Bundle();

        param.putString("appid", appID);
        param.putString("tId", sdkOrderId);

        param.putString("item", item);

        // product_id carries the game id, not the purchased product, which travels as "item".
        param.putString("product_id", TalsaRen.GAME_ID);

        param.putDouble("pay_amount", charge_amount);
        param.putString("server_id", serverID);

        param.putString("pay_ext", pay_ext);

        param.putString("orderId", txid);

        param.putString("signdata", receipt);

        // Falls back to the MAC address when no device id is available; getLocalDeviceId is called
        // twice.
        if (TalsaRenUtil.getLocalDeviceId(context) != null) {
            param.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
        } else {
            param.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
        }

        param.putString("udid2", TalsaRen.LMGooggleID);

        param.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
        param.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
        param.putString("union_id", TalsaRen.UNION_ID);
        param.putString("child_union_id", TalsaRen.UNION_SUB_ID);
        param.putString("game_code", TalsaRen.GAMECODE);
        param.putString("v", "Android2.0.2");
        param.putString("cid", "21");

        TalsaRen.asyncRequestWithoutTicket(TalsaRen.Tstore_CALLBACK_URL, param, "POST", new TalsaRen.IRequestWithoutTicketListener() {
            @Override
            public void onComplete(final String response) {

                TalsaRenLogUtil.i(TAG, "Tstore.resp:"+response);
                JSONObject json = null;
                try {
                    int code = 0;
                    String msg = null;
                    json = new JSONObject(response);
                    // A missing or non-integer "code" throws and is caught below, so the listener
                    // gets no call.
                    code = json.getInt("code");
                    if (code == 0) {
                        TalsaRen.tstoreListenter.onComplete(0, "支付成功");
                    } else {
                        msg = json.getString("message");
                        Bundle param = new Bundle();
                        param.putString("signdata", receipt);
                        param.putString("orderId", txid);
                        param.putString("appid", appID);
                        // The fallback check sends only the receipt, the order id and the app id.
                        TalsaRen.asyncRequest(TalsaRen.Tstore_CHECK_URL, param, "GET", new TalsaRen.IRequestListener() {
                            @Override
                            public void onComplete(int checkCode, String checkMsg, String checkData) {
                                if (checkCode == 0) {
                                    // Amount in millionths: 1100.0 becomes 1100000000, reported in
                                    // KRW.
                                    TalsaRenADPurchase.adPurchase(context, item, "KRW", String.valueOf(charge_amount), (long) (charge_amount * 1000000), "Tstore");
                                }
                                TalsaRenLogUtil.i(TAG, "Tstore.code:"+checkCode);
                                TalsaRenLogUtil.i(TAG, "Tstore.msg:"+checkMsg);
                            }

                            @Override
                            public void onMalformedURLException(MalformedURLException e) {

                            }

                            @Override
                            public void onIOException(IOException e) {

                            }

                            @Override
                            public void onFileNotFoundException(FileNotFoundException e) {

                            }
                        });
                    }
                    // msg stays null when code is 0, since "message" is read only on failure.
                    TalsaRenLogUtil.i(TAG, "Tstore.code:"+code);
                    TalsaRenLogUtil.i(TAG, "Tstore.msg:"+msg);
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }


            // Network failures of the report request are ignored, so tstoreListenter receives no
            // call for them.
            @Override
            public void onMalformedURLException(MalformedURLException e) {

            }

            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {

            }
        });

    }

}
