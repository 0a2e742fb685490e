/*
 * Dagger factory for Notice: each get() call asks the providers for a Context and a Gson and
 * passes them to the Notice constructor, so whether instances are shared depends on the providers'
 * scoping. The static create and newInstance methods let generated code build the factory or a
 * Notice directly.
 */
package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Notice_Factory implements Factory<Notice> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public Notice_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  public static Notice_Factory create(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    return new Notice_Factory(contextProvider, gsonProvider);
  }

  public static Notice newInstance(Context context, Gson gson) {
    return new Notice(context, gson);
  }

  @Override public Notice get() {
    return newInstance(contextProvider.get(), gsonProvider.get());
  }
}
