/*
 * Holds no state. Each method passes its Scheduler and dependency straight to a use-case or
 * presenter constructor and returns the new object, with no caching and no argument checks, so
 * null inputs reach the constructors unchanged. Factories in this package, such as ItemFactory and
 * TripleFactory, call these methods from get() and add the null check on the result.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.AdRepository;
import com.group.chat.message.settings.DeviceStatus;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.ChatMediaService;
import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.settings.MessageRepository;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.settings.Notice;
import com.group.chat.message.settings.Session;
import io.reactivex.Scheduler;

/**
 * Each create method pairs a Scheduler with one settings dependency and returns a new use-case object. The
 * methods are package-private, so only code in this package, such as these factories, can call
 * them.
 */
public class MessageModule {
    /**
     * Used by ItemFactory; it builds a new RingtoneUseCase on every call.
     */
    com.group.chat.message.usecase.ringtone.RingtoneUseCase createSessionView(Scheduler chatUser2, Session info) {
        return new com.group.chat.message.usecase.ringtone.RingtoneUseCase(chatUser2, info);
    }

    /**
     * Used by ViewModelFactory, which supplies the Notice.
     */
    com.group.chat.message.usecase.notice.PreferenceUseCase createNoticeView(Scheduler user, Notice info) {
        return new com.group.chat.message.usecase.notice.PreferenceUseCase(user, info);
    }

    /**
     * Used by ListFactory; it returns the use-case RingtoneRepository, built from a DeviceStatus.
     */
    com.group.chat.message.usecase.settings.RingtoneRepository createAttachmentView(Scheduler user2, DeviceStatus info) {
        return new com.group.chat.message.usecase.settings.RingtoneRepository(user2, info);
    }

    /**
     * ConversationFactory gets its AdUseCase from InteractorModule instead, so this method is not
     * on that path.
     */
    com.group.chat.message.usecase.ads.AdUseCase createEventView(Scheduler user2, AdRepository info) {
        return new com.group.chat.message.usecase.ads.AdUseCase(user2, info);
    }

    /**
     * Used by PairFactory, which supplies the AppConfig.
     */
    com.group.chat.message.usecase.chat.ChatHeadPresenter createSignalView(Scheduler user, AppConfig info) {
        return new com.group.chat.message.usecase.chat.ChatHeadPresenter(user, info);
    }

    /**
     * RecordFactory obtains EmojiPredictorUseCase from InteractorModule.provideRoomInteractor, not
     * from here.
     */
    com.group.chat.message.usecase.chat.EmojiPredictorUseCase createPayloadView(Scheduler user2, EmojiPredictor info) {
        return new com.group.chat.message.usecase.chat.EmojiPredictorUseCase(user2, info);
    }

    /**
     * Used by TargetFactory.
     */
    com.group.chat.message.usecase.ChatActionUseCase createQuery(Scheduler user, MessageRepository info) {
        return new com.group.chat.message.usecase.ChatActionUseCase(user, info);
    }

    /**
     * The only method that takes two dependencies. MessageRepository and ContactSearcher reach
     * ChatPresenter in that order, which matches TripleFactory's provider order.
     */
    com.group.chat.message.usecase.chat.ChatPresenter createFilteredQuery(Scheduler user, MessageRepository targetProvider, ContactSearcher filterProvider) {
        return new com.group.chat.message.usecase.chat.ChatPresenter(user, targetProvider, filterProvider);
    }

    /**
     * Used by ViewFactory.
     */
    com.group.chat.message.usecase.contacts.ContactRepository createFilterView(Scheduler user2, ContactSearcher info) {
        return new com.group.chat.message.usecase.contacts.ContactRepository(user2, info);
    }

    /**
     * Used by NestedFactoryR.
     */
    com.group.chat.message.usecase.chat.MmsSessionHelper createStatusView(Scheduler user, ChatMediaService info) {
        return new com.group.chat.message.usecase.chat.MmsSessionHelper(user, info);
    }

    /**
     * Used by LayoutFactory.
     */
    com.group.chat.message.usecase.messenger.MessengerUseCase createListView(Scheduler user, MessageThreads info) {
        return new com.group.chat.message.usecase.messenger.MessengerUseCase(user, info);
    }
}
