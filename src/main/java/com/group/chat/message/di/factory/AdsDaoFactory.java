/*
 * Provides the DatabaseHelper that DatabaseModule takes from an AdsDatabase. Each get() first asks
 * the database provider for an AdsDatabase, then passes it to the module, and a null result is
 * rejected with a NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.data.persistance.DatabaseHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AdsDaoFactory implements Factory<DatabaseHelper> {
    private final DatabaseModule module;

    private final Provider<AdsDatabase> adsDatabaseProvider;

    public AdsDaoFactory(DatabaseModule module, Provider<AdsDatabase> adsDatabaseProvider) {

        this.module = module;
        this.adsDatabaseProvider = adsDatabaseProvider;
    }

    public static AdsDaoFactory create(DatabaseModule module, Provider<AdsDatabase> adsDatabaseProvider) {

        return new AdsDaoFactory(module, adsDatabaseProvider);
    }

    public static DatabaseHelper provideAdsDao(DatabaseModule instance, AdsDatabase adsDatabase) {

        return Preconditions.checkNotNull(instance.provideAdsDao(adsDatabase), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DatabaseHelper get() {

        // The database provider is called on every get() rather than stored, so that provider
        // decides whether helpers share one database.
        return provideAdsDao(module, adsDatabaseProvider.get());
    }
}
