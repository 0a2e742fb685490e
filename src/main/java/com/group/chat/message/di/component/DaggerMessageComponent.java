/*
 * Wires the message screens' activities to their dependencies using Dagger's runtime helpers. A
 * builder collects an ActivityHolder and an AppComponent; the constructor stores the AppComponent
 * and runs initialize, which builds a graph of Provider objects, and then each public inject
 * method fills one activity's fields. Providers wrapped in DoubleCheck hand out one shared
 * instance per component. The small nested Provider classes forward every get() to the
 * AppComponent and reject null results. Presenters are built fresh by the create methods on every
 * injection, combining the shared use-case instances with values fetched straight from the
 * AppComponent.
 */
package com.group.chat.message.di.component;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.di.factory.ActivityFactory;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.di.factory.ItemFactory;
import com.group.chat.message.di.factory.LayoutFactory;
import com.group.chat.message.di.factory.ListFactory;
import com.group.chat.message.di.factory.MessageModule;
import com.group.chat.message.di.factory.NestedFactoryR;
import com.group.chat.message.di.factory.ModuleRepositoryFactory;
import com.group.chat.message.di.factory.ModuleUseCaseFactory;
import com.group.chat.message.di.factory.PairFactory;
import com.group.chat.message.di.factory.TargetFactory;
import com.group.chat.message.di.factory.TripleFactory;
import com.group.chat.message.di.factory.ViewFactory;
import com.group.chat.message.di.factory.ViewModelFactory;
import com.group.chat.message.settings.AdRepository;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.DeviceStatus;
import com.group.chat.message.settings.AttachmentProvider;
import com.group.chat.message.settings.ChatMediaService;
import com.group.chat.message.settings.ChatMediaServiceFactory;
import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.settings.ContactSearcherFactory;
import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.settings.EmojiPredictorFactory;
import com.group.chat.message.settings.MessageRepository;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.settings.MessageThreadsFactory;
import com.group.chat.message.settings.Notice;
import com.group.chat.message.settings.Notice_Factory;
import com.group.chat.message.settings.Session_Factory;
import com.group.chat.message.settings.Session;
import com.group.chat.message.usecase.ChatActionUseCase;
import com.group.chat.message.usecase.ads.AdUseCase;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.ChatPresenter;
import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.group.chat.message.usecase.messenger.MessengerUseCase;
import com.group.chat.message.usecase.notice.PreferenceUseCase;
import com.group.chat.message.usecase.ringtone.RingtoneUseCase;
import com.group.chat.message.usecase.settings.RingtoneRepository;
import com.group.chat.message.presentation.archive.ArchiveActivity;
import com.group.chat.message.presentation.archive.ArchiveActivityMembersInjector;
import com.group.chat.message.presentation.chat.ChatActivity;
import com.group.chat.message.presentation.chat.ChatActivityMembersInjector;
import com.group.chat.message.presentation.chat.ChatHeadActivity;
import com.group.chat.message.presentation.chat.ChatHeadActivityMembersInjector;
import com.group.chat.message.presentation.chat.ChatScreen;
import com.group.chat.message.presentation.chatpreference.ChatPreferencePresenterImpl;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivityInjector;
import com.group.chat.message.presentation.contacts.ContactsActivity;
import com.group.chat.message.presentation.contacts.ContactsActivity_MembersInjector;
import com.group.chat.message.presentation.contacts.ContactsPresenterImpl;
import com.group.chat.message.presentation.core.BaseActivityMembersInjector;
import com.group.chat.message.presentation.launch.PermissionActivity;
import com.group.chat.message.presentation.launch.PermissionActivityMembersInjector;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.presentation.messenger.MessengerActivityMembersInjector;
import com.group.chat.message.presentation.messenger.MessengerPresenter;
import com.group.chat.message.presentation.ringtone.RingtoneActivity;
import com.group.chat.message.presentation.ringtone.RingtoneActivityMembersInjector;
import com.group.chat.message.presentation.ringtone.RingtonePresenter;
import com.group.chat.message.presentation.settings.SettingsActivity;
import com.group.chat.message.presentation.settings.SettingsActivityMembersInjector;
import com.group.chat.message.presentation.settings.SettingsPresenter;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * One instance can inject any number of activities, and every DoubleCheck-wrapped object is shared
 * among all of them for as long as this instance lives.
 */
