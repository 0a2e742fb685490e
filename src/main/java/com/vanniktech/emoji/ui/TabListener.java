/*
 * Callback told which tab type was chosen: emoji, sticker or GIF.
 */
package com.vanniktech.emoji.ui;

public interface TabListener {
  void onTypeSelected(TabType type);
  enum TabType {
    EMOJI,
    STICKER,
    GIF
  }
}
