/*
 * Dagger factory for ChatNavigator. The factory itself is a lazily created singleton held in
 * InstanceHolder, while get() returns a new ChatNavigator on every call.
 */
package com.group.chat.message;

import dagger.internal.Factory;

public final class ChatNavigatorFactory implements Factory<ChatNavigator> {

  private static final class InstanceHolder {
    private static final ChatNavigatorFactory INSTANCE = new ChatNavigatorFactory();
  }

  public static ChatNavigatorFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatNavigator createNavigator() {
    return new ChatNavigator();
  }

  @Override
  public ChatNavigator get() {
    return createNavigator();
  }
}
