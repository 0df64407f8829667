package com.iap.tstore.pdu;

import java.util.List;

/**
 * The T store plugin's answer to a purchase request; result.code "0000" is a paid purchase.
 */
public class Response {
	public String method;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public List<Product> product;
	}

	public static class Product {
		public String id;
		public String name;
		public double price;
	}

	@Override
	public String toString() {
		// Assumes result is set, which ConverterFactory.fromJson ensures. A missing product list
		// counts as 0.
		return "Response[method=" + method + ", code=" + result.code + ", message=" + result.message + ", txid=" + result.txid
				+ ", products=" + (result.product == null ? 0 : result.product.size()) + "]";
	}
}
