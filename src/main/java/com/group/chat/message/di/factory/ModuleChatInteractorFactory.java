/*
 * Provides a MessageRepository by resolving a Scheduler and a MessageLoader from its providers and
 * passing them, in that order, to InteractorModule.provideChatInteractor. A null from the module
 * throws NullPointerException with a fixed message, and every get() builds a new repository.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.MessageLoader;
import com.group.chat.message.usecase.messages.MessageRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ModuleChatInteractorFactory implements Factory<MessageRepository> {
    private final InteractorModule module;

    /**
     * Supplies the Scheduler handed to the repository as its first constructor argument.
     */
    private final Provider<Scheduler> schedulerProvider;

    /**
     * Supplies the MessageLoader passed as the repository's second argument.
     */
    private final Provider<MessageLoader> chatProvider;

    public ModuleChatInteractorFactory(
            InteractorModule module,
            Provider<Scheduler> schedulerProvider,
            Provider<MessageLoader> chatProvider) {

        this.module = module;
        this.schedulerProvider = schedulerProvider;
        this.chatProvider = chatProvider;
    }


    public static ModuleChatInteractorFactory create(
            InteractorModule module,
            Provider<Scheduler> schedulerProvider,
            Provider<MessageLoader> chatProvider) {

        return new ModuleChatInteractorFactory(module, schedulerProvider, chatProvider);
    }

    /**
     * Static entry point shared with get(), so a caller holding its own module and arguments gets
     * the same null check.
     */
    public static MessageRepository provideChatInteractor(InteractorModule instance, Scheduler scheduler, MessageLoader chat) {

        return Preconditions.checkNotNull(instance.provideChatInteractor(scheduler, chat), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MessageRepository get() {

        return provideChatInteractor(module, schedulerProvider.get(), chatProvider.get());
    }
}
