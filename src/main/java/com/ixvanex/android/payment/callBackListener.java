/*
 * Receives every result of Payment as a string; dispatchCallback maps type 1 to sign-in, 2
 * products, 3 payment, 5 open, 6 close, 7 history and 8 alert status.
 */
package com.ixvanex.android.payment;

public interface callBackListener{
	public abstract void signInCallBack(String data);
	public abstract void productsCallBack(String data);
	public abstract void paymentCallBack(String data);
	public abstract void closeCallBack(String data);
	public abstract void openCallBack();
	public abstract void alertStatusCallBack( String status );
	public abstract void historyCallBack( String data );
}
