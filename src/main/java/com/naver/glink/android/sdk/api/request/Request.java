/*
 * Sends one cafe API call through Volley and turns its JSON reply into a Response subtype for a
 * RequestListener. Requests builds each call, and execute() adds it to a single queue shared by
 * every request and created on first use. Each call sends the configured client keys and, when
 * there is a session, a Bearer token. Parsing runs off the main thread. deliverResponse and
 * deliverError then close the call's loading dialog, tell the listener, and always end with
 * onFinally.
 */
package com.naver.glink.android.sdk.api.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.GlinkConfigure;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;
import com.naver.glink.android.sdk.util.LoginUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the cafe API: sent with the client's keys and the login token through Volley, its JSON
 * answer read into T and handed to the listener on the main thread.
 */
public class Request<T extends Response> extends com.android.volley.Request<T> {
  /**
   * One Gson instance serves every request's parsing.
   */
  private static final Gson GSON = new Gson();
  /**
   * Created lazily by the first execute() and reused by all later requests; built on the
   * application context so the queue does not hold an activity.
   */
  private static RequestQueue queue;

  /**
   * Gson reads the reply body into this class.
   */
  private final Class<T> type;
  /**
   * Form fields for POST; null for GET and upload calls.
   */
  private final Map<String, String> params;
  /**
   * Set by execute(); the deliver methods use it, so a request must be executed before Volley can
   * answer it.
   */
  private RequestListener<T> listener;
  /**
   * When set, these bytes and their content type replace the form-encoded params.
   */
  private byte[] body;
  private String bodyType;

  Request(int method, String url, Map<String, String> params, Class<T> type) {
    // The Volley error listener is left null because deliverError is overridden and reports
    // failures to the RequestListener instead.
    super(method, url, null);
    this.type = type;
    this.params = params;
    // Every call goes to the network; no reply is served from Volley's cache.
    setShouldCache(false);
  }

  /** Sends the bytes of a file as the body, in place of the form. */
  Request<T> setBody(byte[] body, String bodyType) {
    this.body = body;
    this.bodyType = bodyType;
    // Returns this so the call can be chained onto the factory that built the request.
    return this;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    // Without set bytes, Volley encodes getParams() as the body; GET requests carry null params.
    return body != null ? body : super.getBody();
  }

  @Override
  public String getBodyContentType() {
    // Without a set type, Volley's form content type is used.
    return bodyType != null ? bodyType : super.getBodyContentType();
  }

  public void execute(Activity activity, RequestListener<T> listener) {
    this.listener = listener;
    // The loading dialog is keyed by this request, so deliver and cancel can close exactly this
    // one.
    if (listener.showsLoading) {
      ProgressDialogHelper.showKeyedDialog(activity, loadingKey());
    }
    // The check is not synchronized, so it relies on execute() being called from the main thread.
    if (queue == null) {
      queue = Volley.newRequestQueue(activity.getApplicationContext());
    }
    queue.add(this);
  }

  private String loadingKey() {
    // Identity hash of this request object, so the same key comes back for show, dismiss and
    // cancel.
    return String.valueOf(System.identityHashCode(this));
  }

  @Override
  public void cancel() {
    super.cancel();
    // Volley delivers nothing for a cancelled request, so the dialog must be closed here or it
    // would stay open.
    ProgressDialogHelper.dismissKeyedDialog(loadingKey());
  }

  @Override
  protected Map<String, String> getParams() {
    return params;
  }

  @Override
  public Map<String, String> getHeaders() {
    // Headers are built fresh on each send, so a login or logout between calls is picked up.
    GlinkConfigure configure = GlinkConfig.getConfigure();
    Map<String, String> headers = new HashMap<>();
    headers.put("X-Naver-Client-Id", configure.clientId);
    headers.put("X-Naver-Client-Secret", configure.clientSecret);
    String token = LoginUtils.getSessionData(GlinkConfig.getContext()).accessToken;
    // No Authorization header is sent without a session; the call then goes out with only the
    // client keys.
    if (token != null) {
      headers.put("Authorization", "Bearer " + token);
    }
    return headers;
  }

  /** The SDK's part of the user agent of the article page. */
  public String getUserAgent() {
    // The phase's enum name, lower-cased, after "glink/".
    return "glink/" + GlinkConfig.getConfigure().phase.name().toLowerCase();
  }

  @Override
  protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes with the charset from the Content-Type header, or UTF-8 when none is given.
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
      // Null cache entry, which matches setShouldCache(false).
      return com.android.volley.Response.success(GSON.fromJson(json, type), null);
    } catch (UnsupportedEncodingException | RuntimeException e) {
      return com.android.volley.Response.error(new ParseError(e));
    }
  }

  @Override
  protected void deliverResponse(T response) {
    ProgressDialogHelper.dismissKeyedDialog(loadingKey());
    // An HTTP success can still carry an API error in its body; such a reply goes to onFailure
    // with a null VolleyError.
    if (response.getError() == null) {
      listener.onSuccess(response);
    } else {
      listener.onFailure(response, null);
    }
    listener.onFinally(response, null);
  }

  @Override
  public void deliverError(VolleyError error) {
    ProgressDialogHelper.dismissKeyedDialog(loadingKey());
    // Transport and parse failures have no parsed body, so onFailure and onFinally get a null
    // response.
    listener.onFailure(null, error);
    listener.onFinally(null, error);
  }
}
