/*
 * Provides the RcsGroupDao that DatabaseModule.provideMixedMessageDao takes from a MixedDatabase.
 * get() resolves the database through its provider, passes it to the module, and throws
 * NullPointerException with a fixed message if the DAO is null.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.MixedDatabase;
import com.group.chat.message.data.persistance.RcsGroupDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MixedDaoFactory implements Factory<RcsGroupDao> {
    private final DatabaseModule module;

    private final Provider<MixedDatabase> mixedDatabaseProvider;

    public MixedDaoFactory(DatabaseModule module, Provider<MixedDatabase> mixedDatabaseProvider) {

        this.module = module;
        this.mixedDatabaseProvider = mixedDatabaseProvider;
    }

    public static MixedDaoFactory create(
            DatabaseModule module, Provider<MixedDatabase> mixedDatabaseProvider) {

        return new MixedDaoFactory(module, mixedDatabaseProvider);
    }

    /**
     * The module's provideMixedDao returns a different DAO type, RetryEntryDao; this path goes
     * through provideMixedMessageDao and getRcsGroupDao instead.
     */
    public static RcsGroupDao provideMixedMessageDao(
            DatabaseModule instance, MixedDatabase mixedDatabase) {
        return Preconditions.checkNotNull(
                instance.provideMixedMessageDao(mixedDatabase),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RcsGroupDao get() {
        return provideMixedMessageDao(module, mixedDatabaseProvider.get());
    }
}
