/*
 * Callback the presenter fires after the wallpaper index or URI changes.
 */
package com.group.chat.message.presentation.chatpreference;

public interface RefreshListener {
  void refresh();
}