public final class DaggerMessageComponent implements ActivityComponent {
	/**
	 * Read both by the nested forwarding providers and directly by the create and inject methods,
	 * so every value taken from it is looked up again on each call rather than kept in this class.
	 */
	private final AppComponent dependencies;
	/**
	 * Provider fields are assigned only inside initialize. The generic type, not the field name,
	 * says what each one supplies: for example, archivePresenterProvider yields a MessengerUseCase
	 * and chatPresenterProvider yields an AdUseCase.
	 */
	private Provider<Activity> activityProvider;
	private Provider<Scheduler> schedulerProvider;
	private Provider<MessengerUseCase> archivePresenterProvider;
	private Provider<MessageThreads> chatHeadRepositoryProvider;
	private Provider<ChatActionUseCase> messagesRepositoryProvider;
	private Provider<MessageRepository> archiveRepositoryProvider;
	private Provider<AppConfig> appConfigProvider;
	private Provider<ChatPresenter> contactsPresenterProvider;
	private Provider<AdUseCase> chatPresenterProvider;
	private Provider<Context> contextProvider;
	private Provider<DatabaseHelper> persistenceProvider;
	private Provider<AdEntryDao> localStoreProvider;
	private Provider<AdRepository> messagesDataSourceProvider;
	private Provider<EmojiPredictor> settingsPresenterProvider;
	private Provider<ContactSearcher> archiveStoreProvider;
	private Provider<RingtoneUseCase> ringtoneProvider;
	private Provider<PreferenceUseCase> messengerPresenterProvider;
	private Provider<Session> chatHeadProvider;
	private Provider<MmsSessionHelper> chatRepositoryProvider;
	private Provider<DeviceStatus> settingsStoreProvider;
	private Provider<RingtoneRepository> ringtoneRepositoryProvider;
	private Provider<ContactRepository> contactsRepositoryProvider;
	private Provider<Notice> messengerStoreProvider;
	private Provider<EmojiPredictorUseCase> chatViewModelProvider;
	private Provider<ChatHeadPresenter> presenterProvider;
	private Provider<ChatMediaService> permissionStoreProvider;
	private Provider<Gson> gsonProvider;
	
	/**
	 * Private so that instances come only from MessageComponentBuilder.build, which has already
	 * checked appModuleParam and dependenciesParam and supplied uiModuleParam.
	 */
	private DaggerMessageComponent(final ActivityHolder appModuleParam, final MessageModule uiModuleParam, final AppComponent dependenciesParam) {
		// The create and inject methods read this field later, while initialize receives the same
		// object as a parameter.
		this.dependencies = dependenciesParam;
		this.initialize(appModuleParam, uiModuleParam, dependenciesParam);
	}
	
	/**
	 * Callers must set appModule and dependencies on the returned builder before calling build.
	 */
	public static MessageComponentBuilder builder() {
		return new MessageComponentBuilder();
	}
	
	/**
	 * Builds a new ChatPreferencePresenterImpl on each call from three shared DoubleCheck
	 * instances (PreferenceUseCase, ChatPresenter and ChatHeadPresenter) plus messagesDataSource()
	 * from the AppComponent. A null from that lookup throws NullPointerException with the given
	 * message instead of reaching the presenter.
	 */
	private ChatPreferencePresenterImpl createChatPreferencesPresenter() {
		return new ChatPreferencePresenterImpl(this.messengerPresenterProvider.get(), this.contactsPresenterProvider.get(), this.presenterProvider.get(), Preconditions.checkNotNull(this.dependencies.messagesDataSource(), "Cannot return null from a non-@Nullable component method"));
	}
	
	/**
	 * Used by both injectChat and injectChatHead, so each activity gets its own ChatScreen but the
	 * same use-case instances when both are injected by one component. Of the nine arguments,
	 * seven come from scoped providers and two are AppComponent lookups (messagesDataSource and
	 * messageEventBus), and each lookup is null-checked on every call.
	 */
	private ChatScreen createChatPresenter() {
		return new ChatScreen(this.contactsPresenterProvider.get(), this.chatPresenterProvider.get(), this.chatViewModelProvider.get(), this.messagesRepositoryProvider.get(), this.chatRepositoryProvider.get(), this.presenterProvider.get(),
				this.archivePresenterProvider.get(), Preconditions.checkNotNull(this.dependencies.messagesDataSource(), "Cannot return null from a non-@Nullable component method"),
				Preconditions.checkNotNull(this.dependencies.messageEventBus(), "Cannot return null from a non-@Nullable component method"));
	}
	
