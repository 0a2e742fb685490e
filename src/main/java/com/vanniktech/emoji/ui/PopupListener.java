/*
 * Callback told when a popup is shown or hidden and when its height changes.
 */
package com.vanniktech.emoji.ui;

public interface PopupListener {
  void onShownChanged(boolean isShown);
  void onHeightChanged(int height);
}
