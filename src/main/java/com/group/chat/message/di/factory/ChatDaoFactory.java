/*
 * Provides the AdEntryDao that DatabaseModule.provideChatDao takes from an AdsDatabase. get()
 * resolves the database through its provider, hands it to the module, and throws
 * NullPointerException with a fixed message if the module returns null.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.AdsDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatDaoFactory implements Factory<AdEntryDao> {
    private final DatabaseModule module;

    private final Provider<AdsDatabase> adsDatabaseProvider;

    public ChatDaoFactory(DatabaseModule module, Provider<AdsDatabase> adsDatabaseProvider) {

        this.module = module;
        this.adsDatabaseProvider = adsDatabaseProvider;
    }

    public static ChatDaoFactory create(DatabaseModule module, Provider<AdsDatabase> adsDatabaseProvider) {

        return new ChatDaoFactory(module, adsDatabaseProvider);
    }

    /**
     * Usable without a factory instance; get() delegates here, so the null check applies on both
     * paths.
     */
    public static AdEntryDao provideChatDao(DatabaseModule instance, AdsDatabase adsDatabase) {

        return Preconditions.checkNotNull(instance.provideChatDao(adsDatabase), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AdEntryDao get() {

        return provideChatDao(module, adsDatabaseProvider.get());
    }
}
