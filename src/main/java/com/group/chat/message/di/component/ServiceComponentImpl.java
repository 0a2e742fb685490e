/*
 * Implements ServiceComponent by hand in the style of Dagger-generated code. The builder collects
 * an InteractorModule and a BaseComponent. The constructor keeps the component and wires a graph
 * of providers: small adapters that read values from the component, and module factories that take
 * those adapters. Most of those factories are wrapped in DoubleCheck so they are cached. Each
 * public inject method passes its argument to a private injectMembers overload, which takes values
 * from the providers or straight from the component and hands them to the matching Injector class.
 * Because of the caching, every service injected by one instance of this class receives the same
 * object for each cached type.
 */
package com.group.chat.message.di.component;

import android.content.Context;

import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.di.factory.ModuleChatInteractorFactory;
import com.group.chat.message.di.factory.ModuleDataSourceFactory;
import com.group.chat.message.di.factory.ModuleDetailFactory;
import com.group.chat.message.di.factory.ModuleInteractorFactory;
import com.group.chat.message.di.factory.ObjectFactory;
import com.group.chat.message.di.factory.ProfileFactory;
import com.group.chat.message.di.factory.ConversationFactory;
import com.group.chat.message.di.factory.RecordFactory;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.receivers.MMSReceiver;
import com.group.chat.message.domain.receivers.MmsReceiverInjector;
import com.group.chat.message.domain.receivers.NetworkChangeReceiver;
import com.group.chat.message.domain.receivers.NotificationBroadcastReceiver;
import com.group.chat.message.domain.receivers.NotificationReceiverInjector;
import com.group.chat.message.domain.receivers.SocketReceiverInjector;
import com.group.chat.message.domain.services.ChatHeadService;
import com.group.chat.message.domain.services.ChatHeadServiceInjector;
import com.group.chat.message.domain.services.EmojiPredictService;
import com.group.chat.message.domain.services.EmojiPredictServiceInjector;
import com.group.chat.message.domain.services.MessagesFiltererService;
import com.group.chat.message.domain.services.MessagesFiltererServiceInjector;
import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.domain.services.NotificationServiceInjector;
import com.group.chat.message.domain.services.PullStatusService;
import com.group.chat.message.domain.services.PullStatusServiceInjector;
import com.group.chat.message.domain.services.PushStatusService;
import com.group.chat.message.domain.services.PushStatusServiceInjector;
import com.group.chat.message.domain.services.TimeChangeService;
import com.group.chat.message.domain.services.TimeChangeServiceInjector;
import com.group.chat.message.domain.services.TutorialService;
import com.group.chat.message.domain.services.TutorialServiceInjector;
import com.group.chat.message.domain.services.ValidateService;
import com.group.chat.message.domain.services.ValidateServiceInjector;
import com.group.chat.message.domain.services.VerifyService;
import com.group.chat.message.domain.services.VerifyServiceInjector;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import com.group.chat.message.usecase.messages.MessageRepository;
import com.group.chat.message.usecase.messages.MessagesSource;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.usecase.sync.ValidateHelper;
import com.group.chat.message.usecase.sync.VerificationPresenter;
import com.group.chat.message.settings.AdRepository;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.ChatMediaService;
import com.group.chat.message.settings.ChatMediaServiceFactory;
import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.settings.EmojiPredictorFactory;
import com.group.chat.message.settings.MessageLoader;
import com.group.chat.message.settings.MessageLoaderFactory;
import com.group.chat.message.settings.TimeHelper;
import com.group.chat.message.settings.TimeHelper_Factory;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.ads.AdUseCase;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ServiceComponentImpl implements ServiceComponent
{
    /**
     * injectMembers reads this field directly for the location, connection helper, scheduler, data
     * source and filter API. Those values are fetched on every injection and never cached here.
     */
    private final BaseComponent component;
    /**
     * Not cached; each get asks the component for its Scheduler again. Every module factory below
     * receives this provider.
     */
    private Provider<Scheduler> clientProvider;
    private Provider<AppConfig> appConfigProvider;
    /**
     * Cached ChatHeadPresenter, shared by NotificationService, TutorialService and
     * ChatHeadService.
     */
    private Provider<ChatHeadPresenter> preferencesProvider;
    private Provider<Context> contextProvider;
    private Provider<MessageLoader> databaseClientProvider;
    private Provider<MessageRepository> notificationManagerProvider;
    private Provider<ChatMediaService> alarmHelperProvider;
    /**
     * Cached MmsSessionHelper, shared by NotificationService and MMSReceiver.
     */
    private Provider<MmsSessionHelper> notificationHelperProvider;
    private Provider<DatabaseHelper> databaseHelperProvider;
    private Provider<AdEntryDao> preferenceStoreProvider;
    private Provider<AdRepository> apiClientProvider;
    private Provider<AdUseCase> analyticsTrackerProvider;
    /**
     * Feeds both chatDataProvider and verifyManagerProvider. It caches nothing, so each get asks
     * the component for a TimeSyncClient again.
     */
    private Provider<TimeSyncClient> chatRepositoryProvider;
    private Provider<ValidateHelper> chatDataProvider;
    private Provider<VerificationPresenter> verifyManagerProvider;
    private Provider<EmojiPredictor> emojiModelProvider;
    private Provider<EmojiPredictorUseCase> emojiPredictorProvider;
    private Provider<TimeHelper> timeHelper;
    private Provider<MessagesSource> messagesSourceProvider;

    /**
     * Only the builder calls this, after both arguments have passed its checks.
     */
    private ServiceComponentImpl(InteractorModule ModuleArg, BaseComponent ComponentArg)
    {
        component = ComponentArg;
        initialize(ModuleArg, ComponentArg);
    }


    /**
     * Returns a fresh builder with both fields unset.
     */
    public static ServiceComponentBuilder builder()
    {
        return new ServiceComponentBuilder();
    }

    /**
     * Each factory receives the value a provider field holds at the moment of the call. A provider
     * must therefore be assigned before any line that passes it; moving an assignment below its
     * first use would hand the factory null.
     */
    private void initialize(final InteractorModule ModuleArg, final BaseComponent ComponentArg) {
        // Every DoubleCheck.provider-wrapped factory below takes clientProvider as its second
        // argument, so it is assigned first, together with appConfigProvider.
        clientProvider = new ClientProvider(ComponentArg);
        appConfigProvider = new AppConfigProvider(ComponentArg);
        // DoubleCheck.provider runs the module factory on the first get and stores the result;
        // later gets return that same object. So this instance makes one ChatHeadPresenter, and it
        // makes it lazily, the first time an injection needs it.
        preferencesProvider = DoubleCheck.provider(ModuleDataSourceFactory.create(ModuleArg, clientProvider, appConfigProvider));

        // Feeds the MessageLoader, ChatMediaService, EmojiPredictor and TimeHelper factories and
        // the AdRepository lambda below.
        contextProvider = new ContextProvider(ComponentArg);
        // The MessageLoader, ChatMediaService, EmojiPredictor and TimeHelper providers are not
        // wrapped in DoubleCheck.provider. Each only feeds the wrapped factory on the line after it.
        databaseClientProvider = MessageLoaderFactory.create(contextProvider);
        notificationManagerProvider = DoubleCheck.provider(ModuleChatInteractorFactory.create(ModuleArg, clientProvider, databaseClientProvider));

        // ChatMediaServiceFactory is reached through of, not create, but it takes the same context
        // provider.
        alarmHelperProvider = ChatMediaServiceFactory.of(contextProvider);
        notificationHelperProvider = DoubleCheck.provider(ModuleInteractorFactory.create(ModuleArg, clientProvider, alarmHelperProvider));

        // These two, with contextProvider, build the AdRepository the provider holds.
        databaseHelperProvider = new DatabaseHelperProvider(ComponentArg);
        preferenceStoreProvider = new PreferenceStoreProvider(ComponentArg);
        // The lambda reads the three provider fields through this at call time, so it builds a new
        // AdRepository on every get. If any of the three component getters returns null,
        // checkNotNull inside that provider throws NullPointerException.
        apiClientProvider = () -> new AdRepository(contextProvider.get(), databaseHelperProvider.get(), preferenceStoreProvider.get());
        // Cached, so one AdUseCase per instance, even though the inner lambda itself caches
        // nothing.
        analyticsTrackerProvider = DoubleCheck.provider(ConversationFactory.create(ModuleArg, clientProvider, apiClientProvider));

        chatRepositoryProvider = new ChatRepositoryProvider(ComponentArg);
        // Both this line and the next use the same TimeSyncClient provider, each feeding a
        // different module factory, and each result is cached separately.
        chatDataProvider = DoubleCheck.provider(ObjectFactory.create(ModuleArg, clientProvider, chatRepositoryProvider));
        verifyManagerProvider = DoubleCheck.provider(ProfileFactory.create(ModuleArg, clientProvider, chatRepositoryProvider));

        emojiModelProvider = EmojiPredictorFactory.create(contextProvider);
        emojiPredictorProvider = DoubleCheck.provider(RecordFactory.create(ModuleArg, clientProvider, emojiModelProvider));

        // timeHelper holds a TimeHelper provider built by TimeHelper_Factory.create and only feeds
        // ModuleDetailFactory.
        timeHelper = TimeHelper_Factory.create(contextProvider);
        messagesSourceProvider = DoubleCheck.provider(ModuleDetailFactory.create(ModuleArg, clientProvider, timeHelper));
    }

    /**
     * Fields are set in the order written. The first get of each cached provider builds its
     * object, so the first NotificationService injected pays that cost. If getLocation returns
     * null, the NullPointerException is thrown after the presenter and repository are already set
     * on the service.
     */
    private NotificationService injectMembers(NotificationService service) {
        NotificationServiceInjector.injectPresenter(service, preferencesProvider.get());
        NotificationServiceInjector.injectMessageRepository(service, notificationManagerProvider.get());
        NotificationServiceInjector.injectLocation(service, (LocationModel) Preconditions.checkNotNull(component.getLocation(), "Cannot return null from a non-@Nullable component method"));
        NotificationServiceInjector.injectMmsSessionHelper(service, notificationHelperProvider.get());
        NotificationServiceInjector.injectAdUseCase(service, analyticsTrackerProvider.get());
        return service;
    }

    /**
     * TutorialService receives the cached ChatHeadPresenter through injectMessageLoader, the same
     * object given to NotificationService and ChatHeadService.
     */
    private TutorialService injectMembers(TutorialService service) {
        TutorialServiceInjector.injectMessageLoader(service, preferencesProvider.get());
        TutorialServiceInjector.injectLocation(service, (LocationModel) Preconditions.checkNotNull(component.getLocation(), "Cannot return null from a non-@Nullable component method"));
        return service;
    }

    /**
     * Gets the cached ValidateHelper built from ObjectFactory.
     */
    private ValidateService injectMembers(ValidateService service) {
        ValidateServiceInjector.injectValidateHelper(service, chatDataProvider.get());
        return service;
    }

    /**
     * Gets the cached VerificationPresenter built from ProfileFactory.
     */
    private VerifyService injectMembers(VerifyService service) {
        VerifyServiceInjector.injectVerificationPresenter(service, verifyManagerProvider.get());
        return service;
    }

    /**
     * Push and pull status services, NetworkChangeReceiver and TimeChangeService all receive the
     * ConnectionHelper read from the component on each call. Whether they share one object depends
     * on what the component returns.
     */
    private PushStatusService injectMembers(PushStatusService service) {
        PushStatusServiceInjector.injectConnectionHelper(service, (ConnectionHelper) Preconditions.checkNotNull(component.getConnectionHelper(), "Cannot return null from a non-@Nullable component method"));
        return service;
    }

    private PullStatusService injectMembers(PullStatusService service) {
        PullStatusServiceInjector.injectConnectionHelper(service, (ConnectionHelper) Preconditions.checkNotNull(component.getConnectionHelper(), "Cannot return null from a non-@Nullable component method"));
        return service;
    }

    /**
     * Reached through injectBootReceiver; the ConnectionHelper is passed in as the socket helper.
     */
    private NetworkChangeReceiver injectMembers(NetworkChangeReceiver receiver) {
        SocketReceiverInjector.injectSocketHelper(receiver, (ConnectionHelper) Preconditions.checkNotNull(component.getConnectionHelper(), "Cannot return null from a non-@Nullable component method"));
        return receiver;
    }

    /**
     * TimeChangeService gets the ConnectionHelper through injectPresenter.
     */
    private TimeChangeService injectMembers(TimeChangeService service) {
        TimeChangeServiceInjector.injectPresenter(service, (ConnectionHelper) Preconditions.checkNotNull(component.getConnectionHelper(), "Cannot return null from a non-@Nullable component method"));
        return service;
    }

    /**
     * Gets the cached EmojiPredictorUseCase built from RecordFactory with the EmojiPredictor
     * provider.
     */
    private EmojiPredictService injectMembers(EmojiPredictService service) {
        EmojiPredictServiceInjector.injectEmojiPredictor(service, emojiPredictorProvider.get());
        return service;
    }

    /**
     * The MessagesSource comes from the cached provider, while the data source is read from the
     * component at call time. A null data source throws after the MessagesSource is already set.
     */
    private NotificationBroadcastReceiver injectMembers(NotificationBroadcastReceiver receiver) {
        NotificationReceiverInjector.injectNotificationHelper(receiver, messagesSourceProvider.get());
        NotificationReceiverInjector.injectDataSource(receiver, (MessagesDataSource) Preconditions.checkNotNull(component.getMessagesDataSource(), "Cannot return null from a non-@Nullable component method"));
        return receiver;
    }

    /**
     * MMSReceiver gets the same cached MmsSessionHelper as NotificationService.
     */
    private MMSReceiver injectMembers(MMSReceiver receiver) {
        MmsReceiverInjector.injectMmsHelper(receiver, notificationHelperProvider.get());
        return receiver;
    }

    /**
     * The Scheduler is read straight from getScheduler here, not through clientProvider, though
     * both use the same component getter.
     */
    private ChatHeadService injectMembers(ChatHeadService service) {
        ChatHeadServiceInjector.injectPresenter(service, preferencesProvider.get());
        ChatHeadServiceInjector.injectScheduler(service, (Scheduler) Preconditions.checkNotNull(component.getScheduler(), "Cannot return null from a non-@Nullable component method"));
        return service;
    }

    private MessagesFiltererService injectMembers(MessagesFiltererService service) {
        // The filter API is passed on as a retrofit2.Retrofit read from component.getFilterApi().
        MessagesFiltererServiceInjector.injectFilterApi(service, (retrofit2.Retrofit) Preconditions.checkNotNull(component.getFilterApi(), "Cannot return null from a non-@Nullable component method"));
        return service;
    }

    /**
     * Each public method picks its injectMembers overload at compile time by the parameter's
     * declared type, discards the returned reference and leaves the argument changed in place.
     */
    @Override
    public void injectNotificationService(NotificationService service) {
        injectMembers(service);
    }

    @Override
    public void injectTutorialService(TutorialService service) {
        injectMembers(service);
    }

    @Override
    public void injectValidateService(ValidateService service) {
        injectMembers(service);
    }

    @Override
    public void injectVerifyService(VerifyService service) {
        injectMembers(service);
    }

    @Override
    public void injectPushStatusService(PushStatusService service) {
        injectMembers(service);
    }

    @Override
    public void injectPullStatusService(PullStatusService service) {
        injectMembers(service);
    }

    /**
     * The method name says boot, but the argument is a NetworkChangeReceiver, handled by the
     * overload that uses SocketReceiverInjector.
     */
    @Override
    public void injectBootReceiver(NetworkChangeReceiver receiver) {
        injectMembers(receiver);
    }

    @Override
    public void injectTimeChangeService(TimeChangeService service) {
        injectMembers(service);
    }

    @Override
    public void injectEmojiPredictService(EmojiPredictService service) {
        injectMembers(service);
    }

    @Override
    public void injectNotificationReceiver(NotificationBroadcastReceiver receiver) {
        injectMembers(receiver);
    }

    @Override
    public void injectMmsReceiver(MMSReceiver receiver) {
        injectMembers(receiver);
    }

    @Override
    public void injectChatHeadService(ChatHeadService service) {
        injectMembers(service);
    }

    @Override
    public void injectMessagesFiltererService(MessagesFiltererService service) {
        injectMembers(service);
    }

    /**
     * Both fields start null, and build() runs Preconditions.checkBuilderRequirement over each
     * with its class before constructing. Callers set both, as ServiceComponentFactory does.
     */
    public static final class ServiceComponentBuilder {
        /**
         * Set through setModule, then passed to every module factory in initialize.
         */
        private InteractorModule Module;
        private BaseComponent component;

        private ServiceComponentBuilder() {
        }

        /**
         * A null argument throws NullPointerException at once. Calling the setter again replaces
         * the earlier module.
         */
        public ServiceComponentBuilder setModule(InteractorModule module) {
            this.Module = (InteractorModule) Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * Same null rule as setModule; this component becomes the source for every adapter
         * provider.
         */
        public ServiceComponentBuilder setComponent(BaseComponent Component) {
            this.component = (BaseComponent) Preconditions.checkNotNull(Component);
            return this;
        }

        /**
         * A field left unset makes checkBuilderRequirement throw IllegalStateException naming that
         * class. Each call creates a new instance with its own caches.
         */
        public ServiceComponent build() {
            Preconditions.checkBuilderRequirement(Module, InteractorModule.class);
            Preconditions.checkBuilderRequirement(component, BaseComponent.class);
            return new ServiceComponentImpl(Module, component);
        }
    }

    /**
     * Each adapter below keeps the component and calls one getter on every get, caching nothing. A
     * null result throws NullPointerException with the given message.
     */
    private static class AppConfigProvider implements Provider<AppConfig> {
        private final BaseComponent component;

        AppConfigProvider(BaseComponent Component) {
            this.component = Component;
        }

        @Override
        public AppConfig get() {
            return (AppConfig) Preconditions.checkNotNull(this.component.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the Scheduler passed to every module factory in initialize.
     */
    private static class ClientProvider implements Provider<Scheduler> {
        private final BaseComponent component;

        ClientProvider(BaseComponent Component) {
            this.component = Component;
        }

        @Override
        public Scheduler get() {
            return (Scheduler) Preconditions.checkNotNull(this.component.getScheduler(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the Context used by the loader, media, predictor and time factories and by the
     * AdRepository lambda.
     */
    private static class ContextProvider implements Provider<Context> {
        private final BaseComponent component;

        ContextProvider(BaseComponent Component) {
            this.component = Component;
        }

        @Override
        public Context get() {
            return (Context) Preconditions.checkNotNull(this.component.getContext(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Used only by the AdRepository lambda.
     */
    private static class DatabaseHelperProvider implements Provider<DatabaseHelper> {
        private final BaseComponent component;

        DatabaseHelperProvider(BaseComponent Component) {
            this.component = Component;
        }

        @Override
        public DatabaseHelper get() {
            return (DatabaseHelper) Preconditions.checkNotNull(this.component.getDatabaseHelper(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the AdEntryDao, used only by the AdRepository lambda.
     */
    private static class PreferenceStoreProvider implements Provider<AdEntryDao> {
        private final BaseComponent component;

        PreferenceStoreProvider(BaseComponent Component) {
            this.component = Component;
        }

        @Override
        public AdEntryDao get() {
            return (AdEntryDao) Preconditions.checkNotNull(this.component.getAdEntryDao(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the TimeSyncClient behind both the ValidateHelper and the VerificationPresenter.
     */
    private static class ChatRepositoryProvider implements Provider<TimeSyncClient> {
        private final BaseComponent component;

        ChatRepositoryProvider(BaseComponent Component) {
            this.component = Component;
        }

        @Override
        public TimeSyncClient get() {
            return (TimeSyncClient) Preconditions.checkNotNull(this.component.getTimeSyncClient(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