	/**
	 * Both arguments are DoubleCheck-backed, so repeated calls yield new presenters that wrap the
	 * same ContactRepository and ChatActionUseCase.
	 */
	private ContactsPresenterImpl createContactsPresenter() {
		return new ContactsPresenterImpl(this.contactsRepositoryProvider.get(), this.messagesRepositoryProvider.get());
	}
	
	/**
	 * Serves both MessengerActivity and ArchiveActivity. connectionHelper() and
	 * messagesDataSource() are fetched from the AppComponent and null-checked each time, while the
	 * four use cases are the component's shared instances.
	 */
	private MessengerPresenter createArchivePresenter() {
		return new MessengerPresenter(this.archivePresenterProvider.get(), this.messagesRepositoryProvider.get(), Preconditions.checkNotNull(this.dependencies.connectionHelper(), "Cannot return null from a non-@Nullable component method"),
				this.chatPresenterProvider.get(), this.presenterProvider.get(), Preconditions.checkNotNull(this.dependencies.messagesDataSource(), "Cannot return null from a non-@Nullable component method"));
	}
	
	/**
	 * The RingtoneUseCase comes from a DoubleCheck provider, so every RingtonePresenter made by
	 * this component wraps the same one.
	 */
	private RingtonePresenter createRingtonePresenter() {
		return new RingtonePresenter(this.ringtoneProvider.get());
	}
	
	/**
	 * Takes the RingtoneRepository cached by the ListFactory provider, so SettingsPresenters from
	 * one component share it.
	 */
	private SettingsPresenter createSettingsPresenter() {
		return new SettingsPresenter(this.ringtoneRepositoryProvider.get());
	}
	
