/*
 * Provides a MessagesSource by resolving a Scheduler and a TimeHelper from its providers and
 * passing them to InteractorModule.provideDetailInteractor; a null result throws
 * NullPointerException with a fixed message.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.TimeHelper;
import com.group.chat.message.usecase.messages.MessagesSource;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ModuleDetailFactory implements Factory<MessagesSource> {
    private final InteractorModule module;

    private final Provider<Scheduler> schedulerProvider;

    /**
     * Supplies the TimeHelper passed to MessagesSource as its second constructor argument.
     */
    private final Provider<TimeHelper> detailProvider;

    public ModuleDetailFactory(InteractorModule module, Provider<Scheduler> schedulerProvider, Provider<TimeHelper> detailProvider) {

        this.module = module;
        this.schedulerProvider = schedulerProvider;
        this.detailProvider = detailProvider;
    }

    public static ModuleDetailFactory create(InteractorModule module, Provider<Scheduler> schedulerProvider, Provider<TimeHelper> detailProvider) {

        return new ModuleDetailFactory(module, schedulerProvider, detailProvider);
    }

    public static MessagesSource provideDetailInteractor(InteractorModule instance, Scheduler scheduler, TimeHelper timeHelper) {

        return Preconditions.checkNotNull(instance.provideDetailInteractor(scheduler, timeHelper), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MessagesSource get() {

        // Resolves the scheduler before the TimeHelper on every call, so each get() returns a new
        // MessagesSource built from whatever the providers yield at that moment.
        return provideDetailInteractor(module, schedulerProvider.get(), detailProvider.get());
    }
}
