/*
 * Builds the payment overlay in code and lays it over the activity's current content. buildLayout
 * must run before the getters, which return null until then; a second call adds another overlay
 * and repoints the getters to its views. No click handling is set here: callers take the back and
 * close layouts and the WebView from the getters.
 */
package com.ixvanex.android.payment.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The payment overlay, laid over the whole activity: a title bar with back, title and close, a
 * progress bar and the page's WebView.
 */
public class CreateWebView {
    private final Activity activity;
    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout backButton;
    private LinearLayout closeButton;

    public CreateWebView(Activity activity) {
        this.activity = activity;
    }

    /** Builds the overlay and adds it to the activity's window. */
    public LinearLayout buildLayout() {
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(Color.WHITE);
        // A clickable overlay takes the touches, so they do not fall through to the game's views
        // beneath it.
        overlay.setClickable(true);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.rgb(0xE6, 0x3B, 0x2E));
        backButton = button("이전");
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        closeButton = button("닫기");
        titleBar.addView(backButton);
        // Zero width with weight 1 gives the title all the width left between the back and close
        // buttons.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(closeButton);
        overlay.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        overlay.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(activity);
        // Zero height with weight 1 lets the WebView fill what the title bar and progress bar
        // leave.
        overlay.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // addContentView adds the overlay beside the existing content, not in place of it, so the
        // game stays underneath.
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    private LinearLayout button(String text) {
        LinearLayout button = new LinearLayout(activity);
        // Padding is in pixels, so the buttons' size varies with screen density.
        button.setPadding(24, 16, 24, 16);
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        button.addView(label);
        return button;
    }

    public WebView getWebView() {
        return webView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public LinearLayout getBackButtonLayout() {
        return backButton;
    }

    public LinearLayout getCloseButtonLayout() {
        return closeButton;
    }
}
