/*
 * Callback told whether something became visible or hidden.
 */
package com.vanniktech.emoji.ui;

public interface VisibilityListener {
  void onVisibilityChanged(boolean isVisible);
}
