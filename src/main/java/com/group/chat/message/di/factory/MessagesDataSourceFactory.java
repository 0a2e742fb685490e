/*
 * Provides a MessagesDataSource by resolving a ConnectionHelper and an RcsGroupDao from their
 * providers and passing both to DatabaseModule.provideMessagesDataSource, which adds the
 * application context. A null from the module throws NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MessagesDataSourceFactory implements Factory<MessagesDataSource> {
    private final DatabaseModule module;

    /**
     * Supplies the ConnectionHelper that becomes the data source's repository argument.
     */
    private final Provider<ConnectionHelper> interactorProvider;

    /**
     * Supplies the RcsGroupDao handed to the data source.
     */
    private final Provider<RcsGroupDao> mixedDaoProvider;

    public MessagesDataSourceFactory(
            DatabaseModule module,
            Provider<ConnectionHelper> interactorProvider,
            Provider<RcsGroupDao> mixedDaoProvider) {

        this.module = module;
        this.interactorProvider = interactorProvider;
        this.mixedDaoProvider = mixedDaoProvider;
    }

    public static MessagesDataSourceFactory create(
            DatabaseModule module,
            Provider<ConnectionHelper> interactorProvider,
            Provider<RcsGroupDao> mixedDaoProvider) {

        return new MessagesDataSourceFactory(module, interactorProvider, mixedDaoProvider);
    }

    public static MessagesDataSource provideMessagesDataSource(DatabaseModule instance, ConnectionHelper interactor, RcsGroupDao mixedDao) {

        return Preconditions.checkNotNull(instance.provideMessagesDataSource(interactor, mixedDao), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MessagesDataSource get() {

        // Both providers are called on every get(), in argument order: connection helper first,
        // then the DAO. Each call builds a fresh data source.
        return provideMessagesDataSource(module, interactorProvider.get(), mixedDaoProvider.get());
    }
}
