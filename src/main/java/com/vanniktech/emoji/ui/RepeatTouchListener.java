/*
 * Turns holding a finger on a view into repeated clicks: the click listener fires at once on touch
 * down, again after the initial delay, and then every repeat interval until the finger lifts, the
 * gesture is cancelled or an outside touch arrives.
 */
package com.vanniktech.emoji.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatTouchListener implements View.OnTouchListener {
  private final long initialDelay;

  final Handler handler = new Handler();
  private final Runnable repeatRunnable = new Runnable() {

    @Override public void run() {
      if (view != null) {
        // Clears queued runs tagged with the view before the runnable re-posts itself, so repeats
        // do not pile up.
        handler.removeCallbacksAndMessages(view);
        handler.postAtTime(this, view, SystemClock.uptimeMillis() + repeatInterval);

        clickListener.onClick(view);
      }
    }
  };

  final long repeatInterval;
  final View.OnClickListener clickListener;
  View view;

  public RepeatTouchListener(final long initialDelay, final long repeatInterval, final View.OnClickListener clickListener) {
    if (clickListener == null) {
      throw new IllegalArgumentException("null runnable");
    }

    // Zero is allowed for both timings; only negative values are rejected.
    if (initialDelay < 0 || repeatInterval < 0) {
      throw new IllegalArgumentException("negative interval");
    }

    this.initialDelay = initialDelay;
    this.repeatInterval = repeatInterval;
    this.clickListener = clickListener;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        handler.removeCallbacks(repeatRunnable);
        handler.postAtTime(repeatRunnable, view, SystemClock.uptimeMillis() + initialDelay);
        view = v;
        view.setPressed(true);
        // The first click fires on touch down, before any delay passes.
        clickListener.onClick(v);
        return true;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        handler.removeCallbacksAndMessages(view);
        view.setPressed(false);
        // With the view cleared, any run still queued does nothing, which ends the repeating.
        view = null;
        return true;
    }

    return false;
  }
}
