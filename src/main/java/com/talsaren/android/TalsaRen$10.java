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
            // The code field must be an integer string; a non-numeric value makes parseInt throw,
            // and the caller is then never notified.
            str = jSONObject.getString("code");
            String string = jSONObject.getString("message");
            TalsaRenLogUtil.i("TalsaRen", "change_pwd_code:" + str);
            TalsaRenLogUtil.i("TalsaRen", "change_pwd_msg:" + string);
            this.val$changePwdListener.onComplete(Integer.parseInt(str), string);
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
        }
    }

    /**
     * Network failures are ignored here, so the change-password listener gets no callback at all
     * on these paths.
     */
    @Override
    public void onFileNotFoundException(FileNotFoundException fileNotFoundException) {
    }

    @Override
    public void onIOException(IOException iOException) {
    }

    @Override
    public void onMalformedURLException(MalformedURLException malformedURLException) {
    }
}
