/*
 * Obtains a RetryEntryDao from DatabaseModule.provideMixedDao, given a MixedDatabase. The database
 * Provider is queried only inside get(), once per call, and the static provideStore rejects a null
 * DAO with a NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.data.persistance.MixedDatabase;
import com.group.chat.message.data.persistance.RetryEntryDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StoreFactory implements Factory<RetryEntryDao> {
  private final DatabaseModule module;

  /**
   * The only input. It is read anew on each get(), so whether the same MixedDatabase comes back
   * depends on that Provider's binding.
   */
  private final Provider<MixedDatabase> databaseProvider;

  public StoreFactory(DatabaseModule module, Provider<MixedDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  public static StoreFactory create(DatabaseModule module, Provider<MixedDatabase> databaseProvider) {
    return new StoreFactory(module, databaseProvider);
  }

  public static RetryEntryDao provideStore(DatabaseModule instance, MixedDatabase database) {
    return Preconditions.checkNotNull(instance.provideMixedDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RetryEntryDao get() {
    return provideStore(module, databaseProvider.get());
  }
}
