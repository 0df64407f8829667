package com.naver.android.appstore.iap;

/**
 * Part of the Naver app store stand-in (see NIAPHelper): a product code that the store does not
 * sell. The stand-in sells every code, so it makes none.
 */
public class InvalidProduct {
	private final String productCode;

	InvalidProduct(String productCode) {
		this.productCode = productCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getErrorMessage() {
		return "unknown product " + productCode;
	}

	public String getErrorCode() {
		return "PRODUCT_NOT_FOUND";
	}
}
