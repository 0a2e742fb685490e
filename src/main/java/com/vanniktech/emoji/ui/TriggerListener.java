/*
 * Callback with no arguments, invoked when something is triggered.
 */
package com.vanniktech.emoji.ui;

public interface TriggerListener {
  void onTrigger();
}
