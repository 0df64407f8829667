/*
 * Runs the Naver ID sign-in for the configured game user on a new thread, then on the main thread
 * stores the session through LoginUtils, posts an account-change event and tells the listener. The
 * other methods read or wipe that stored session: logged in means a token is stored, a refresh is
 * due once its expiry has passed, and logout clears it and posts the same event. LoginPrompt puts
 * login behind a confirm dialog.
 */
package com.naver.glink.android.sdk.util.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.util.LoginUtils;
import com.naver.nid.NaverIdLogin;

import java.io.IOException;

/**
 * Naver login for the SDK: signs in the Naver account of the game's user and keeps its session.
 */
public class Login {

  /** Signs in on a background thread and reports the result on the main thread. */
  public static void login(final Activity activity, final Glink.OnLoggedInListener listener) {
    // Read on the calling thread before the thread starts, so the stored session names the game
    // user of that moment.
    final String gameUserId = GlinkConfig.getGameUserId();
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread() {
      @Override
      public void run() {
        // Stays null when sign-in throws IOException, which the main-thread step reports as a
        // failure.
        NaverIdLogin.Session signedIn = null;
        try {
          signedIn = NaverIdLogin.signIn(gameUserId);
        } catch (IOException e) {
          Log.w("Glink", "login failed", e);
        }
        // Copied to a final variable so the Runnable can capture it.
        final NaverIdLogin.Session session = signedIn;
        main.post(new Runnable() {
          @Override
          public void run() {
            if (session != null) {
              // expiresIn is taken as seconds: expiresIn 3600 at time t gives t + 3,600,000 ms,
              // and the long literal keeps the multiply in long arithmetic.
              LoginUtils.saveSessionData(activity, session.accessToken, session.email, gameUserId,
                  System.currentTimeMillis() + session.expiresIn * 1000L);
              // The event is posted only on success; on failure nothing is stored.
              EventBus.getInstance().post(new GlinkConfig.AccountChangeEvent());
            }
            if (listener != null) {
              listener.onLoggedIn(session != null);
            }
          }
        });
      }
    }.start();
  }

  public static boolean isContextLoggedIn(Activity activity) {
    return LoginUtils.getSessionData(activity).accessToken != null;
  }

  /** True when the session's token has expired. */
  public static boolean needsTokenRefresh(Activity activity) {
    LoginUtils.SessionData session = LoginUtils.getSessionData(activity);
    // A missing token never needs a refresh, while a stored token with expiresAt 0 always does.
    return session.accessToken != null && session.expiresAt < System.currentTimeMillis();
  }

  public static void logout(Activity activity) {
    LoginUtils.clearSessionData(activity);
    EventBus.getInstance().post(new GlinkConfig.AccountChangeEvent());
  }

  public static LoginPrompt createProvider(Activity activity, Glink.OnLoggedInListener listener) {
    // Only builds the prompt; nothing shows until show is called.
    return new LoginPrompt(activity, listener);
  }

  /** Asks the user to log in; confirming starts the login. */
  public static class LoginPrompt {
    private final Activity activity;
    private final Glink.OnLoggedInListener listener;
    private String message;
    private String title;

    LoginPrompt(Activity activity, Glink.OnLoggedInListener listener) {
      this.activity = activity;
      this.listener = listener;
    }

    public LoginPrompt setMessage(String message, String title) {
      this.message = message;
      this.title = title;
      return this;
    }

    public void show() {
      // Cancel only closes the dialog; the listener is not called then.
      new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
          .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              login(activity, listener);
            }
          }).setNegativeButton(R.string.cancel, null).show();
    }
  }
}
