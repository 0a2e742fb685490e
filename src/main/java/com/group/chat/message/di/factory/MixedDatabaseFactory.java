/*
 * Provides a MixedDatabase by delegating to DatabaseModule.provideMixedDatabase, which calls
 * MixedDatabase.getInstance with the application context; a null result throws
 * NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.MixedDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MixedDatabaseFactory implements Factory<MixedDatabase> {
    private final DatabaseModule module;

    public MixedDatabaseFactory(DatabaseModule module) {

        this.module = module;
    }

    public static MixedDatabaseFactory create(DatabaseModule module) {

        return new MixedDatabaseFactory(module);
    }

    public static MixedDatabase provideMixedDatabase(DatabaseModule instance) {

        return Preconditions.checkNotNull(instance.provideMixedDatabase(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MixedDatabase get() {

        // Delegates on every call, so whether the same database comes back each time is up to
        // getInstance.
        return provideMixedDatabase(module);
    }
}
