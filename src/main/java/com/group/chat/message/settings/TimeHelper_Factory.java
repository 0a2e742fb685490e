/*
 * Dagger factory for TimeHelper: get() takes a Context from the provider on every call and hands
 * it to the TimeHelper constructor; create and newInstance are static entry points for generated
 * code.
 */
package com.group.chat.message.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimeHelper_Factory implements Factory<TimeHelper> {
  private final Provider<Context> contextProvider;

  public TimeHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static TimeHelper_Factory create(Provider<Context> contextProvider) {
    return new TimeHelper_Factory(contextProvider);
  }

  public static TimeHelper newInstance(Context context) {
    return new TimeHelper(context);
  }

  @Override public TimeHelper get() {
    return newInstance(contextProvider.get());
  }
}
