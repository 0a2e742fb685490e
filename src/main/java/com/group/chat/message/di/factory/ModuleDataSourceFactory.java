/*
 * Provides a ChatHeadPresenter by resolving a Scheduler and an AppConfig from its providers and
 * passing them to InteractorModule.provideRoomRepository. A null result throws
 * NullPointerException, and each get() constructs a new presenter.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ModuleDataSourceFactory implements Factory<ChatHeadPresenter> {
    private final InteractorModule module;

    private final Provider<Scheduler> schedulerProvider;

    /**
     * Supplies the AppConfig given to the presenter as its second constructor argument.
     */
    private final Provider<AppConfig> dependencyProvider;

    public ModuleDataSourceFactory(InteractorModule module, Provider<Scheduler> schedulerProvider, Provider<AppConfig> dependencyProvider) {

        this.module = module;
        this.schedulerProvider = schedulerProvider;
        this.dependencyProvider = dependencyProvider;
    }


    public static ModuleDataSourceFactory create(InteractorModule module, Provider<Scheduler> schedulerProvider, Provider<AppConfig> dependencyProvider) {

        return new ModuleDataSourceFactory(module, schedulerProvider, dependencyProvider);
    }

    /**
     * Delegates to the module's provideRoomRepository, whose return type is ChatHeadPresenter;
     * get() routes through here with freshly resolved arguments.
     */
    public static ChatHeadPresenter provideRoomRepository(InteractorModule instance, Scheduler scheduler, AppConfig appConfig) {

        return Preconditions.checkNotNull(instance.provideRoomRepository(scheduler, appConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ChatHeadPresenter get() {

        return provideRoomRepository(module, schedulerProvider.get(), dependencyProvider.get());
    }
}
