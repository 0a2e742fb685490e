package com.group.chat.message.di.component;

import android.content.Context;

import com.google.gson.Gson;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.AndroidApplicationInjector;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.ChatNavigatorFactory;
import com.group.chat.message.MessageEventBus;
import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.data.persistance.MixedDatabase;
import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.data.persistance.RetryEntryDao;
import com.group.chat.message.di.factory.AdsDaoFactory;
import com.group.chat.message.di.factory.AdsDatabaseFactory;
import com.group.chat.message.di.factory.ChatDaoFactory;
import com.group.chat.message.di.factory.ChatUserFactory;
import com.group.chat.message.di.factory.ContextFactory;
import com.group.chat.message.di.factory.MessageEventBusFactory;
import com.group.chat.message.di.factory.DatabaseModule;
import com.group.chat.message.di.factory.GsonFactory;
import com.group.chat.message.di.factory.HttpCacheFactory;
import com.group.chat.message.di.factory.LocationModelFactory;
import com.group.chat.message.di.factory.MessagesDataSourceFactory;
import com.group.chat.message.di.factory.MessengerFactory;
import com.group.chat.message.di.factory.MixedDaoFactory;
import com.group.chat.message.di.factory.MixedDatabaseFactory;
import com.group.chat.message.di.factory.NestedRecordFactory;
import com.group.chat.message.di.factory.NetworkModule;
import com.group.chat.message.di.factory.OkHttpClientFactory;
import com.group.chat.message.di.factory.RetrofitFactory;
import com.group.chat.message.di.factory.StoreFactory;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseActivityMembersInjector;
import com.group.chat.message.presentation.messenger.NativeAdManager;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.MessageRepository;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.settings.TimeSyncClient_Factory;
import com.group.chat.message.usecase.sync.ConnectionHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The application graph. Every binding is wrapped in DoubleCheck, so each object is built once,
 * on first use, and then shared by every screen and service component.
 */
public final class DaggerAppComponent implements AppComponent {
    private Provider<Context> contextProvider;
    private Provider<Scheduler> schedulerProvider;
    private Provider<MessageEventBus> messageEventBusProvider;
    private Provider<LocationModel> locationModelProvider;
    private Provider<NativeAdManager> nativeAdManagerProvider;
    private Provider<AdsDatabase> adsDatabaseProvider;
    private Provider<DatabaseHelper> databaseHelperProvider;
    private Provider<AdEntryDao> adEntryDaoProvider;
    private Provider<MixedDatabase> mixedDatabaseProvider;
    private Provider<RcsGroupDao> rcsGroupDaoProvider;
    private Provider<RetryEntryDao> retryEntryDaoProvider;
    private Provider<Cache> cacheProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Gson> gsonProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<TimeSyncClient> timeSyncClientProvider;
    private Provider<ConnectionHelper> connectionHelperProvider;
    private Provider<MessagesDataSource> messagesDataSourceProvider;
    private Provider<ChatNavigator> chatNavigatorProvider;
    private Provider<AppConfig> appConfigProvider;
    private Provider<MessageRepository> messageRepositoryProvider;

