/*
 * Provides a NativeAdManager from DatabaseModule.provideMessenger, which constructs it with the
 * module's stored Context rather than the application context; a null result throws
 * NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.presentation.messenger.NativeAdManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessengerFactory implements Factory<NativeAdManager> {
    private final DatabaseModule module;

    public MessengerFactory(DatabaseModule module) {

        this.module = module;
    }


    public static MessengerFactory create(DatabaseModule module) {

        return new MessengerFactory(module);
    }


    public static NativeAdManager
    provideMessenger(DatabaseModule instance) {

        return Preconditions.checkNotNull(instance.provideMessenger(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public NativeAdManager get() {

        // Every get() constructs a new NativeAdManager through the module, so callers needing one
        // shared manager must keep it.
        return provideMessenger(module);
    }
}
