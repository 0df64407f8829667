/*
 * Turns the raw change-password reply into the caller's code and message: the JSON's code and
 * message, -1 when the reply does not parse, and -3, -2 or -4 for a missing page, an I/O failure
 * or a bad URL.
 */
package com.talsaren.android;

import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenChangePwdListener implements TalsaRen.IRequestWithoutTicketListener {
    private final TalsaRen.IChangePwdListener changePwdListener;

    TalsaRenChangePwdListener(TalsaRen.IChangePwdListener changePwdListener) {
        this.changePwdListener = changePwdListener;
    }

    @Override
    public void onComplete(String response) {
        TalsaRenLogUtil.i("TalsaRen", "change_pwd:" + response);
        try {
            JSONObject json = new JSONObject(response);
            // The code arrives as a string and goes through parseInt, so "0" becomes 0; a
            // non-numeric code ends in the -1 branch.
            String code = json.getString("code");
            String message = json.getString("message");
            TalsaRenLogUtil.i("TalsaRen", "change_pwd_code:" + code);
            TalsaRenLogUtil.i("TalsaRen", "change_pwd_msg:" + message);
            // An exception thrown by the caller's listener here is also caught below, so that
            // listener can be called a second time, with -1.
            this.changePwdListener.onComplete(Integer.parseInt(code), message);
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
            this.changePwdListener.onComplete(-1, e.getMessage());
        }
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        this.changePwdListener.onComplete(-3, e.getMessage());
    }

    @Override
    public void onIOException(IOException e) {
        this.changePwdListener.onComplete(-2, e.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        this.changePwdListener.onComplete(-4, e.getMessage());
    }
}
