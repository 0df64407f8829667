package com.naver.glink.android.sdk.api;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.util.EventBus;

/**
 * 글링크 SDK 사용자의 카페 정보를 로딩하는 데 쓰이는 클래스입니다.
 *
 * CafeResponseLoader는 글링크 SDK 사용자의 카페 정보를 로딩해 줍니다.
 * 로딩이 완료되면 {@link LoadedEvent} 이벤트를 전송합니다.
 *
 * @see LoadedEvent
 */
public class CafeResponseLoader {
  /**
   * Shared by all callers. While a non-canceled request is pending, further load() calls start
   * nothing and rely on its LoadedEvent.
   */
  static Request<Responses.CafeResponse> pendingRequest;
  static Responses.CafeResponse cafeResponse;

  public static class LoadedEvent {
    public final Responses.CafeResponse cafeResponse;
    public final VolleyError error;

    LoadedEvent(Responses.CafeResponse cafeResponse, VolleyError error) {
      this.cafeResponse = cafeResponse;
      this.error = error;
    }
  }

  /**
   * 카페 정보를 로딩해 주는 메소드입니다.
   *
   * 카페 정보를 로딩해 줍니다.
   *
   * @param activity 글링크 SDK를 사용하는 액티비티
   */
  public static void load(final Activity activity) {
    // The cache is served only while its cafeId equals the configured version. Otherwise the data
    // is requested again.
    if (cafeResponse != null && cafeResponse.cafeId == GlinkConfig.getConfigure().version) {
      EventBus.getInstance().post(new LoadedEvent(cafeResponse, null));
    } else if (pendingRequest == null || pendingRequest.isCanceled()) {
      pendingRequest = Requests.cafeRequest();
      pendingRequest.execute(activity, new RequestListener<Responses.CafeResponse>() {
        @Override
        public void onFinally(Responses.CafeResponse response, VolleyError error) {
          // Only error-free responses are cached. A failed load still posts a LoadedEvent below,
          // carrying the error.
          if (response != null && response.getError() == null) {
            cafeResponse = response;
            // A value of -2 shows the not-configured notice, but the response is still cached and
            // posted.
            if (cafeResponse.noticeMenuId == -2) {
              Toast.makeText(activity, GlinkConfig.getString(R.string.not_configured_notice_menu_id), Toast.LENGTH_LONG).show();
            }
            if (cafeResponse.eventMenuId == -2) {
              Toast.makeText(activity, GlinkConfig.getString(R.string.not_configured_event_menu_id), Toast.LENGTH_LONG).show();
            }
          }
          EventBus.getInstance().post(new LoadedEvent(response, error));
          // Cleared only after the event is posted, so the next load() can start a new request.
          pendingRequest = null;
        }
      });
    }
  }

  /**
   * 로딩된 카페 정보를 반환하는 메소드입니다.
   *
   * 로딩된 카페 정보를 반환해 줍니다.
   *
   * @return 카페정보
   */
  public static Responses.CafeResponse getCafeResponse() {
    return cafeResponse;
  }
}
