/*
 * Provides an MmsSessionHelper by resolving a Scheduler and a ChatMediaService from its providers
 * and passing them to InteractorModule.provideInteractor. A null result throws
 * NullPointerException, and every get() produces a new helper.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.ChatMediaService;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ModuleInteractorFactory implements Factory<MmsSessionHelper> {
    private final InteractorModule module;

    private final Provider<Scheduler> schedulerProvider;

    /**
     * Supplies the ChatMediaService handed to the helper as its second constructor argument.
     */
    private final Provider<ChatMediaService> interactorProvider;

    public ModuleInteractorFactory(InteractorModule module, Provider<Scheduler> schedulerProvider, Provider<ChatMediaService> interactorProvider) {

        this.module = module;
        this.schedulerProvider = schedulerProvider;
        this.interactorProvider = interactorProvider;
    }

    public static ModuleInteractorFactory create(InteractorModule module, Provider<Scheduler> schedulerProvider, Provider<ChatMediaService> interactorProvider) {

        return new ModuleInteractorFactory(module, schedulerProvider, interactorProvider);
    }

    /**
     * Shared by get() and by any caller that already holds the module and arguments; both paths
     * apply the same null check.
     */
    public static MmsSessionHelper provideInteractor(InteractorModule instance, Scheduler scheduler, ChatMediaService chatMediaService) {

        return Preconditions.checkNotNull(instance.provideInteractor(scheduler, chatMediaService), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MmsSessionHelper get() {

        // Both providers are resolved on each call, scheduler first, before the module is asked
        // for a new helper.
        return provideInteractor(module, schedulerProvider.get(), interactorProvider.get());
    }
}
