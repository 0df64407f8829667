/*
 * Runs a single in-app purchase of a consumable product through the NIAPHelper store library
 * inside an otherwise empty activity, and reports each failure to TalsaRen.nstoreListener with
 * code -1. onCreate reads the product, server and extra data from the intent, then loadNiapHelper
 * picks the public key and loadNiapInit starts initialization. A successful initialization queries
 * past purchases, so matching consumables get consumed, and queries product details, whose success
 * records the price and starts the payment. The payment result comes back through onActivityResult
 * to the helper, then to requestPaymentListener, which checks payload and signature, records the
 * payment and consumes it. consumeListener then hands the purchase to TalsaRenNstoreConsumeFinish.
 */
package com.iap.nstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;
import com.talralio.TalsaRenTalraLio;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Static fields carry the purchase context between this activity's listeners, so a newer instance
 * of the activity overwrites what an older one set.
 */
public class TalsaRenNstorePurchaseActivity extends Activity {
    private static final int NIAP_REQUEST_CODE = 100;
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Set by loadNiapHelper, then read by isValidSignature and by onRestart when the helper is
     * rebuilt.
     */
    private static String BASE64_PUBLIC_KEY = "";

    NIAPHelper niapHelper = null;
    /**
     * Filled from the "productId" intent extra in onCreate, and compared against each purchase's
     * product code to decide what gets consumed.
     */
    static String PRODUCT_CODE_CONSUMABLE;
    static String NServerId;

    static String NPayExt;
    /**
     * Holds the price of the last valid product from the details query; it is passed as text to
     * the pay mark and as an int to the consume-finish step.
     */
    static int pay_amount;


    static ArrayList<String> PRODUCT_CODE_LIST;
    /**
     * Read once when the instance is created, so a login change afterwards does not alter the
     * payload this instance builds or expects.
     */
    final String userId = TalsaRen.LOGIN_AUTH_USERID;
    static String TAG = TalsaRenNstorePurchaseActivity.class.getSimpleName();
    LinearLayout layout;

