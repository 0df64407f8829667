/*
 * Posts form-encoded parameters to the payment service on a new thread for each call. It hands the
 * answer's body, as text, to the given handler in a message with what 0, so the caller reads it on
 * the handler's thread.
 */
package com.ixvanex.android.payment.http;

import android.app.Activity;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Calls the payment service: a request posts its parameters on a thread of its own and hands the
 * answer's body to the handler; a failed call comes as code 9998.
 */
public class Request {

    public Request(Activity activity) {
    }

    /** One name=value query fragment, the value URL-encoded. */
    public static String makeParam(String name, String value) {
        try {
            // Only the value is encoded, and null becomes empty: makeParam("a", "x y") gives
            // "a=x+y".
            return name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void getData(final String url, final String param, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(param.getBytes("UTF-8"));
                    out.close();
                    // For an HTTP error status getInputStream throws, so 4xx and 5xx answers also
                    // end in the 9998 body.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    body = bytes.toString("UTF-8");
                } catch (IOException e) {
                    // The message is JSON-quoted, and a null one becomes the text null: an
                    // exception with message "timeout" yields
                    // {"code":9998,"message":"timeout","data":[]}.
                    body = "{\"code\":9998,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + ",\"data\":[]}";
                }
                // Sent on both paths, so the handler gets exactly one message per call.
                handler.obtainMessage(0, body).sendToTarget();
            }
        }.start();
    }
}
