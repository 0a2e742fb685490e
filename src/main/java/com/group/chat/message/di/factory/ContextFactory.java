/*
 * Exposes the Context stored in DatabaseModule as an injectable dependency, failing with
 * NullPointerException if the module was built with a null Context.
 */
package com.group.chat.message.di.factory;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
    private final DatabaseModule module;

    public ContextFactory(DatabaseModule module) {

        this.module = module;
    }

    public static ContextFactory create(DatabaseModule module) {

        return new ContextFactory(module);
    }

    public static Context provideContext(DatabaseModule instance) {

        // Returns the module's own Context exactly as it was passed in, not its application
        // context.
        return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {

        return provideContext(module);
    }
}