    NIAPHelper.OnInitializeFinishedListener onInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            // initialize 에러 처리
            if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                // Even after sending the user to install or update the store, the code below still
                // reports the initialization as failed.
                niapHelper.updateOrInstallAppstore(TalsaRenNstorePurchaseActivity.this);
            } else { // 그외 에러
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "NIAPHelper initialize failed:" + errorType);
            }

            // Every initialization failure reaches the caller as -1, whichever branch ran above.
            TalsaRen.nstoreListener.onComplete(-1, "Initialization has failed.");
        }

        @Override
        public void onSuccess() {
            // initialzie 성공 이후 처리
            if (niapHelper != null) {
                // Queries the purchase history first, so a consumable bought earlier but never
                // consumed goes through getPurchasesListener and then consumeAsync.
                niapHelper.getPurchasesAsync(getPurchasesListener);

                // 2. 상품 조회 결제전 데이터 검증을 위해서 해당 데이터ID들의 상품을 조회한다.
                // 상품 리스트 생성
                PRODUCT_CODE_LIST = new ArrayList<String>();
                // 조회 할 상품 리스트 추가
                PRODUCT_CODE_LIST.add(PRODUCT_CODE_CONSUMABLE);
                // Only the one product code from the intent is queried; a success on this query is
                // what starts the payment.
                niapHelper.getProductDetailsAsync(PRODUCT_CODE_LIST, getProductDetailsListener);

                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "NIAPHelper initialize finished");
                Log.d(TAG, "initialize finished.");
            }
        }
    };

    // 상품 및 가격 정보 조회하기 위한 리스너
    NIAPHelper.GetProductDetailsListener getProductDetailsListener = new NIAPHelper.GetProductDetailsListener() {

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "error has occurred on getProductDetails:" + errorType);
            TalsaRen.nstoreListener.onComplete(-1, "error has occurred on getProductDetails:" + errorType);
        }

        @Override
        public void onSuccess(List<Product> validProductList, List<InvalidProduct> inValidProductList) {
            for (Product product : validProductList) {
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, product.getProductName() + "(KRW" + product.getSellPrice() + ") ");
            }

            TalsaRenLogUtil.i(TAG, "查找物品相关信息成功.");
            TalsaRenLogUtil.i(TAG, "查找物品相关信息成功.validProductList.size()" + validProductList.size());
            TalsaRenLogUtil.i(TAG, "查找物品相关信息成功.inValidProductList.size()" + inValidProductList.size());
            for (InvalidProduct inValidProduct : inValidProductList) {
                TalsaRenLogUtil.i(TAG, inValidProduct.getProductCode());
                TalsaRenLogUtil.i(TAG, inValidProduct.getErrorMessage());
                TalsaRenLogUtil.i(TAG, inValidProduct.getErrorCode());
            }

            // One payment request is made per valid product, and pay_amount ends up holding the
            // last product's getProductPrice, not its sell price. If the valid list is empty, no
            // payment starts and nstoreListener gets no call from this method.
            for (Product validProduct : validProductList) {
                pay_amount = validProduct.getProductPrice();
                TalsaRenLogUtil.i(TAG, "validProduct.getProductCode():" + validProduct.getProductCode());
                TalsaRenLogUtil.i(TAG, "validProduct.getProductPrice():" + validProduct.getProductPrice());
                TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():" + validProduct.getSellPrice());
                TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():" + validProduct.getProductName());
                TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():" + validProduct.getAdvantage());
                TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():" + validProduct.getProductStatus());
                TalsaRenLogUtil.i(TAG, "validProduct.getSellPrice():" + validProduct.getProductType());

                // Requires an initialized helper; LMNIapBuy does nothing otherwise.
                LMNIapBuy();
            }

        }
    };

    // 사용자 구매 내역 조회를 위한 리스너
    NIAPHelper.GetPurchasesListener getPurchasesListener = new NIAPHelper.GetPurchasesListener() {
        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            // Each failure type gets its own message, and all of them report -1.
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"Purchase signature verification has been failed:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "Purchase signature verification has been failed:" + errorType);
            } else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"getPurchasesListener - Please login NAVER APPSTORE.:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "getPurchasesListener - Please login NAVER APPSTORE" + errorType);
            } else { // 그외 에러
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"getPurchasesAsync failed:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "getPurchasesAsync failed:" + errorType);
            }
        }

        @Override
        public void onSuccess(List<Purchase> purchaseList) {
            if (niapHelper != null) {
                //NAVER APPSTORE로 부터 구매 내역을 가져왔다. 가져온 구매 내역에 대해 개발사는 이미 정산했는지, 정산한 이후인지 확인할 수 있다.
                for (Purchase purchase : purchaseList) {
                    // 개발자는 payload verification 을 자체 수행한다.
                    boolean isPayloadValid = verifyDeveloperPayload(userId, purchase);
                    // The first purchase that fails the payload check stops the loop, so later
                    // purchases are neither checked nor consumed, and nstoreListener is not
                    // called.
                    if (isPayloadValid == false) {
                        TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"Error has occurred while getting purchased list. Payload verification failed.");
                        return;
                    }

                    // Verifies against BASE64_PUBLIC_KEY; any exception inside counts as invalid.
                    boolean isSignatureValid = isValidSignature(purchase.getSignature(), purchase.getOriginalPurchaseAsJsonText());
                    if (!isSignatureValid) {
                        TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"Error has occurred while getting purchased list. Signature verification failed.");
                        return;
                    }

                    // 해당 과정에서 소모성 상품을 소비함
                    if (purchase.getProductCode().equals(PRODUCT_CODE_CONSUMABLE)) {
                        // Only purchases of the current product code are consumed; other products
                        // in the history are left as they are.
                        niapHelper.consumeAsync(purchase, consumeListener);
                    }
                }
            }
        }
    };

    // 상품 소비하기 위해 사용하는 리스너
    NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            // Both failure branches report -1 after showing a toast.
            if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "You don't have product:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "You don't have product:" + errorType);
            } else { // 그외 에러
                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "consumeAsync failed:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "consumeAsync failed:" + errorType);
            }
        }

        @Override
        public void onSuccess(Purchase purchase) {
            // 소비 이후 처리
            if (purchase.getProductCode().equals(PRODUCT_CODE_CONSUMABLE)) {
                Log.e("kakao","TalsaRenNstoreConsumeFinish------!!!!!");
                // Purchases consumed from the history also end here, using the NServerId, NPayExt
                // and pay_amount of the current request.
                TalsaRenNstoreConsumeFinish.LMNstoreConsumeFinish(TalsaRenNstorePurchaseActivity.this,NServerId,purchase,NPayExt,pay_amount);
            }
        }
    };

    // NAVER APPSTORE 결제창 요청에 따른 이벤트 리스너

    NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
        // A cancelled payment reports -1 like any failure.
        @Override
        public void onCancel() {
            TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"Purchase has been canceled.");
            TalsaRen.nstoreListener.onComplete(-1, "Purchase has been canceled.");
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            // The signature branch only logs, while the other branches also show a toast; all of
            // them report -1.
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                TalsaRenLogUtil.i(TAG,"Purchase signature verification has been failed:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "Purchase signature verification has been failed:" + errorType);
            } else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
                TalsaRenLogUtil.i(TAG,"There is some problem on NAVER APPSTORE:"+errorType);
                TalsaRen.nstoreListener.onComplete(-1, "There is some problem on NAVER APPSTORE:" + errorType);

                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"There is some problem on NAVER APPSTORE:" + errorType);
            } else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
                TalsaRenLogUtil.i(TAG,"There is some network problem on purchasing. Please retry:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "There is some network problem on purchasing. Please retry:" + errorType);

                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"There is some network problem on purchasing. Please retry:" + errorType);

            } else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
                TalsaRenLogUtil.i(TAG,"You already owned same product:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "You already owned same product:" + errorType);

                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"You already owned same product:" + errorType);

            } else {
                TalsaRenLogUtil.i(TAG,"requestPayment fail:" + errorType);
                TalsaRen.nstoreListener.onComplete(-1, "requestPayment fail:" + errorType);

                TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"requestPayment fail:" + errorType);

            }
        }

        @Override
        public void onSuccess(Purchase purchase) {
            if (niapHelper != null) {

                // 구매(결제) 후 처리 해야 할 사항
                // 1. 데이터 검증
                // 1) 개발사는 구매가 성공된 구매 정보에 Payload와 Signature가 전달되는지 확인한다.
                // 2) Payload 는 개발사가 request시 입력했던 값이 돌아오는지 확인한다.
                boolean isPayloadValid = verifyDeveloperPayload(userId, purchase);
                // On payload or signature failure only a toast is shown, and nothing is consumed
                // or marked.
                if (isPayloadValid == false) {
                    TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this,"Error has occurred while purchasing. Payload verification failed.");
                } else {
                    // 3) signature 값이 존재하면 개발사는 서명 확인을 한다.
                    // 개발사는 여기에서 직접 Signature 인증을 하지만, 서버에서 인증을 수행하도록 권장한다.

                    boolean isSignatureValid = isValidSignature(purchase.getSignature(), purchase.getOriginalPurchaseAsJsonText());
                    if (!isSignatureValid) {
                        TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "Error has occurred while purchasing. Signature verification failed.");
                    } else {
                        //임시로 클라이언트에서 소비 API를 호출함.
                      if (purchase.getProductCode().equals(PRODUCT_CODE_CONSUMABLE)) {
                            TalsaRenMyToast.showMessage(TalsaRenNstorePurchaseActivity.this, "Thank you for buying.");
                            // Records the payment before consuming it; pay_amount is sent as a
                            // decimal string with currency "KRW".
                            TalsaRenNstorePayMark.talsarenPurchasePayMark(TalsaRenNstorePurchaseActivity.this,NPayExt, String.valueOf(pay_amount), "KRW", NServerId, purchase);
                            // The rest of the flow continues asynchronously in consumeListener.
                            niapHelper.consumeAsync(purchase, consumeListener);

                        }
                    }
                }
            }
        }
    };

    /**
     * Does nothing unless the helper exists and has finished initializing. Request code 100 lets
     * onActivityResult route the store's reply back to the helper.
     */
    final void LMNIapBuy() {
        if (niapHelper != null && niapHelper.isInitialized() == true) {
            String DeveloperPayload = getPayLoad(userId);
            niapHelper.requestPayment(this, PRODUCT_CODE_CONSUMABLE, DeveloperPayload, NIAP_REQUEST_CODE, requestPaymentListener);
        }
    }

    // Developer Payload를 검증한다.
    boolean verifyDeveloperPayload(String userId, Purchase purchase) {
        String payload1 = purchase.getDeveloperPayload();
        // The expected value is rebuilt from userId, so the check passes only if the purchase
        // carries exactly what LMNIapBuy sent. A null payload from the purchase makes equals
        // return false.
        return getPayLoad(userId).equals(payload1);
    }

    private String getPayLoad(String userId) {
        // Shared by request and verification, so both sides build the same string. For example,
        // userId "u1" gives "u1PayLoad!@#$%", and a null userId gives "nullPayLoad!@#$%".
        return userId + "PayLoad!@#$%";

    }

    // BASE64 형태로 저장된 publikey를 공개키로 변환한다.
    private PublicKey generatePublicKey(String encodedPublicKey) throws Exception {
        // Decodes the key from text into X.509-encoded bytes; badly formed Base64 throws here, and
        // isValidSignature catches it.
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(keySpec);
        } catch (GeneralSecurityException e) {
            // Wraps key-factory errors so the caller sees a single exception type.
            throw new Exception("Fail to create public RSA key.", e);
        }
    }

    // 결제 완료된 결제 정보를 내려받았을 시, 개발사는 결제 정보가 위조된 것인지 석명 확인 한다.
    // 개발사는 여기에서 직접 Signature 인증을 하지만, 서버에서 인증을 수행하도록 권장한다.
    final boolean isValidSignature(String purchaseSignature, String originalPurchaseAsJsonText) {
        // Any exception, from key parsing to decoding the signature, makes the result false.
        boolean res = false;
        try {
            PublicKey publicKey = generatePublicKey(BASE64_PUBLIC_KEY);
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The signed data is the purchase JSON exactly as received, encoded with the platform
            // default charset, which is UTF-8 on Android.
            sig.update(originalPurchaseAsJsonText.getBytes());

            // The signature arrives as Base64 text and is decoded before the RSA/SHA-1 check.
            res = sig.verify(Base64.decode(purchaseSignature, Base64.DEFAULT));
            Log.d(TAG, "Signature Veryfied - " + res);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return res;
    }

    //Nstore Request
    private void loadNiapHelper() {

        if (niapHelper == null) {
            if (niapHelper == null) {
                // A key from TalsaRenAdstrack takes priority; otherwise the cached value stored
                // under TalsaRenTalraLio.Nstore_channel is used. If both are empty, the method
                // returns with niapHelper still null, so loadNiapInit does nothing and no listener
                // ever fires.
                if (!TextUtils.isEmpty(TalsaRenAdstrack.Nstore_BASE64_PUBLIC_KEY)) {
                    BASE64_PUBLIC_KEY = TalsaRenAdstrack.Nstore_BASE64_PUBLIC_KEY;
                    TalsaRenLogUtil.i(TAG, "Nstore的网络请求key：" + BASE64_PUBLIC_KEY);
                } else {
                    String cacheText = TalsaRenCache.get(this).getAsString(TalsaRenTalraLio.Nstore_channel);
                    if (TextUtils.isEmpty(cacheText)) {
                        TalsaRenMyToast.showMessage(this, "Nstore init fail.");
                        return;
                    } else {
                        TalsaRenLogUtil.i(TAG, "Nstore的缓存key：" + cacheText);
                        BASE64_PUBLIC_KEY = cacheText;
                    }
                }
                TalsaRenLogUtil.i(TAG, "niaphelper开始初始化.");
                // The helper is only constructed here; initialize has to be called separately.
                niapHelper = new NIAPHelper(this, BASE64_PUBLIC_KEY);
            }
        }


    }

    //Nstore Request
    private void loadNiapInit() {

        if (niapHelper != null) {
            // Results arrive in onInitializeFinishedListener, which starts the queries.
            niapHelper.initialize(onInitializeFinishedListener);
        }

    }

    // NAVER APPSTORE 결제 처리 후 받은 결과를 NIAPHelper에게 전달해야 한다.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // If the helper is null, neither the helper nor super sees the result.
        if (niapHelper != null) {
            // handleActivityResult returns false for results it does not own; only those are
            // passed on to super.
            if (niapHelper.handleActivityResult(requestCode, resultCode, data) == false) { // 넘어온 데이터로 처리되지 않는다면  false 반환
                Log.d(TAG, "NIAP Helper does not handle onActivityResult");
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "NIAP Helper handles onActivityResult");
            }
        }
    }

    // Activity 종료시 자원 반환을 위해서 NIAPHelper.terminate() 메소드를 호출한다.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (niapHelper != null) {
            Log.d(TAG, "release helper");
            // Terminates the helper and drops the reference, so no further callbacks use it.
            niapHelper.terminate();
            niapHelper = null;
        }
        // Clears the static product list built during initialization.
        PRODUCT_CODE_LIST = null;
    }

    // 재 시작시 helper가 null인지 확인한다.
    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart Activity");
        super.onRestart();
        if (niapHelper == null) {
            Log.d(TAG, "onRestart - Recreate helper");
            // Rebuilds the helper with the last key loadNiapHelper stored in the static field.
            niapHelper = new NIAPHelper(this, BASE64_PUBLIC_KEY);
        }

        // helper의 initialize 상태를 확인한다.
        if (niapHelper.isInitialized() == false) {
            Log.d(TAG, "onRestart - Initialize helper");
            // Re-initializing runs the purchase and product queries again, which can start another
            // payment.
            niapHelper.initialize(onInitializeFinishedListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        TalsaRenLogUtil.i(TAG, "new出来的透明的activity：" + this);


        Intent intent = getIntent();
        // A missing extra leaves the value null; then no purchase's product code matches it, so
        // nothing gets consumed.
        PRODUCT_CODE_CONSUMABLE = intent.getStringExtra("productId");
        NPayExt = intent.getStringExtra("pay_ext");
        NServerId = intent.getStringExtra("serverId");


        // The helper has to exist before loadNiapInit, which skips initialization when it is null.
        loadNiapHelper();
        loadNiapInit();

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap anywhere on the empty layout closes the activity, and onDestroy then
                // terminates the helper.
                finish();
            }
        });

    }

}
