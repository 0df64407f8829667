/*
 * Switches SDK views between taking touches and letting them pass, and forwards motion events to
 * the host activity. Each view setter branches on GlinkConfig.isContentViewMode(). In content view
 * mode it acts on the glink_root view inside the activity's content frame. Otherwise it acts on
 * the given view or on the RootFragment stored under FragmentStack.ROOT_FRAGMENT_TAG. The event
 * helpers call onWindowFocusChanged(true) on the activity before handing over the event.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout;

public class TouchHelper {

    public static void forwardGenericMotion(Activity activity, MotionEvent ev) {
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(ev);
    }

    public static void setViewInteractive(Activity activity, View view, boolean enabled) {
        if (GlinkConfig.isContentViewMode()) {
            // android.R.id.content is the frame holding the activity's own content views.
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                View glinkRootView = rootView.findViewById(R.id.glink_root);
                // If glink_root is missing or is not a TouchInterceptLayout, nothing changes.
                if (glinkRootView instanceof TouchInterceptLayout) {
                    ((TouchInterceptLayout) glinkRootView).setInterceptable(enabled);
                }
            }
        } else {
            // Outside content view mode the given view itself is toggled, and the flag also sets
            // clickability.
            view.setEnabled(enabled);
            view.setClickable(enabled);
        }
    }

    public static void setOverlayDim(Activity activity, boolean enabled) {
        if (GlinkConfig.isContentViewMode()) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                View glinkRootView = rootView.findViewById(R.id.glink_root);
                // true makes the root background transparent, and false sets a translucent dark
                // ColorDrawable.
                if (enabled) {
                    glinkRootView.setBackgroundResource(android.R.color.transparent);
                } else {
                    glinkRootView.setBackground(new ColorDrawable(0x99000000));
                }
            }
        } else {
            final float dimOff = 0f;
            final float dimOn = 0.6f;
            // The other mode maps the same way. For example, enabled=true gives dim amount 0, and
            // enabled=false gives 0.6.
            float dimAmount = (enabled) ? dimOff : dimOn;
            FragmentManager fm = activity.getFragmentManager();
            // The cast assumes the fragment under ROOT_FRAGMENT_TAG is a RootFragment. If none is
            // found, the dim is left unchanged.
            RootFragment rootFragment = (RootFragment) fm.findFragmentByTag(FragmentStack.ROOT_FRAGMENT_TAG);
            if (rootFragment != null) {
                rootFragment.setDimAmount(dimAmount);
            }
        }
    }

    public static void disableViews(ViewGroup glinkContentsLayout, ViewGroup glinkRootLayout) {
        // The contents layout loses click and long-click handling, while the root layout is only
        // disabled.
        glinkContentsLayout.setEnabled(false);
        glinkContentsLayout.setClickable(false);
        glinkContentsLayout.setLongClickable(false);
        glinkRootLayout.setEnabled(false);
    }

    /**
     * Injects a copy of the event into the window on KitKat and later;
     * on older versions dispatches it directly unless in content view mode.
     */
    public static void injectTouchEvent(Activity activity, MotionEvent ev) {
        activity.onWindowFocusChanged(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // obtain makes a copy, so the injected event is separate from the caller's ev.
            MotionEvent motionEvent = MotionEvent.obtain(ev);
            activity.getWindow().injectInputEvent(motionEvent);
        } else if (!GlinkConfig.isContentViewMode()){
            activity.dispatchTouchEvent(ev);
        }
    }

    public static void setInterceptViews(ViewGroup rootView, ViewGroup contentsView) {
        // Either lookup can return null if contentsView lacks that id. The views are registered
        // only when rootView is a TouchInterceptLayout.
        View transparent = contentsView.findViewById(R.id.transparent_seekbar);
        View close = contentsView.findViewById(R.id.close);
        if (rootView instanceof TouchInterceptLayout) {
            ((TouchInterceptLayout) rootView).addInterceptView(transparent);
            ((TouchInterceptLayout) rootView).addInterceptView(close);
        }
    }
}