    private DaggerAppComponent(DatabaseModule databaseModule, NetworkModule networkModule) {
        initialize(databaseModule, networkModule);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each provider is assigned before any line that passes it on.
     */
    private void initialize(DatabaseModule databaseModule, NetworkModule networkModule) {
        contextProvider = DoubleCheck.provider(ContextFactory.create(databaseModule));
        schedulerProvider = DoubleCheck.provider(ChatUserFactory.create(databaseModule));
        messageEventBusProvider = DoubleCheck.provider(MessageEventBusFactory.create(databaseModule));
        locationModelProvider = DoubleCheck.provider(LocationModelFactory.create(databaseModule));
        nativeAdManagerProvider = DoubleCheck.provider(MessengerFactory.create(databaseModule));
        adsDatabaseProvider = DoubleCheck.provider(AdsDatabaseFactory.create(databaseModule));
        databaseHelperProvider = DoubleCheck.provider(AdsDaoFactory.create(databaseModule, adsDatabaseProvider));
        adEntryDaoProvider = DoubleCheck.provider(ChatDaoFactory.create(databaseModule, adsDatabaseProvider));
        mixedDatabaseProvider = DoubleCheck.provider(MixedDatabaseFactory.create(databaseModule));
        rcsGroupDaoProvider = DoubleCheck.provider(MixedDaoFactory.create(databaseModule, mixedDatabaseProvider));
        retryEntryDaoProvider = DoubleCheck.provider(StoreFactory.create(databaseModule, mixedDatabaseProvider));
        cacheProvider = DoubleCheck.provider(HttpCacheFactory.create(networkModule, contextProvider));
        okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(networkModule, cacheProvider));
        gsonProvider = DoubleCheck.provider(GsonFactory.create(networkModule));
        retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(networkModule, gsonProvider, okHttpClientProvider));
        timeSyncClientProvider = DoubleCheck.provider(TimeSyncClient_Factory.create(gsonProvider, contextProvider, retrofitProvider, okHttpClientProvider));
        connectionHelperProvider = DoubleCheck.provider(NestedRecordFactory.create(databaseModule, schedulerProvider, timeSyncClientProvider));
        messagesDataSourceProvider = DoubleCheck.provider(MessagesDataSourceFactory.create(databaseModule, connectionHelperProvider, rcsGroupDaoProvider));
        chatNavigatorProvider = DoubleCheck.provider(ChatNavigatorFactory.getInstance());
        appConfigProvider = DoubleCheck.provider((Provider<AppConfig>) () -> new AppConfig(retrofitProvider.get(), gsonProvider.get(), contextProvider.get(), locationModelProvider.get()));
        messageRepositoryProvider = DoubleCheck.provider((Provider<MessageRepository>) () -> new MessageRepository(gsonProvider.get(), contextProvider.get(), locationModelProvider.get()));
    }

    @Override public Scheduler scheduler() { return schedulerProvider.get(); }
    @Override public Context context() { return contextProvider.get(); }
    @Override public Gson gson() { return gsonProvider.get(); }
    @Override public AppConfig appConfig() { return appConfigProvider.get(); }
    @Override public DatabaseHelper databaseHelper() { return databaseHelperProvider.get(); }
    @Override public AdEntryDao adEntryDao() { return adEntryDaoProvider.get(); }
    @Override public MessageRepository messageRepository() { return messageRepositoryProvider.get(); }
    @Override public ChatNavigator chatNavigator() { return chatNavigatorProvider.get(); }
    @Override public NativeAdManager nativeAdManager() { return nativeAdManagerProvider.get(); }
    @Override public LocationModel locationModel() { return locationModelProvider.get(); }
    @Override public ConnectionHelper connectionHelper() { return connectionHelperProvider.get(); }
    @Override public MessagesDataSource messagesDataSource() { return messagesDataSourceProvider.get(); }
    @Override public MessageEventBus messageEventBus() { return messageEventBusProvider.get(); }

    @Override public Scheduler getScheduler() { return scheduler(); }
    @Override public AppConfig getAppConfig() { return appConfig(); }
    @Override public Context getContext() { return context(); }
    @Override public DatabaseHelper getDatabaseHelper() { return databaseHelper(); }
    @Override public AdEntryDao getAdEntryDao() { return adEntryDao(); }
    @Override public TimeSyncClient getTimeSyncClient() { return timeSyncClientProvider.get(); }
    @Override public LocationModel getLocation() { return locationModel(); }
    @Override public ConnectionHelper getConnectionHelper() { return connectionHelper(); }
    @Override public MessagesDataSource getMessagesDataSource() { return messagesDataSource(); }
    @Override public Retrofit getFilterApi() { return retrofitProvider.get(); }

    @Override
    public void inject(AndroidApplication application) {
        AndroidApplicationInjector.injectMessenger(application, nativeAdManagerProvider.get());
        AndroidApplicationInjector.injectRepository(application, rcsGroupDaoProvider.get());
        AndroidApplicationInjector.injectStorage(application, retryEntryDaoProvider.get());
    }

    @Override
    public void inject(BaseActivity activity) {
        BaseActivityMembersInjector.injectMessengerNavigator(activity, chatNavigatorProvider.get());
        BaseActivityMembersInjector.injectNativeAdManager(activity, nativeAdManagerProvider.get());
        BaseActivityMembersInjector.injectLocation(activity, locationModelProvider.get());
    }

    public static final class Builder {
        private DatabaseModule databaseModule;
        private NetworkModule networkModule;

        private Builder() {
        }

        public Builder databaseModule(DatabaseModule databaseModule) {
            this.databaseModule = Preconditions.checkNotNull(databaseModule);
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        public AppComponent build() {
            Preconditions.checkBuilderRequirement(databaseModule, DatabaseModule.class);
            if (networkModule == null) {
                networkModule = new NetworkModule();
            }
            return new DaggerAppComponent(databaseModule, networkModule);
        }
    }
}
