/*
 * Job service that seeds a tutorial conversation from a bundled JSON resource. loadTutorial reads
 * the locale's entry and builds a MessageModel and a tile DataListBean for each message. Each list
 * is either saved at once or waits on two asynchronous sources: a referenced-tile request through
 * messageLoader, and a ProviderWebView for each provider, whose TutorialDataParseListener reports
 * back. Whichever source completes a list saves it and updates loadedFlags. Once both flags are
 * set, finishTutorial marks the tutorial loaded, creates the thread, posts an event, notifies and
 * stops the service. The webViews list, loadedFlags and each message's DataListBean are shared
 * state mutated by these callbacks.
 */
package com.group.chat.message.domain.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.SafeJobIntentService;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.view.ProviderWebView;

import java.io.InputStream;
import java.util.ArrayList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class TutorialService extends SafeJobIntentService {
    @Override
    public void onCreate() {
        super.onCreate();

        // Builds the service's component from the application component and injects it here in
        // onCreate, so messageLoader and location are set before onHandleWork runs.
        appComponent = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        appComponent.injectTutorialService(this);

        // Used by preloadImages, which skips preloading while this is null.
        imageLoader = ChatGlide.with(this);
    }

    @Override
    public void onDestroy() {
        if (loadedFlags[0] && loadedFlags[1]) {
        } else if (loadedFlags[0]) {
        } else if (loadedFlags[1]) {
        } else {
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // With the tutorial disabled nothing is loaded and neither flag is set.
        if (MessageUtils.isTutorialEnabled()) {
            Log.i("CDMA Test", "Tutorial loading");
            loadTutorial();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Injected; starts the referenced-tile request in fetchReferencedTutorial.
     */
    ChatHeadPresenter messageLoader;
    private ServiceComponent appComponent;
    /**
     * Injected; handed to every ProviderWebView created for a provider.
     */
    LocationModel location;
    RequestManager imageLoader;
    /**
     * Web views still waiting for data; each TutorialDataParseListener removes its own view when
     * its tile arrives.
     */
    ArrayList<ProviderWebView> webViews = new ArrayList<>();
    // Set once the tutorial messages with ids up to -123 and up to -125 have been stored.
    boolean[] loadedFlags = new boolean[2];
    /**
     * Runs from onHandleWork. If preferences already record the tutorial as loaded or shown, both
     * flags are set and the service stops without reading the resource.
     */
    private void loadTutorial() {
        ChatPreferences store = ChatPreferences.getInstance(this);
        if (store.isTutorialLoaded() || store.isTutorialShown()) {
            loadedFlags[0] = true;
            loadedFlags[1] = true;
            stopSelf();
            return;
        }
        // The resource is read into one byte array, decoded as UTF-8 and parsed into a JSON object
        // keyed by region.
        InputStream in = getResources().openRawResource(R.raw.tutorial);
        String json;
        try {
            byte[] input = new byte[in.available()];
            in.read(input);
            in.close();
            json = new String(input, "UTF-8");
            JsonParser parser = new JsonParser();
            JsonObject body = parser.parse(json).getAsJsonObject();
            // The device locale's country picks the entry: GB uses the GB object, and any other
            // country, or a failure reading the locale, falls back to common.
            String entry = "common";
            try {
                String country = getResources().getConfiguration().locale.getCountry();

                if (country.equals("GB")) {
                    entry = country;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            body = body.getAsJsonObject(entry);
            JsonArray messages = body.getAsJsonArray("messages");
            String phone = body.get("senderNumber").getAsString();

            String person = body.get("personName").getAsString();

            // One timestamp serves as the installed time and as the date of every tile list.
            long time = System.currentTimeMillis();
            store.setInstalledTime(time);
            // An empty messages array returns without setting flags or stopping the service.
            if (messages.size() <= 0) {
                return;
            }
            for (int i = 0; i < messages.size(); i++) {
                JsonObject message = messages.get(i).getAsJsonObject();
                // Every message belongs to the fixed tutorial thread and shares the sender number
                // and person name read above.
                MessageModel messageModel = new MessageModel(ThreadModel.TUTORIAL_THREAD_ID);
                messageModel.setSmsBody(message.get("smsBody").getAsString());
                messageModel.setMessageId(message.get("messageId").getAsInt());
                messageModel.setSenderNumber(phone);
                messageModel.setPersonName(person);
                DataListBean<TileModel> data = new DataListBean<>();
                // Status 200 is set up front because each later save path also requires isSuccess
                // on this bean.
                data.setStatus(200);
                JsonArray providers = message.getAsJsonArray("providers");
                ArrayList<JsonObject> providersList = new ArrayList<>();
                for (int j = 0; j < providers.size(); j++) {
                    providersList.add(providers.get(j).getAsJsonObject());
                }
                data.setProviders(providersList);
                data.setResults(new ArrayList<TileModel>());
                JsonArray array = message.getAsJsonArray("data");
                Gson gson = new Gson();
                // Tiles bundled in the resource form the initial results; referenced tiles are
                // later inserted ahead of them and web view tiles appended after them.
                for (int j = 0; j < array.size(); j++) {
                    TileModel model = gson.fromJson(array.get(j).getAsJsonObject(), TileModel.class);
                    data.getResults().add(model);
                }
                data.setReference(message.get("ref").getAsString());
                // One pending unit per provider, for example 3 for three providers. Each web view
                // callback subtracts one, and saving waits for zero.
                data.setUnprocessedCount(data.getProviders().size());
                data.setDate(time);
                // A message with no providers and no reference is already complete, so its list is
                // saved right here.
                if (data.getProviders().size() == 0 && (data.getReference() == null || data.getReference().isEmpty())) {
                    data.setProviders(null);
                    data.setReference(null);
                    data.setUberProviders(null);
                    ChatPreferences.getInstance(this).saveTileList(gson, data, messageModel.getId());
                    if (messageModel.getMessageId() <= -123)
                        loadedFlags[0] = true;
                    if (messageModel.getMessageId() <= -125)
                        loadedFlags[1] = true;
                    // If this message sets the second flag, the tutorial ends and any remaining
                    // messages in the array are not processed.
                    if (loadedFlags[0] && loadedFlags[1]) {
                        finishTutorial(store);
                        return;
                    }
                }

                // Also runs for a list saved above; its reference is now null, so this only clears
                // hasPendingTiles.
                fetchReferencedTutorial(data, gson, messageModel);

                // The immediate-save path nulled providers, so such messages start no web views.
                // Views are created on the main thread, each with its own listener sharing this
                // message's bean.
                if (data.getProviders() != null)
                    new Handler(Looper.getMainLooper()).post(() -> {
                        for (JsonObject object : data.getProviders()) {
                            Log.i("CDMA Test", "Tutorial webviews start");
                            ProviderWebView webView = new ProviderWebView(this, location, new Gson(), object, null);
                            webViews.add(webView);
                            webView.setOnDataParseListener(new TutorialDataParseListener(this, data, webView, gson, messageModel, store));
                        }
                    });
            }
        } catch (Exception e) {
            // Any read or parse failure stops the service; lists already saved for earlier
            // messages stay saved.
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Asks the image loader to fetch each tile image ahead of display, skipping null tiles, null
     * images and a missing loader.
     */
    void preloadImages(DataListBean<TileModel> data) {
        for (TileModel model : data.getResults()) {
            if (model != null && model.getImage() != null) {
                if (imageLoader != null)
                    MessageUtils.preloadImage(this, imageLoader, model.getImage());
            }
        }
    }
    /**
     * While a request is in flight, hasPendingTiles keeps TutorialDataParseListener from saving
     * before the referenced tiles arrive. Starting a request leaves the earlier ones running, so
     * each message's list is still saved.
     */
    private void fetchReferencedTutorial(DataListBean<TileModel> data, Gson gson, MessageModel messageModel) {
        // Only a non-empty reference starts a request; otherwise nothing is pending.
        if (data.getReference() != null && !data.getReference().isEmpty()) {
            data.hasPendingTiles = true;
            // The request carries the reference and the bean's date entity, location entity and
            // message date; the observer below handles the reply.
            messageLoader.loadReferenced(ChatHeadPresenter.LoadType.REFERENCED_TUTORIAL, data.getReference(), data.getDateEntity(), data.getLocationEntity(), data.getMessageDate(), new Observer<DataListBean<TileModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(DataListBean<TileModel> tileModels) {
                    // Cleared before the save check, so if the web views are still running, the
                    // last TutorialDataParseListener can save instead.
                    data.hasPendingTiles = false;
                    if (tileModels.getResults() != null) {
                        if (data.getResults() == null)
                            data.setResults(new ArrayList<>());
                        // Referenced tiles are inserted in front of the bundled ones.
                        data.getResults().addAll(0, tileModels.getResults());
                    }
                    // Saves only if every provider web view has already reported. Unlike the
                    // listener, this path preloads images before saving.
                    if (data.getUnprocessedCount() == 0 && data.isSuccess() && data.getResults() != null) {
                        data.setProviders(null);
                        data.setReference(null);
                        data.setUberProviders(null);
                        preloadImages(data);
                        ChatPreferences store = ChatPreferences.getInstance(TutorialService.this);
                        store.saveTileList(gson, data, messageModel.getId());
                        if (messageModel.getMessageId() <= -123)
                            loadedFlags[0] = true;
                        if (messageModel.getMessageId() <= -125)
                            loadedFlags[1] = true;
                        if (loadedFlags[0] && loadedFlags[1])
                            finishTutorial(store);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On error the list is saved with whatever tiles it already holds, under the
                    // same conditions as onNext.
                    data.hasPendingTiles = false;
                    if (data.getUnprocessedCount() == 0 && data.isSuccess() && data.getResults() != null) {
                        data.setProviders(null);
                        data.setReference(null);
                        data.setUberProviders(null);
                        preloadImages(data);
                        ChatPreferences store = ChatPreferences.getInstance(TutorialService.this);
                        store.saveTileList(gson, data, messageModel.getId());
                        if (messageModel.getMessageId() <= -123)
                            loadedFlags[0] = true;
                        if (messageModel.getMessageId() <= -125)
                            loadedFlags[1] = true;
                        if (loadedFlags[0] && loadedFlags[1])
                            finishTutorial(store);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // With no reference, the web view listener may save as soon as its count reaches zero.
            data.hasPendingTiles = false;
        }
    }
    /**
     * Reached from every completion path. The isTutorialLoaded check lets only the first call
     * create the thread, post UPDATE_TUTORIAL_THREAD, notify and stop the service; later calls do
     * nothing.
     */
    void finishTutorial(ChatPreferences store) {
        Log.i("CDMA Test", "Tutorial service end");
        if (!store.isTutorialLoaded()) {
            store.markTutorialLoaded();
            ThreadModel threadModel = store.createTutorialThread(this);

            EventBus.getDefault().post(new BusEvent<>(threadModel, BusEvent.EventType.UPDATE_TUTORIAL_THREAD));

            showTutorialNotification(this, threadModel);
            stopSelf();
        }
    }

    /**
     * Builds a notification that opens MessengerActivity on the tutorial thread. The PendingIntent
     * request code is the thread id, and FLAG_UPDATE_CURRENT replaces the extras of an earlier
     * intent with the same code.
     */
    private void showTutorialNotification(Context context, ThreadModel threadModel) {
        Intent intent = new Intent(context, MessengerActivity.class);
        intent.putExtra("thread", threadModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) threadModel.getThreadId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the conversation.common channel is created only if it does not
        // yet exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationService.getNotificationChannel("conversation.common");
            if (channel == null) {
                channel = new NotificationChannel("conversation.common", "Default", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(context.getColor(R.color.colorPrimary));
                channel.enableVibration(true);
                channel.setGroup(getString(R.string.conversation_notifications));
                notificationService.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "conversation.common");
        // The title falls back to the phone number when the thread has no title. The body is the
        // last message's text, or a fixed welcome line when there are no messages.
        String phone = threadModel.getTitle();
        if (phone == null)
            phone = threadModel.getPhoneNumber();
        MessageModel lastMessage = threadModel.getMessages() != null && threadModel.getMessages().size() > 0 ? threadModel.getMessages().get(threadModel.getMessages().size() - 1) : null;
        String body = lastMessage != null ? lastMessage.getText() : "Welcome to Messages!";
        // setDefaults is called twice; the second call, with vibrate, lights and sound, replaces
        // the first.
        notification.setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(phone)
                .setContentText(body)
                .setTicker(phone + ": " + body)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        MessageUtils.applyNotificationSettings(getApplicationContext(), notification);

        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar));
        // Notifies only when the tutorial thread differs from MessagesDataSource.sThreadId or
        // sBackground is set. The id is the last message id, or the thread id when the thread has
        // no messages, under the tag message.
        if (threadModel.getThreadId() != MessagesDataSource.sThreadId || MessagesDataSource.sBackground) {
            notificationService.notify("message", lastMessage != null ? lastMessage.getMessageId() : (int) threadModel.getThreadId(), notification.build());
            // Notifications are refreshed 100 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageUtils.refreshNotifications(TutorialService.this, false);
                }
            }, 100);
        }
    }
}
