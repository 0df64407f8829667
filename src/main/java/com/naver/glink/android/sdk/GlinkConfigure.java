/*
 * Holds fixed SDK settings: a build phase, client credentials, service name and version, plus four
 * server base URLs that the constructor picks from the phase. Instances come from the
 * package-private constructor or from createDefault, which gives the development phase with empty
 * strings and version zero. isKnownHost then checks a value against two of those URLs.
 */
package com.naver.glink.android.sdk;

import java.util.Arrays;

/**
 * 글링크 SDK의 Configuration Class입니다.
 */
public class GlinkConfigure {
  public static enum BuildPhase {
    DEV, STAGE, REAL
  }

  public final BuildPhase phase;
  public final ServerUrls urls;
  public final String clientId;
  public final String clientSecret;
  public final String serviceName;
  public final int version;

  GlinkConfigure(BuildPhase phase, String clientId, String clientSecret, String serviceName, int version) {
    this.phase = phase;
    // Each phase picks its own URL set. A null phase makes the switch throw NullPointerException
    // before the default branch is reached.
    switch (this.phase) {
      case DEV:
        // plugApiUrl 는 dev, stg, real 동일
        this.urls = new ServerUrls("http://dev.openapi.naver.com", "http://dev.up.cafe.naver.com", "http://dev.openapi.naver.com", "http://dev.api.plug.naver.com");
        break;
      case STAGE:
        this.urls = new ServerUrls("http://stg.openapi.naver.com", "http://up.cafe.naver.com", "http://stg.openapi.naver.com", "http://dev.api.plug.naver.com");
        break;
      case REAL:
        this.urls = new ServerUrls("https://openapi.naver.com", "https://up.cafe.naver.com", "http://openapi.naver.com", "http://dev.api.plug.naver.com");
        break;
      default:
        throw new IllegalArgumentException("buildPhase 파라미터가 잘못되었습니다.");
    }
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.serviceName = serviceName;
    this.version = version;
  }

  static GlinkConfigure createDefault() {
    return new GlinkConfigure(BuildPhase.DEV, "", "", "", 0);
  }

  public boolean isKnownHost(String host) {
    // Matching is exact string equality against the two open-API URLs, scheme included. The cafe
    // and plug URLs are never checked.
    return Arrays.asList(urls.openApiBaseUrl, urls.openApiHttpUrl).contains(host);
  }

  public static class ServerUrls {
    public final String openApiBaseUrl;
    public final String cafeBaseUrl;
    public final String openApiHttpUrl;
    public final String plugApiUrl;

    ServerUrls(String openApiBaseUrl, String cafeBaseUrl, String openApiHttpUrl, String plugApiUrl) {
      this.openApiBaseUrl = openApiBaseUrl;
      this.cafeBaseUrl = cafeBaseUrl;
      this.openApiHttpUrl = openApiHttpUrl;
      this.plugApiUrl = plugApiUrl;
    }
  }
}
