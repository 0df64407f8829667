package com.naver.android.appstore.iap;

/**
 * Part of the Naver app store stand-in (see NIAPHelper): why a call failed.
 */
public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE, SIGNATURE_VERIFICATION_ERROR, USER_NOT_LOGGED_IN, PRODUCT_NOT_OWNED,
	PURCHASE_PROCESS_NOT_WORKED, NETWORK_ERROR, PRODUCT_ALREADY_OWNED
}
