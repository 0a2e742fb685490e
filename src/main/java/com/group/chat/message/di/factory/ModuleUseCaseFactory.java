/*
 * Provides an AdUseCase from MessageModule.createEventView, passing a Scheduler and an
 * AdRepository resolved from the providers; InteractorModule.provideNavigationInteractor builds
 * the same type but is not used here. A null result throws NullPointerException with a fixed
 * message.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.AdRepository;
import com.group.chat.message.usecase.ads.AdUseCase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ModuleUseCaseFactory implements Factory<AdUseCase> {
    private final MessageModule module;

    private final Provider<Scheduler> schedulerProvider;

    /**
     * Supplies the AdRepository passed to createEventView after the scheduler.
     */
    private final Provider<AdRepository> dependencyProvider;

    public ModuleUseCaseFactory(MessageModule module, Provider<Scheduler> schedulerProvider, Provider<AdRepository> dependencyProvider) {

        this.module = module;
        this.schedulerProvider = schedulerProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ModuleUseCaseFactory create(MessageModule module, Provider<Scheduler> schedulerProvider, Provider<AdRepository> dependencyProvider) {

        return new ModuleUseCaseFactory(module, schedulerProvider, dependencyProvider);
    }

    public static AdUseCase provideUseCase(MessageModule instance, Scheduler scheduler, AdRepository adRepository) {

        return Preconditions.checkNotNull(instance.createEventView(scheduler, adRepository), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AdUseCase get() {

        // Calls both providers and then the module on every get(); this factory holds no result
        // between calls.
        return provideUseCase(module, schedulerProvider.get(), dependencyProvider.get());
    }
}
