package com.talsaren.android;

import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Handles the change-password response by passing the server's numeric code and message to the
 * caller.
 */
class TalsaRen$10 implements TalsaRen.IRequestWithoutTicketListener {
    private final TalsaRen.IChangePwdListener val$changePwdListener;

    TalsaRen$10(TalsaRen.IChangePwdListener changePwdListener) {
        this.val$changePwdListener = changePwdListener;
    }

    @Override
    public void onComplete(String str) {
        TalsaRenLogUtil.i("TalsaRen", "change_pwd:" + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            str = jSONObject.getString("code");
            String string = jSONObject.getString("message");
            TalsaRenLogUtil.i("TalsaRen", "change_pwd_code:" + str);
            TalsaRenLogUtil.i("TalsaRen", "change_pwd_msg:" + string);
            this.val$changePwdListener.onComplete(Integer.parseInt(str), string);
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
            this.val$changePwdListener.onComplete(-1, e.getMessage());
        }
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException fileNotFoundException) {
        this.val$changePwdListener.onComplete(-3, fileNotFoundException.getMessage());
    }

    @Override
    public void onIOException(IOException iOException) {
        this.val$changePwdListener.onComplete(-2, iOException.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException malformedURLException) {
        this.val$changePwdListener.onComplete(-4, malformedURLException.getMessage());
    }
}
