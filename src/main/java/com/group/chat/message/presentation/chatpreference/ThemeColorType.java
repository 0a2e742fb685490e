/*
 * Names the screen colour that a colour-picker request targets.
 */
package com.group.chat.message.presentation.chatpreference;

public enum ThemeColorType {
  BACKGROUND, PRIMARY, ACCENT, RECEIVED_BUBBLE, SENT_BUBBLE
}
