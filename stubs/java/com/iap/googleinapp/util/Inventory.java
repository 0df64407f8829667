package com.iap.googleinapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Google Play billing stand-in (see IabHelper): the owned purchases and the product
 * details that an inventory query found, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails skuDetails) {
		details.put(skuDetails.getSku(), skuDetails);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	@Override
	public String toString() {
		return "Inventory: owned " + purchases.keySet() + ", details " + details.keySet();
	}
}
