package com.ixvanex.android.payment.http;

/**
 * The message for a result code that came without one.
 */
public class ErrorMessage {

    /**
     * Any other code, null included, gets the generic text with the code. 9998 is what Request
     * gives a failed call.
     */
    public String getMessage(String retCode) {
        if ("0000".equals(retCode)) {
            return "정상 처리되었습니다.";
        } else if ("9998".equals(retCode)) {
            return "네트워크 오류가 발생했습니다.";
        } else if ("9999".equals(retCode)) {
            return "사용자가 창을 닫았습니다.";
        }
        return "알 수 없는 오류입니다. (" + retCode + ")";
    }
}
