/*
 * Produces a use-case RingtoneRepository from a Scheduler and a DeviceStatus through
 * MessageModule.createAttachmentView. Providers are stored unresolved and queried on each get(),
 * Scheduler first. The static provideList does the module call and the null check, so it can also
 * serve callers that already hold the values.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.DeviceStatus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds the attachment List, not java.util.List, from Scheduler and DeviceStatus via createAttachmentView.
 * Each get() returns a new one.
 */
public final class ListFactory implements Factory<com.group.chat.message.usecase.settings.RingtoneRepository> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the DeviceStatus passed as the second argument of createAttachmentView.
   */
  private final Provider<DeviceStatus> attachmentProvider;

  public ListFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<DeviceStatus> attachmentProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.attachmentProvider = attachmentProvider;
  }

  public static ListFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<DeviceStatus> attachmentProvider) {
    return new ListFactory(module, userProvider, attachmentProvider);
  }

  public static com.group.chat.message.usecase.settings.RingtoneRepository provideList(MessageModule instance, Scheduler user,
      DeviceStatus info) {
    // Throws a NullPointerException with this message if the module returns null; MessageModule's
    // own version always returns a new object.
    return Preconditions.checkNotNull(instance.createAttachmentView(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.settings.RingtoneRepository get() {
    return provideList(module, userProvider.get(), attachmentProvider.get());
  }
}