	/**
	 * Builds the provider graph. Each factory receives the provider objects as they stand when it
	 * is called, so a provider must be assigned before any line that passes it on.
	 * schedulerProvider comes first because every factory given uiModuleParam takes it.
	 * activityProvider must precede MessageThreadsFactory, ContactSearcherFactory and
	 * AttachmentProvider, and contextProvider must precede EmojiPredictorFactory,
	 * ChatMediaServiceFactory, Notice_Factory and Session_Factory. Moving a line above the
	 * assignment it depends on would pass null into that factory.
	 */
	private void initialize(final ActivityHolder appModuleParam, final MessageModule uiModuleParam, final AppComponent dependenciesParam) {
		// Not wrapped in DoubleCheck, so every get() asks the AppComponent for its Scheduler
		// again.
		this.schedulerProvider = new SchedulerProvider(dependenciesParam);
		// DoubleCheck calls the ActivityFactory provider on the first get() and returns that same
		// Activity for every later get() on this component.
		this.activityProvider = DoubleCheck.provider(ActivityFactory.create(appModuleParam));
		// Left unwrapped, so this provider adds no caching of its own; only the LayoutFactory
		// result built over it is cached.
		this.chatHeadRepositoryProvider = MessageThreadsFactory.create(activityProvider);
		// Each use-case provider follows this pattern: uiModuleParam, the scheduler provider and
		// one or two data providers go into a factory, and DoubleCheck caches the result. The
		// MessengerUseCase is therefore created at most once per component, on first demand.
		this.archivePresenterProvider = DoubleCheck.provider(LayoutFactory.create(uiModuleParam, this.schedulerProvider, this.chatHeadRepositoryProvider));
		// Forwards to AppComponent.messageRepository() and is shared by TargetFactory here and by
		// TripleFactory a few lines below.
		this.archiveRepositoryProvider = new ArchiveRepositoryProvider(dependenciesParam);
		this.messagesRepositoryProvider = DoubleCheck.provider(TargetFactory.create(uiModuleParam, this.schedulerProvider, this.archiveRepositoryProvider));
		this.contextProvider = new ContextProvider(dependenciesParam);
		this.persistenceProvider = new PersistenceProvider(dependenciesParam);
		this.localStoreProvider = new LocalStoreProvider(dependenciesParam);
		// A lambda rather than a factory, so each get() constructs a new AdRepository from the
		// current Context, DatabaseHelper and AdEntryDao. It reads those fields through this at
		// call time, so they only need to be set before the first get(), not before this line.
		this.messagesDataSourceProvider = () -> new AdRepository(this.contextProvider.get(), this.persistenceProvider.get(), this.localStoreProvider.get());
		// The AdUseCase itself is cached by DoubleCheck, while the AdRepository supplier it
		// receives stays uncached.
		this.chatPresenterProvider = DoubleCheck.provider(ModuleUseCaseFactory.create(uiModuleParam, this.schedulerProvider, this.messagesDataSourceProvider));
		this.appConfigProvider = new AppConfigProvider(dependenciesParam);
		// ChatHeadPresenter is built over AppConfig, which is fetched from the AppComponent
		// through AppConfigProvider.
		this.presenterProvider = DoubleCheck.provider(PairFactory.create(uiModuleParam, this.schedulerProvider, this.appConfigProvider));
		// This ContactSearcher provider feeds two factories, TripleFactory and ViewFactory, so it
		// must be assigned before both.
		this.archiveStoreProvider = ContactSearcherFactory.of(this.activityProvider);
		// ChatPresenter is the only use case here that needs two data providers: the
		// MessageRepository forwarder and the ContactSearcher provider.
		this.contactsPresenterProvider = DoubleCheck.provider(TripleFactory.create(uiModuleParam, this.schedulerProvider, this.archiveRepositoryProvider, this.archiveStoreProvider));
		this.settingsPresenterProvider = EmojiPredictorFactory.create(this.contextProvider);
		// EmojiPredictorUseCase draws on the EmojiPredictor provider built from contextProvider
		// just above.
		this.chatViewModelProvider = DoubleCheck.provider(ModuleRepositoryFactory.create(uiModuleParam, this.schedulerProvider, this.settingsPresenterProvider));
		this.permissionStoreProvider = ChatMediaServiceFactory.of(this.contextProvider);
		// MmsSessionHelper is built over the ChatMediaService provider, which also depends only on
		// contextProvider.
		this.chatRepositoryProvider = DoubleCheck.provider(NestedFactoryR.create(uiModuleParam, this.schedulerProvider, this.permissionStoreProvider));
		// Must precede Notice_Factory, which takes both contextProvider and gsonProvider.
		this.gsonProvider = new GsonProvider(dependenciesParam);
		this.messengerStoreProvider = Notice_Factory.create(this.contextProvider, this.gsonProvider);
		// The cached PreferenceUseCase sits on top of the Notice provider, which needs both
		// Context and Gson.
		this.messengerPresenterProvider = DoubleCheck.provider(ViewModelFactory.create(uiModuleParam, this.schedulerProvider, this.messengerStoreProvider));
		// Reuses the ContactSearcher provider from ChatPresenter's setup, so both use cases read
		// contacts through the same provider object.
		this.contactsRepositoryProvider = DoubleCheck.provider(ViewFactory.create(uiModuleParam, this.schedulerProvider, this.archiveStoreProvider));
		this.settingsStoreProvider = AttachmentProvider.create(this.activityProvider);
		// The RingtoneRepository is built over DeviceStatus, which draws on activityProvider.
		this.ringtoneRepositoryProvider = DoubleCheck.provider(ListFactory.create(uiModuleParam, this.schedulerProvider, this.settingsStoreProvider));
		this.chatHeadProvider = Session_Factory.create(this.contextProvider);
		// After this last assignment every provider field has been set, which the create and
		// inject methods depend on.
		this.ringtoneProvider = DoubleCheck.provider(ItemFactory.create(uiModuleParam, this.schedulerProvider, this.chatHeadProvider));
	}
	
	/**
	 * Fills the three base-activity fields first, then the presenter. Each AppComponent value is
	 * null-checked, so a missing navigator, ad manager or location model throws
	 * NullPointerException here before any presenter is built.
	 */
	private MessengerActivity injectMessenger(final MessengerActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		MessengerActivityMembersInjector.injectPresenter(instance, this.createArchivePresenter());
		return instance;
	}
	
	/**
	 * Same base-field sequence as injectMessenger, then a fresh ChatScreen as the presenter.
	 */
	private ChatActivity injectChat(final ChatActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		ChatActivityMembersInjector.injectPresenter(instance, this.createChatPresenter());
		return instance;
	}
	
