/*
 * Shows a non-cancelable dialog with two agreement sections, each a title plus HTML body fetched
 * from the server, and accepts only after both sections' toggle buttons are checked.
 * talsaRenUserAgreeNotice stores the context, clears both flags, builds and sizes the dialog on
 * the UI thread, then requests the text with the game id. On a complete response it fills the
 * shared map and posts message 1 (fill views) and message 2 (show) to a main-looper handler.
 * Confirm posts message 3, which dismisses the dialog, saves the agreement and starts ad tracking.
 * All state lives in static fields shared by these steps.
 */
package com.quavoto.useragree;

import static com.talsaren.android.TalsaRen.GAME_ID;
import static com.talsaren.android.TalsaRen.LM_ctx;
import static com.talsaren.android.TalsaRen.UNION_ID;
import static com.talsaren.android.utils.TalsaRenLogUtil.i;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.IRequestWithoutTicketListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenUserAgree {

    static TextView linear1_text_title;

    static TextView linear2_text_title;

    static WebView linear1_webview;

    static WebView linear2_webview;

    static ScrollView linear1_scrol;

    static ScrollView linear2_scrol;

    static Button linear1_check_box;

    static Button linear2_check_box;

    static Button com_funapps_useragree_sure;

    /**
     * Checked state of the first section's toggle; talsaRenUserAgreeNotice sets both flags to
     * false, so each toggle must be tapped once before confirm does anything.
     */
    static boolean flag1 = true;

    static boolean flag2 = true;

    static Dialog dialogUserAgree;

    /**
     * Kept so message 3, which has no context of its own, can save the agreement.
     */
    static Context mContext;

    static String TAG = TalsaRenUserAgree.class.getSimpleName();

    /**
     * Carries the parsed titles and contents from the request callback to message 1 of the
     * handler, under keys titleA1, contentA1, titleA2 and contentA2.
     */
    static HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Bound to the main looper so every view change and dialog call below runs on the UI thread,
     * whichever thread sends the message; 1 fills the views, 2 shows the dialog, 3 accepts.
     */
    static Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String titleA1 = map.get("titleA1");
                    String contentA1 = map.get("contentA1");
                    String titleA2 = map.get("titleA2");
                    String contentA2 = map.get("contentA2");
                    linear1_text_title.setText(titleA1);
                    // A null base URL and the text/html type make the WebView render the fetched
                    // content string as an HTML page, decoded as UTF-8.
                    linear1_webview.loadDataWithBaseURL(null, contentA1, "text/html",
                            "UTF-8", null);
                    linear2_text_title.setText(titleA2);
                    linear2_webview.loadDataWithBaseURL(null, contentA2, "text/html",
                            "UTF-8", null);
                    break;
                case 2:
                    dialogUserAgree.show();
                    break;
                case 3:
                    dialogUserAgree.dismiss();
                    // Saves true so TalsaRenUserAgreeGetBool reports the agreement from now on; ad
                    // tracking starts only after this step.
                    TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(mContext, true);
                    TalsaRenAdstrack.initGet_adsTrack(LM_ctx, GAME_ID, UNION_ID, TalsaRen.ActionNameOpen, TalsaRen.icallbackListener);
                    break;
            }
        }
    };

    //用户协议再登录游戏时是否需要提示
    public static void talsaRenUserAgreeNotice(final Context mContext) {
        TalsaRenUserAgree.mContext = mContext;
        flag1 = false;
        flag2 = false;
        // The context is cast to Activity here and in lemonSetNoticeViewWidthHeight, so callers
        // must pass an Activity.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    lemonInitUserAgreeNoticeView(mContext);
                    lemonSetNoticeViewWidthHeight(mContext);
                }
            });
        }
        // With an empty agreement URL no request is made and the dialog is built but never shown.
        if (!TextUtils.isEmpty(TalsaRen.UserAgree)) {
            Bundle param = new Bundle();
            param.putString("gameId", GAME_ID);
            TalsaRen.asyncRequestWithoutTicket(TalsaRen.UserAgree, param, "GET",
                    new IRequestWithoutTicketListener() {
                        // The three failure callbacks do nothing, so on a failed request no
                        // message is sent and the dialog stays hidden.
                        public void onMalformedURLException(
                                MalformedURLException e) {
                        }

                        public void onIOException(IOException e) {
                        }

                        public void onFileNotFoundException(
                                FileNotFoundException e) {
                        }

                        public void onComplete(String response) {
                            i(TAG, response);
                            try {
                                JSONObject objects = new JSONObject(response);
                                // Both a1 and a2 must be present and non-null; each is read as a
                                // string, passed to TalsaRenUtil.parseJson, and that result must
                                // hold title and content. A JSONException from any read skips all
                                // map writes and messages, so nothing is shown.
                                if (!objects.isNull("a1") && !objects.isNull("a2")) {
                                    String a1 = objects.getString("a1");
                                    String a2 = objects.getString("a2");
                                    JSONObject parseJson = TalsaRenUtil.parseJson(a1);
                                    String title = parseJson.getString("title");
                                    String content = parseJson.getString("content");
                                    i(TAG, "a1.title:" + title);
                                    i(TAG, "a1.content:" + content);
                                    JSONObject parseJson_a2 = TalsaRenUtil.parseJson(a2);
                                    String title_a2 = parseJson_a2.getString("title");
                                    String content_a2 = parseJson_a2.getString("content");
                                    i(TAG, "a1.title:" + title_a2);
                                    i(TAG, "a1.content:" + content_a2);
                                    map.put("titleA1", title);
                                    map.put("contentA1", content);
                                    map.put("titleA2", title_a2);
                                    map.put("contentA2", content_a2);
                                    // Message 1 is sent before message 2 on the same handler, so
                                    // the titles and pages are filled in before the dialog
                                    // appears.
                                    Message message1 = new Message();
                                    message1.what = 1;
                                    handler.sendMessage(message1);
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the dialog and its listeners; reads every view by resource name through
     * TalsaRenRhelper into the static fields the handler uses, so it must run before message 1 is
     * handled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static void lemonInitUserAgreeNoticeView(final Context context) {
        // The dialog is reused across calls from the same activity, and its content view and
        // listeners are reset each time, so the view fields always point at the current layout.
        if (dialogUserAgree == null || dialogUserAgree.getOwnerActivity() != context) {
            dialogUserAgree = new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context, "UserAgreeTranslucent_NoTitle"));
        }
        // Not cancelable, so the back key and outside taps cannot close it; only the confirm path
        // through message 3 dismisses it.
        dialogUserAgree.setCancelable(false);
        dialogUserAgree.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_useragree_img"));

        linear1_text_title = (TextView) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear1_text_title"));

        linear2_text_title = (TextView) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear2_text_title"));

        linear1_scrol = (ScrollView) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear1_scollview"));
        linear2_scrol = (ScrollView) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear2_scollview"));

        linear1_webview = (WebView) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear1_webview"));
        linear2_webview = (WebView) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear2_webview"));

        linear1_check_box = (Button) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear1_check_box"));
        linear2_check_box = (Button) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear2_check_box"));
        com_funapps_useragree_sure = (Button) dialogUserAgree
                .findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_useragree_sure"));
        // Tapping a checked toggle unchecks it and greys confirm; tapping an unchecked one checks
        // it, and confirm gets its active look back only if the other toggle is checked too.
        // Example: flag1 false, flag2 true, tap: flag1 becomes true and confirm is restored.
        linear1_check_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag1) {
                    linear1_check_box
                            .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_no"));
                    com_funapps_useragree_sure
                            .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_grey"));
                    flag1 = false;
                } else if (!flag1) {
                    linear1_check_box
                            .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_yes"));
                    if (flag2) {
                        com_funapps_useragree_sure
                                .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_ok_selector"));
                    }
                    flag1 = true;

                }
            }
        });
        // Mirror of the first toggle, with the roles of flag1 and flag2 swapped.
        linear2_check_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag2) {
                    linear2_check_box
                            .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_no"));
                    com_funapps_useragree_sure
                            .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_grey"));
                    flag2 = false;
                } else if (!flag2) {
                    linear2_check_box
                            .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_yes"));
                    if (flag1) {
                        com_funapps_useragree_sure
                                .setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_useragree_ok_selector"));
                    }

                    flag2 = true;
                }
            }
        });

        com_funapps_useragree_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i(TAG, "flag1:" + flag1);
                i(TAG, "flag2:" + flag2);
                // Confirm acts only when both flags are true; with flag1 true and flag2 false the
                // tap is just logged.
                if (flag1 && flag2) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);

                }
            }
        });
    }

    /**
     * Sizes the dialog window to 80% of the display's width and height, centered; it needs the
     * dialog built by lemonInitUserAgreeNoticeView first.
     */
    protected static void lemonSetNoticeViewWidthHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutParams windowParams = new LayoutParams();
        windowParams.type = -1;
        windowParams.gravity = Gravity.CENTER;
        windowParams.x = 0;
        windowParams.y = 0;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            i(TAG, "当前是横屏");
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            Window window = dialogUserAgree.getWindow();
            window.setGravity(Gravity.CENTER);
            LayoutParams p = window.getAttributes();
            // Casting to int drops fractions; a 1920x1080 landscape display gives 1536 wide and
            // 864 high.
            p.height = (int) (d.getHeight() * 0.8);
            p.width = (int) (d.getWidth() * 0.8);
            p.alpha = 1.0f;

            window.setAttributes(p);

        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            i(TAG, "当前是竖屏");
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            Window window = dialogUserAgree.getWindow();
            window.setGravity(Gravity.CENTER);
            LayoutParams p = window.getAttributes();
            p.height = (int) (d.getHeight() * 0.8);
            p.width = (int) (d.getWidth() * 0.8);
            p.alpha = 1.0f;

            window.setAttributes(p);

        }
    }

}
