package com.naver.nid;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Naver account sign-in service, which the cafe SDK's login runs. It asks the
 * user for nothing: the sign-in service (the stand-in server) signs in the Naver account that it
 * keeps for the game's user id, and nobody without one.
 */
public class NaverIdLogin {
  /**
   * Plain http here, unlike Naver's token endpoint, which is served over https only.
   */
  static final String TOKEN_URL = "http://nid.naver.com/oauth2.0/token";

  public static class Session {
    public final String accessToken;
    public final String email;
    public final int expiresIn;

    Session(String accessToken, String email, int expiresIn) {
      this.accessToken = accessToken;
      this.email = email;
      this.expiresIn = expiresIn;
    }
  }

  /** Blocks; null when there is no game user. */
  public static Session signIn(String gameUserId) throws IOException {
    if (gameUserId == null) {
      return null;
    }
    HttpURLConnection conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
    conn.setDoOutput(true);
    OutputStream out = conn.getOutputStream();
    out.write(("grant_type=game_user&game_user_id=" + URLEncoder.encode(gameUserId, "UTF-8")).getBytes("UTF-8"));
    out.close();
    if (conn.getResponseCode() != 200) {
      return null;
    }
    JsonObject json = JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
    return new Session(json.get("access_token").getAsString(), json.get("email").getAsString(), json.get("expires_in").getAsInt());
  }
}
