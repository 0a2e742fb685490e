/*
 * Provides an AdsDatabase by delegating to DatabaseModule.provideAdsDatabase, which obtains it
 * from AdsDatabase.getInstance using the application context; a null result throws
 * NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.AdsDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdsDatabaseFactory implements Factory<AdsDatabase> {
    private final DatabaseModule module;

    public AdsDatabaseFactory(DatabaseModule module) {

        this.module = module;
    }

    public static AdsDatabaseFactory create(DatabaseModule module) {

        return new AdsDatabaseFactory(module);
    }

    public static AdsDatabase provideAdsDatabase(DatabaseModule instance) {

        return Preconditions.checkNotNull(instance.provideAdsDatabase(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AdsDatabase get() {

        // Calls the module on each get(); this factory keeps no instance of its own.
        return provideAdsDatabase(module);
    }
}
