/*
 * Dagger factory for Session: get() asks the Context provider on every call and passes the result
 * to the Session constructor; create and newInstance are the static entry points generated code
 * uses.
 */
package com.group.chat.message.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Session_Factory implements Factory<Session> {
  private final Provider<Context> contextProvider;

  public Session_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static Session_Factory create(Provider<Context> contextProvider) {
    return new Session_Factory(contextProvider);
  }

  public static Session newInstance(Context context) {
    return new Session(context);
  }

  @Override public Session get() {
    return newInstance(contextProvider.get());
  }
}
