/*
 * Callback told the new value whenever an index changes.
 */
package com.vanniktech.emoji.ui;

public interface IndexListener {
  void onIndexChanged(int index);
}
