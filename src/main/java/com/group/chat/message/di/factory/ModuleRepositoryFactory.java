/*
 * Provides an EmojiPredictorUseCase from a MessageModule rather than InteractorModule, calling its
 * createPayloadView with a Scheduler and an EmojiPredictor resolved from the providers. A null
 * from that method throws NullPointerException with a fixed message.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ModuleRepositoryFactory implements Factory<EmojiPredictorUseCase> {
    private final MessageModule module;

    private final Provider<Scheduler> schedulerProvider;

    /**
     * Supplies the EmojiPredictor passed to createPayloadView after the scheduler.
     */
    private final Provider<EmojiPredictor> dependencyProvider;

    public ModuleRepositoryFactory(MessageModule module, Provider<Scheduler> schedulerProvider, Provider<EmojiPredictor> dependencyProvider) {

        this.module = module;
        this.schedulerProvider = schedulerProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ModuleRepositoryFactory create(MessageModule module, Provider<Scheduler> schedulerProvider, Provider<EmojiPredictor> dependencyProvider) {

        return new ModuleRepositoryFactory(module, schedulerProvider, dependencyProvider);
    }

    public static EmojiPredictorUseCase provideRepository(MessageModule instance, Scheduler scheduler, EmojiPredictor emojiPredictor) {

        return Preconditions.checkNotNull(instance.createPayloadView(scheduler, emojiPredictor), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EmojiPredictorUseCase get() {

        // Both providers are resolved on each call, scheduler first, so every get() makes a fresh
        // call into the module with the current provider values.
        return provideRepository(module, schedulerProvider.get(), dependencyProvider.get());
    }
}
