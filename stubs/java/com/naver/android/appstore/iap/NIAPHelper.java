/*
 * Imitates the Naver in-app purchase helper in memory: each call posts its answer to the main
 * looper, a payment reads the static payNext flag once and clears it, paid purchases go into the
 * shared owned map keyed by paymentSeq until consumeAsync removes them, and reset() clears both.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the Naver app store's in-app purchase helper; there is no Naver app store here.
 * It sells every product for 1,100 KRW and signs each purchase (SHA1withRSA) with the store's key,
 * whose public half is PUBLIC_KEY. A payment is answered on the main thread: cancelled, that is
 * unpaid, unless a test's own call to payNext() made the next one paid. Paid items stay owned
 * until they are consumed.
 */
public class NIAPHelper {
	private static final KeyPair STORE_KEY = storeKey();
	/** The store's public key, X.509 in Base64, as the developer console shows it. */
	public static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(STORE_KEY.getPublic().getEncoded());
	static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
	private static boolean payNext;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Context context;
	private boolean initialized;

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetProductDetailsListener {
		void onSuccess(List<Product> validProducts, List<InvalidProduct> invalidProducts);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType errorType);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onCancel();

		void onFail(NIAPHelperErrorType errorType);
	}

	/**
	 * The public key argument is ignored here, whereas the Naver SDK uses it to verify purchase
	 * signatures, so SIGNATURE_VERIFICATION_ERROR never arises.
	 */
	public NIAPHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	private static KeyPair storeKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For a test's own call only: the next payment is paid. */
	public static void payNext() {
		payNext = true;
	}

	public static void reset() {
		payNext = false;
		owned.clear();
	}

	public void initialize(final OnInitializeFinishedListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				initialized = true;
				listener.onSuccess();
			}
		});
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Opens the store's page of the Naver app store app. */
	public void updateOrInstallAppstore(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.appstore")));
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		final List<Purchase> purchases = new ArrayList<Purchase>(owned.values());
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(purchases);
			}
		});
	}

	public void getProductDetailsAsync(List<String> productCodes, final GetProductDetailsListener listener) {
		final List<Product> products = new ArrayList<Product>();
		for (String code : productCodes) {
			products.add(new Product(code, 1100));
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(products, new ArrayList<InvalidProduct>());
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final boolean wasOwned = owned.remove(purchase.getPaymentSeq()) != null;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (wasOwned) {
					listener.onSuccess(purchase);
				} else {
					listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
				}
			}
		});
	}

	public void requestPayment(Activity activity, final String productCode, final String developerPayload, int requestCode,
			final RequestPaymentListener listener) {
		final boolean paid = payNext;
		payNext = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!paid) {
					listener.onCancel();
					return;
				}
				try {
					String json = new JSONObject().put("paymentSeq", "NP" + UUID.randomUUID().toString().replace("-", ""))
							.put("purchaseToken", UUID.randomUUID().toString()).put("productCode", productCode)
							.put("developerPayload", developerPayload).put("appName", context.getPackageName())
							.put("nonce", new Random().nextInt(Integer.MAX_VALUE)).put("purchaseTime", System.currentTimeMillis()).toString();
					Signature signer = Signature.getInstance("SHA1withRSA");
					signer.initSign(STORE_KEY.getPrivate());
					signer.update(json.getBytes("UTF-8"));
					Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
					owned.put(purchase.getPaymentSeq(), purchase);
					listener.onSuccess(purchase);
				} catch (Exception e) {
					listener.onFail(NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED);
				}
			}
		});
	}

	/**
	 * Always false here; the Naver SDK takes the payment activity's result through this call, but
	 * requestPayment here answers by itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void terminate() {
		initialized = false;
	}
}
