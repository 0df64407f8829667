package com.naver.android.appstore.iap;

/**
 * Part of the Naver app store stand-in (see NIAPHelper): a consumable product and its price in
 * won.
 */
public class Product {
	private final String productCode;
	private final int price;

	Product(String productCode, int price) {
		this.productCode = productCode;
		this.price = price;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductName() {
		return productCode;
	}

	public int getProductPrice() {
		return price;
	}

	public int getSellPrice() {
		return price;
	}

	public String getAdvantage() {
		return "";
	}

	public String getProductStatus() {
		return "SALE";
	}

	public String getProductType() {
		return "CONSUMABLE";
	}
}
