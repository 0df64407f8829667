package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's root inside the game's content view. When not interceptable, touches pass through to
 * the game, except on the views that still take them.
 */
public class TouchInterceptLayout extends FrameLayout {
  private boolean interceptable = true;
  /**
   * Views that still take touches while the layout is not interceptable. Null is never added.
   */
  private final List<View> interceptViews = new ArrayList<>();

  public TouchInterceptLayout(Context context) {
    super(context);
  }

  public void setInterceptable(boolean interceptable) {
    this.interceptable = interceptable;
  }

  public void addInterceptView(View view) {
    if (view != null) {
      interceptViews.add(view);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (interceptable) {
      return super.dispatchTouchEvent(ev);
    }
    // One Rect is reused for every view. A view with no visible part on screen is skipped.
    Rect bounds = new Rect();
    for (View view : interceptViews) {
      // Raw coordinates are screen-based, like the global visible rect, so the two can be
      // compared.
      if (view.getGlobalVisibleRect(bounds) && bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
        return super.dispatchTouchEvent(ev);
      }
    }
    // The touch is not consumed, so the parent can hand it on to the game's views beneath.
    return false;
  }
}
