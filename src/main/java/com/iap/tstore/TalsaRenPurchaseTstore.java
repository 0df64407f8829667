/*
 * Starts a T store in-app purchase through the IapPlugin and follows a successful payment with two
 * reports. LMTstore works out the app id and environment, builds an order id and calls
 * requestPayment, which sends the makeRequest parameters to the plugin. A response with code
 * "0000" is posted to mUiHandler as message 101. The handler passes the receipt to
 * TalsaRenTstoreFinish and starts a ReceiptConfirm task, which posts it to the T store
 * verification endpoint and logs the parsed result. Failures go to TalsaRen.tstoreListenter with
 * code -1, and shared state lives in static fields and in instance fields set by LMTstore.
 */
package com.iap.tstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iap.tstore.helper.ConverterFactory;
import com.iap.tstore.helper.ParamsBuilder;
import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.talralio.TalsaRenTalraLio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenPurchaseTstore {
    static String TAG = "TalsaRenPurchaseTstore";

    /**
     * Double-checked singleton; volatile makes a thread that sees a non-null sInstance also see it
     * fully constructed.
     */
    private static volatile TalsaRenPurchaseTstore sInstance = null;
    /**
     * Set by LMTstore and read by ReceiptConfirm; "0" means development.
     */
    private static String TstoreEnvironment;
    private IapPlugin mPlugin;
    /**
     * Request id read from the "req.id" entry of the plugin's returned Bundle; a non-empty value
     * makes requestPayment return true.
     */
    private String mRequestId;

    /**
     * Tcontext, TserverId and TpayExt are set by LMTstore just before requestPayment, because
     * mUiHandler reads them when a payment succeeds.
     */
    Context Tcontext;
    /**
     * Order id built by LMTstore from the current time in milliseconds plus the user id, and sent
     * to the plugin as "tid".
     */
    static String sdkOrderId = null;
    String TserverId;
    String TpayExt;

    static String TstoreAppId;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first calls getInstance. Message 101 carries a Response and message 200 carries a
     * String shown as a toast.
     */
    Handler mUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                Response response = (Response) msg.obj;
                JSONObject obj = new JSONObject();
                try {
                    // Needs TstoreAppId to be non-null; LMTstore checks it before any payment is
                    // sent.
                    obj.put("appid", TstoreAppId.toUpperCase());
                    obj.put("txid", response.result.txid);
                    TalsaRenLogUtil.i("Receipt", response.result.receipt.length() + " is the receipt ");
                    obj.put("signdata", response.result.receipt);
                    TalsaRenLogUtil.i(TAG, "Success while composing json data for verification receipt.");
                } catch (JSONException e) {
                    e.printStackTrace();
                    TalsaRenLogUtil.i(TAG, "Failed while composing json data for verification receipt.");
                }
                // Only the first product's id and price are forwarded, so the product list must
                // not be empty. The server report and the receipt check below run independently of
                // each other.
                TalsaRenTstoreFinish.LMTsotreFinsh(Tcontext, TstoreAppId.toUpperCase(), sdkOrderId, response.result.product.get(0).id, response.result.product.get(0).price, TserverId, TpayExt, response.result.txid, response.result.receipt);
                new ReceiptConfirm().execute(obj.toString());
            } else if (msg.what == 200) {

                // Shows the onError text or the request submission status from LMTstore.
                TalsaRenMyToast.showMessage(Tcontext, (String) msg.obj);
            }
        }
    };

    private TalsaRenPurchaseTstore() {
    }

    public static TalsaRenPurchaseTstore getInstance() {
        if (sInstance == null) {
            synchronized (TalsaRenPurchaseTstore.class) {
                if (sInstance == null) {
                    sInstance = new TalsaRenPurchaseTstore();
                }
            }
        }

        return sInstance;
    }

    /**
     * Trims and upper-cases appId and trims productId, so neither may be null; for example " abc1
     * " becomes "ABC1". product_name is sent empty, and tid and bpinfo are sent empty when
     * missing.
     */
    private String makeRequest(String appId, String productId, String tid) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("appid", appId.trim().toUpperCase()).put("product_id", productId.toString().trim());
        if (!TextUtils.isEmpty(""))
            builder.put("product_name", "");
        else
            builder.put("product_name", "");

        // tid carries sdkOrderId, which ties the plugin payment to this SDK's order.
        if (!TextUtils.isEmpty(tid))
            builder.put("tid", tid);
        else
            builder.put("tid", "");
        // bpinfo carries the same callback URL that TalsaRenTstoreFinish later posts to.
        if (!TextUtils.isEmpty(TalsaRen.Tstore_CALLBACK_URL))
            builder.put("bpinfo", TalsaRen.Tstore_CALLBACK_URL);
        else
            builder.put("bpinfo", "");

        return builder.build();
    }

    /**
     * To pay a item.
     */
    private boolean requestPayment(String appId, String productId, String tid, final TalsaRen.ITstoreListener tstoreListenter) {
        // The return value reports only whether the plugin accepted the request, taken from the
        // returned Bundle; the payment outcome arrives later through the callback.
        boolean result = false;

        String params = makeRequest(appId, productId, tid);
        TalsaRenLogUtil.i(TAG, "requestPayment.parameter:" + params);
        // The callback may run on a plugin thread. UI work goes through mUiHandler, but failures,
        // the plugin's errors included, go straight to TalsaRen.tstoreListenter, the static
        // listener, not the tstoreListenter argument.
        Bundle bundle = mPlugin.sendPaymentRequest(params, new IapPlugin.RequestCallback() {
            @Override
            public void onError(String identifier, String code, String msg) {
                // The plugin's error text is shown as a toast and also passed to the listener as
                // the failure message.
                mUiHandler.obtainMessage(200, "onError() identifier:" + identifier + " code:" + code + " msg:" + msg).sendToTarget();
                TalsaRen.tstoreListenter.onComplete(-1, msg);
            }

            @Override
            public void onResponse(IapResponse responseBody) {
                // A null body or a length of zero or less is treated as a failure before any
                // parsing.
                if (responseBody == null || responseBody.getContentLength() <= 0) {
                    TalsaRenLogUtil.i(TAG, "onResponse() response data is null");

                    TalsaRen.tstoreListenter.onComplete(-1, "response data is null");
                } else {
                    TalsaRenLogUtil.i(TAG, "IapResponse:" + responseBody.getContentLength());
                    TalsaRenLogUtil.i(TAG, "IapResponse:" + responseBody.getContentEncoding());
                    TalsaRenLogUtil.i(TAG, "IapResponse:" + responseBody.getContentToString());

                    // The converter's null return is how invalid JSON is detected below.
                    Response response = ConverterFactory.getConverter().fromJson(responseBody.getContentToString());
                    String responseString = responseBody.getContentToString();
                    if (response == null) {
                        TalsaRenLogUtil.i(TAG, "onResponse() invalid response data");

                        TalsaRen.tstoreListenter.onComplete(-1, "onResponse() invalid response data");
                    } else {

                        TalsaRenLogUtil.i(TAG, "Response String : " + responseString);
                        StringBuffer sb = new StringBuffer();
                        sb.append("onResponse() \n");
                        sb.append("From:" + responseBody.getContentToString()).append("\n").append("To:" + response.toString());
                        TalsaRenLogUtil.i(TAG, "sb.toString():" + sb.toString());
                        // "0000" is the only code treated as success; any other code is a failure.
                        // This assumes response.result is set.
                        if (!response.result.code.equals("0000")) {
                            TalsaRenLogUtil.i(TAG, "Failed to request to purchase a item");

                            TalsaRen.tstoreListenter.onComplete(-1, "Failed to request to purchase a item");
                        } else {
                            // Moves receipt handling onto the handler's thread; the listener is
                            // not called here, and success is reported later by
                            // TalsaRenTstoreFinish.
                            mUiHandler.obtainMessage(101, response).sendToTarget();
                        }
                    }
                }
            }
        });

        // A null Bundle, a missing "req.id" or an empty "req.id" leaves result false.
        if (bundle != null) {
            mRequestId = bundle.getString("req.id");
            if (mRequestId != null) {
                if (mRequestId.length() != 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Takes the receipt JSON as params[0] and returns the verification response body, or null.
     * onPostExecute only logs the result.
     */
    class ReceiptConfirm extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            String url = null;

            // "0" selects the development endpoint. Any other value, or none, selects production.
            if("0".equals(TstoreEnvironment))
                url = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
            else
                url = "https://iap.tstore.co.kr/digitalsignconfirm.iap";


            HttpPost post = new HttpPost(url);
            try {
                // Sends the JSON built by mUiHandler, with keys appid, txid and signdata, as a
                // UTF-8 body.
                StringEntity entity = new StringEntity(params[0], "UTF-8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            HttpResponse httpResponse = null;
            try {
                httpResponse = client.execute(post);

                // A body comes back only for HTTP 200 with an entity; any other status, or an
                // exception, falls through to return null.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        try {
                            InputStream instream = httpEntity.getContent();
                            String result = convertStreamToString(instream);
                            return result;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        final String convertStreamToString(InputStream is) throws IOException {
            // Reads the stream byte by byte until the end.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int currentByte = is.read();
            while (currentByte != -1) {
                baos.write(currentByte);
                currentByte = is.read();
            }

            // Decodes the bytes with the platform default charset.
            return baos.toString();
        }

        protected void onPostExecute(String log) {
            TalsaRenLogUtil.i(TAG, "需要解析的票据结果：" + log);
            // A null or empty body, as returned on any network failure, is only logged.
            if (TextUtils.isEmpty(log)) {
                TalsaRenLogUtil.i(TAG, "Failed to request to verify receipt.");
            } else {
                VerifyReceipt verifyreceipt = ConverterFactory.getConverter().fromJson2VerifyReceipt(log);
                // Guards the get(0) below against a missing or empty product list.
                if (verifyreceipt == null || verifyreceipt.product == null || verifyreceipt.product.isEmpty()) {
                    TalsaRenLogUtil.i(TAG, "Failed to request to verify receipt.");
                    return;
                }
                TalsaRenLogUtil.i(TAG, "开始解析票据：" + verifyreceipt.toString());
                TalsaRenLogUtil.i(TAG, "开始解析票据：" + verifyreceipt.detail);
                TalsaRenLogUtil.i(TAG, "开始解析票据：" + verifyreceipt.count);
                TalsaRenLogUtil.i(TAG, "开始解析票据：" + verifyreceipt.message);
                TalsaRenLogUtil.i(TAG, "开始解析票据：" + verifyreceipt.status);
                TalsaRenLogUtil.i(TAG, "开始解析票据：" + verifyreceipt.product);
                VerifyReceipt.Product pro = new VerifyReceipt.Product();
                // Only the first product is read.
                pro = verifyreceipt.product.get(0);
                TalsaRenLogUtil.i(TAG, "pro.getAppid():" + pro.getAppid());
                TalsaRenLogUtil.i(TAG, "pro.getTid():" + pro.getTid());
                TalsaRenLogUtil.i(TAG, "pro.getCharge_amount():" + pro.getCharge_amount());
                TalsaRenLogUtil.i(TAG, "pro.getLog_time():" + pro.getLog_time());
                TalsaRenLogUtil.i(TAG, "pro.getProduct_id():" + pro.getProduct_id());

            }
        }
    }

    // Resolves the Tstore app id and environment, then starts the payment via requestPayment().
    public void LMTstore(final Context context, String item, String serverId, String pay_ext, final TalsaRen.ITstoreListener tstoreListenter) {
        // Stored statically because the plugin callbacks and TalsaRenTstoreFinish report to
        // TalsaRen.tstoreListenter; each call replaces the previous listener.
        TalsaRen.tstoreListenter = tstoreListenter;

        // Both values are reloaded from the cache if either TalsaRenAdstrack value is empty. A
        // cached value overwrites the static field only when it is non-empty, so otherwise the
        // value from an earlier call stays.
        if (TextUtils.isEmpty(TalsaRenAdstrack.Tstore_Pay_Environment) || TextUtils.isEmpty(TalsaRenAdstrack.TstoreAppId)) {
            String mTstoreAppId = null;
            String TstoreEnv = null;
            TalsaRenCache cache = TalsaRenCache.get(context);
            mTstoreAppId = cache.getAsString(TalsaRenTalraLio.TstoreAppID_Channel);
            TstoreEnv = cache.getAsString(TalsaRenTalraLio.TstoreEnvironment_channel);
            if (!TextUtils.isEmpty(mTstoreAppId)) {
                TalsaRenLogUtil.i(TAG, "Tstore的缓存AppId：" + mTstoreAppId);
                TstoreAppId = mTstoreAppId;
            }

            if(!TextUtils.isEmpty(TstoreEnv)){

                TalsaRenLogUtil.i(TAG, "Tstore的缓存Environment：" + TstoreEnv);
                TstoreEnvironment = TstoreEnv;
            }

        } else {
            TstoreAppId = TalsaRenAdstrack.TstoreAppId;
            TstoreEnvironment = TalsaRenAdstrack.Tstore_Pay_Environment;
            TalsaRenLogUtil.i(TAG, "Tstore的网络请求AppId：" + TstoreAppId);
            TalsaRenLogUtil.i(TAG, "Tstore的网络请求Environment：" + TstoreEnvironment);
        }

        // Fails early, before the plugin is created or any shared field is changed.
        if (TextUtils.isEmpty(TstoreAppId)) {

            TalsaRenLogUtil.i(TAG, "Appid is null");
            TalsaRen.tstoreListenter.onComplete(-1, "Appid is null");
        } else if (TextUtils.isEmpty(item)) {
            TalsaRenLogUtil.i(TAG, "productId is null");
            TalsaRen.tstoreListenter.onComplete(-1, "productId is null");
        } else {
            // The plugin mode follows the TstoreEnvironment resolved above, cached or not.
            if("0".equals(TstoreEnvironment))
                mPlugin = IapPlugin.getPlugin(context, "development");
            else
                mPlugin = IapPlugin.getPlugin(context, "release");
            // These must be set before requestPayment, because a success message can reach
            // mUiHandler at any time afterwards.
            Tcontext = context;
            TserverId = serverId;
            TpayExt = pay_ext;

            StringBuilder builder = new StringBuilder();
            // For example, time 1234567890123 and user id "u7" give "1234567890123u7".
            builder.append(System.currentTimeMillis()).append(TalsaRen.LOGIN_AUTH_USERID);

            sdkOrderId = builder.toString();
            TalsaRenLogUtil.i(TAG, "生成订单号：" + sdkOrderId);
            if (TextUtils.isEmpty(sdkOrderId)) {
                TalsaRen.tstoreListenter.onComplete(-1, "订单号生成有误，请重试.");
                TalsaRenLogUtil.i(TAG, "Tstore 订单号生成有误，请重试");
            } else {
                boolean result = requestPayment(TstoreAppId, item, sdkOrderId, TalsaRen.tstoreListenter);
                // The toast reflects only whether the request was submitted, not whether the
                // payment went through.
                if (result) {
                    mUiHandler.obtainMessage(200, "Request Success !").sendToTarget();
                } else {
                    mUiHandler.obtainMessage(200, "Request Failure !").sendToTarget();
                }
            }
        }
    }
}
