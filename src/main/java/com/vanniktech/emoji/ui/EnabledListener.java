/*
 * Callback told when an enabled state switches on or off.
 */
package com.vanniktech.emoji.ui;

public interface EnabledListener {
  void onEnabledChanged(boolean isEnabled);
}
