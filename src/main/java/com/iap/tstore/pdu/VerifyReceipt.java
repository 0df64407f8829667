/*
 * Gson fills the fields by name from the confirmation's JSON, so each field name, underscores
 * included, is the JSON key; the product entries keep private fields behind getters.
 */
package com.iap.tstore.pdu;

import java.util.List;

/**
 * The T store's answer to a receipt confirmation (digitalsignconfirm.iap).
 */
public class VerifyReceipt {
	public int status;
	public String detail;
	public String message;
	public int count;
	public List<Product> product;

	public static class Product {
		private String appid;
		private String tid;
		private double charge_amount;
		private String log_time;
		private String product_id;

		public String getAppid() {
			return appid;
		}

		public String getTid() {
			return tid;
		}

		public double getCharge_amount() {
			return charge_amount;
		}

		public String getLog_time() {
			return log_time;
		}

		public String getProduct_id() {
			return product_id;
		}
	}

	@Override
	public String toString() {
		// The product list is left out; only status, detail, message and count show.
		return "VerifyReceipt[status=" + status + ", detail=" + detail + ", message=" + message + ", count=" + count + "]";
	}
}