	/**
	 * Uses the same createChatPresenter as injectChat, but hands the ChatScreen to
	 * ChatHeadActivityMembersInjector.
	 */
	private ChatHeadActivity injectChatHead(final ChatHeadActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		ChatHeadActivityMembersInjector.injectPresenter(instance, this.createChatPresenter());
		return instance;
	}
	
	/**
	 * The ContactsPresenterImpl gets the component's shared ContactRepository and
	 * ChatActionUseCase.
	 */
	private ContactsActivity injectContacts(final ContactsActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		ContactsActivity_MembersInjector.injectPresenter(instance, this.createContactsPresenter());
		return instance;
	}
	
	/**
	 * The presenter wraps the shared RingtoneRepository, not the RingtoneUseCase that
	 * RingtoneActivity receives.
	 */
	private SettingsActivity injectSettings(final SettingsActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		SettingsActivityMembersInjector.injectPresenter(instance, this.createSettingsPresenter());
		return instance;
	}
	
	/**
	 * Receives the same kind of MessengerPresenter that MessengerActivity gets, built by a
	 * separate call.
	 */
	private ArchiveActivity injectArchive(final ArchiveActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		ArchiveActivityMembersInjector.injectPresenter(instance, this.createArchivePresenter());
		return instance;
	}
	
