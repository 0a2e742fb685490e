package com.vanniktech.emoji.model.listener;

import com.vanniktech.emoji.model.Emoji;

/**
 * Interface that notifies when any of the Emojis was clicked.
 *
 */
public interface EmojiListener {
  /**
   * Called when an Emoji is clicked.
   *
   * @param emoji the clicked Emoji.
   */
  void onEmojiClicked(Emoji emoji);
}
