package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.naver.glink.android.sdk.api.CafeResponseLoader;

import java.net.URISyntaxException;

/**
 * Hands pages that the SDK does not show itself to the browser or to the app that an intent:// link
 * names.
 */
public class BrowserUtil {

  public static void openBrowser(Activity activity, String url) {
    try {
      // intent: links are parsed into the intent they describe. Any other URL opens as a view
      // intent on its URI.
      Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
          : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.startActivity(intent);
    } catch (URISyntaxException | ActivityNotFoundException e) {
      android.util.Log.w("Glink", "cannot open " + url, e);
    }
  }

  public static void openUrl(Activity activity, String url) {
    openBrowser(activity, url);
  }

  /** The member's page in the cafe. */
  public static void openMemberProfile(Activity activity, String memberId) {
    // With no cafe response loaded, the cafe part of the path is empty.
    String cafeUrl = CafeResponseLoader.getCafeResponse() == null ? "" : CafeResponseLoader.getCafeResponse().cafeUrl;
    // memberId is encoded so reserved characters stay inside the query value.
    openBrowser(activity, "http://m.cafe.naver.com/" + cafeUrl + "?memberId=" + Uri.encode(memberId));
  }
}