	/**
	 * The only injector here with no presenter. After the base fields it sets a Scheduler fetched
	 * straight from the AppComponent, bypassing schedulerProvider.
	 */
	private PermissionActivity injectPermission(final PermissionActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		PermissionActivityMembersInjector.injectScheduler(instance, Preconditions.checkNotNull(this.dependencies.scheduler(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}
	
	/**
	 * Each public inject method delegates to its private counterpart and drops the returned
	 * instance, since the activity is filled in place.
	 */
	@Override
	public void injectMessengerActivity(final MessengerActivity activity) {
		this.injectMessenger(activity);
	}
	
	/**
	 * The ChatPreferencePresenterImpl is handed over through ChatPreferencesActivityInjector after
	 * the three base fields.
	 */
	private ChatPreferencesActivity injectChatPreferences(final ChatPreferencesActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		ChatPreferencesActivityInjector.injectPresenter(instance, this.createChatPreferencesPresenter());
		return instance;
	}
	
	@Override
	public void injectChatActivity(final ChatActivity chatActivity) {
		this.injectChat(chatActivity);
	}
	
	@Override
	public void injectChatHeadActivity(final ChatHeadActivity chatHeadActivity) {
		this.injectChatHead(chatHeadActivity);
	}
	
	@Override
	public void injectContactsActivity(final ContactsActivity contactsActivity) {
		this.injectContacts(contactsActivity);
	}
	
	@Override
	public void injectSettingsActivity(final SettingsActivity settingsActivity) {
		this.injectSettings(settingsActivity);
	}
	
	/**
	 * Same base-field sequence, followed by a new RingtonePresenter over the shared
	 * RingtoneUseCase.
	 */
	private RingtoneActivity injectRingtone(final RingtoneActivity instance) {
		BaseActivityMembersInjector.injectMessengerNavigator(instance, Preconditions.checkNotNull(this.dependencies.chatNavigator(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectNativeAdManager(instance, Preconditions.checkNotNull(this.dependencies.nativeAdManager(), "Cannot return null from a non-@Nullable component method"));
		BaseActivityMembersInjector.injectLocation(instance, Preconditions.checkNotNull(this.dependencies.locationModel(), "Cannot return null from a non-@Nullable component method"));
		RingtoneActivityMembersInjector.injectPresenter(instance, this.createRingtonePresenter());
		return instance;
	}
	
	@Override
	public void injectArchiveActivity(final ArchiveActivity archiveActivity) {
		this.injectArchive(archiveActivity);
	}
	
	@Override
	public void injectPermissionActivity(final PermissionActivity permissionActivity) {
		this.injectPermission(permissionActivity);
	}
	
	@Override
	public void injectChatPreferencesActivity(final ChatPreferencesActivity chatPreferencesActivity) {
		this.injectChatPreferences(chatPreferencesActivity);
	}
	
	@Override
	public void injectRingtoneActivity(final RingtoneActivity ringtoneActivity) {
		this.injectRingtone(ringtoneActivity);
	}
	
	/**
	 * Collects the constructor's inputs. The setters reject null at once, while build reports any
	 * required module that was never set.
	 */
	public static final class MessageComponentBuilder {
		private ActivityHolder appModule;
		private MessageModule uiModule;
		private AppComponent dependencies;
		
		private MessageComponentBuilder() {
		}
		
		public MessageComponentBuilder appModule(final ActivityHolder appModuleParam) {
			// A null argument throws NullPointerException here, so build never sees an explicit
			// null.
			this.appModule = Preconditions.checkNotNull(appModuleParam);
			return this;
		}
		
		public MessageComponentBuilder dependencies(final AppComponent dependenciesParam) {
			// Null is rejected immediately, as in appModule.
			this.dependencies = Preconditions.checkNotNull(dependenciesParam);
			return this;
		}
		
		/**
		 * Throws IllegalStateException if appModule or dependencies was never set. No setter for
		 * uiModule exists, so the first build creates a new MessageModule and later builds from
		 * the same builder reuse it.
		 */
		public ActivityComponent build() {
			Preconditions.checkBuilderRequirement(this.appModule, ActivityHolder.class);
			if(this.uiModule == null) {
				this.uiModule = new MessageModule();
			}
			Preconditions.checkBuilderRequirement(this.dependencies, AppComponent.class);
			// Each call creates a separate component, so DoubleCheck caches are not shared between
			// components, even ones made by the same builder.
			return new DaggerMessageComponent(this.appModule, this.uiModule, this.dependencies);
		}
	}
	
	/**
	 * Adapts one AppComponent method to Provider. get() queries the AppComponent on every call and
	 * throws NullPointerException with the message if the result is null. The other nested
	 * providers follow the same pattern for Context, Gson, AdEntryDao, AppConfig, DatabaseHelper
	 * and Scheduler.
	 */
	private static class ArchiveRepositoryProvider implements Provider<MessageRepository> {
		private final AppComponent dependencies;
		
		ArchiveRepositoryProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public MessageRepository get() {
			return Preconditions.checkNotNull(this.dependencies.messageRepository(), "Cannot return null from a non-@Nullable component method");
		}
	}
	
	private static class ContextProvider implements Provider<Context> {
		private final AppComponent dependencies;
		
		ContextProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public Context get() {
			return Preconditions.checkNotNull(this.dependencies.context(), "Cannot return null from a non-@Nullable component method");
		}
	}
	
	/**
	 * Feeds only Notice_Factory in initialize.
	 */
	private static class GsonProvider implements Provider<Gson> {
		private final AppComponent dependencies;
		
		GsonProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public Gson get() {
			return Preconditions.checkNotNull(this.dependencies.gson(), "Cannot return null from a non-@Nullable component method");
		}
	}
	
	private static class LocalStoreProvider implements Provider<AdEntryDao> {
		private final AppComponent dependencies;
		
		LocalStoreProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public AdEntryDao get() {
			return Preconditions.checkNotNull(this.dependencies.adEntryDao(), "Cannot return null from a non-@Nullable component method");
		}
	}
	
	private static class AppConfigProvider implements Provider<AppConfig> {
		private final AppComponent dependencies;
		
		AppConfigProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public AppConfig get() {
			return Preconditions.checkNotNull(this.dependencies.appConfig(), "Cannot return null from a non-@Nullable component method");
		}
	}
	
	private static class PersistenceProvider implements Provider<DatabaseHelper> {
		private final AppComponent dependencies;
		
		PersistenceProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public DatabaseHelper get() {
			return Preconditions.checkNotNull(this.dependencies.databaseHelper(), "Cannot return null from a non-@Nullable component method");
		}
	}
	
	/**
	 * Passed to every use-case factory in initialize. PermissionActivity instead reads scheduler()
	 * directly through the dependencies field.
	 */
	private static class SchedulerProvider implements Provider<Scheduler> {
		private final AppComponent dependencies;
		
		SchedulerProvider(final AppComponent dependenciesParam) {
			this.dependencies = dependenciesParam;
		}
		
		@Override
		public Scheduler get() {
			return Preconditions.checkNotNull(this.dependencies.scheduler(), "Cannot return null from a non-@Nullable component method");
		}
	}
}
