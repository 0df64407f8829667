package com.naver.glink.android.sdk.api.listener;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.Response;

/**
 * Hears how a cafe API call ends: onSuccess or onFailure, then onFinally.
 */
public class RequestListener<T extends Response> {
  /** Whether a loading dialog shows while the call runs. */
  public final boolean showsLoading;

  /**
   * No loading dialog by default.
   */
  public RequestListener() {
    this(false);
  }

  public RequestListener(boolean showsLoading) {
    this.showsLoading = showsLoading;
  }

  /** The server answered without an error. */
  public void onSuccess(T response) {}

  /** The call failed (error), or the server answered with an error (response). */
  public void onFailure(T response, VolleyError error) {}

  /**
   * Every handler does nothing unless overridden. This one runs after either outcome with the same
   * arguments.
   */
  public void onFinally(T response, VolleyError error) {}
}
