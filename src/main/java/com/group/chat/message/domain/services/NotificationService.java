/*
 * Handles an incoming SMS passed in through a start intent. It saves the message, shows a
 * notification with up to three suggested replies and an optional popup, and then loads content
 * tiles for the conversation. onStartCommand uses the "default" extra to choose between this path
 * and a delayed save-and-broadcast path. The tile path runs requestTilesForThread, which hands a
 * TileSubscriber to tileRepository; TileSubscriber, TileParsedHandler and ReferenceTileObserver
 * share this service's fields to store tiles, track parsers and finish with stopSelf. The shared
 * debugLog text is appended at each step and written to preferences off the main thread.
 */
package com.group.chat.message.domain.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.ads.AdUseCase;
import com.group.chat.message.usecase.messages.MessageRepository;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.receivers.SMSReceiver;
import com.group.chat.message.presentation.messenger.AdConfig;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.view.ProviderWebView;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NotificationService extends Service {
  /**
   * Subscription of the read fetch in notifyMessage; each call disposes the previous one before
   * replacing it.
   */
  private Disposable messageDisposable = Disposables.disposed();
  /**
   * Set by TileSubscriber.onSubscribe to the current tile load; fetchThreadAndNotify disposes it
   * when newer messages arrive, before requesting tiles again.
   */
  Disposable listDisposable = Disposables.disposed();
  /**
   * Set by ReferenceTileObserver to the referenced-tile load, so resolveReference can cancel an
   * earlier load before starting another.
   */
  Disposable tileDisposable = Disposables.disposed();
  /**
   * Collects the preference writes from persistLog so onDestroy can cancel those still running.
   */
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Holds each ProviderWebView from its creation until its result callback removes it; onDestroy
   * clears any that are left.
   */
  ArrayList<ProviderWebView> pendingParsers = new ArrayList<>();
  ChatHeadPresenter tileRepository;
  MessageRepository messageRepository;
  private ServiceComponent messageComponent;
  LocationModel locationModel;
  MmsSessionHelper suggestionLoader;
  AdUseCase tileStore;
  /** The latest start; a load stops the service only for the start it began under. */
  int lastStartId;

  @Override
  public void onCreate() {
    super.onCreate();
    messageComponent = ServiceComponent.ServiceComponentFactory.create(
        ((AndroidApplication) getApplicationContext()).getAppComponent(),
        new InteractorModule(NotificationService.this));
    // Injection has to run before suggestionLoader.start(), since the dependency fields are not
    // assigned anywhere else in this class.
    messageComponent.injectNotificationService(this);

    suggestionLoader.start();
  }

  /**
   * Disposes each outstanding subscription so no repository callback reaches the service after
   * teardown, then drops unfinished parsers and stops the suggestion loader before the framework's
   * own onDestroy.
   */
  @Override public void onDestroy() {
    if (!messageDisposable.isDisposed()) {
      messageDisposable.dispose();
    }
    if (!listDisposable.isDisposed()) {
      listDisposable.dispose();
    }
    if (!tileDisposable.isDisposed()) {
      tileDisposable.dispose();
    }
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
    if (pendingParsers != null) {
      pendingParsers.clear();
    }
    suggestionLoader.stop();
    super.onDestroy();
  }

  /**
   * Only intents carrying a "message" parcelable do any work. START_NOT_STICKY keeps the system
   * from restarting the service with a null intent after it is killed.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    lastStartId = startId;
    if (intent != null) {
      SMSReceiver.debugLog += "NotificationService start,";
      persistLog();
      MessageUtils.logEvent(this, "SMS Received", new JSONObject());
      MessageModel message = intent.getParcelableExtra("message");
      if (message != null) {
        // When the extras are absent, the delayed path is chosen, and on the default path the
        // notification is shown.
        final boolean isDefault = intent.getBooleanExtra("default", false);
        final boolean showNotif = intent.getBooleanExtra("show_notif", true);

        if (isDefault) {
          showNotification(message, showNotif);
        } else {
          // The non-default path waits one second on a Handler of the calling thread's looper
          // before fetching, saving and broadcasting.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              notifyMessage(message);
            }
          }, 1000);
        }
      }
    }

    return Service.START_NOT_STICKY;
  }

  /**
   * Chooses the message list the tiles are computed from. It uses the thread's read messages when
   * the sender number is known and the fetch returns some; otherwise it uses a list holding only
   * the incoming message. A null message does nothing.
   */
  private void fetchThreadAndNotify(final MessageModel message) {
    if (message != null && message.getSenderNumber() != null && !message.getSenderNumber()
        .isEmpty()) {
      final ThreadModel thread = new ThreadModel(message.getThreadId());
      thread.setPhoneNumber(message.getSenderNumber());
      messageRepository.getMessages(MessageRepository.FetchType.READ, message,
          new Observer<ArrayList<MessageModel>>() {
            @Override public void onSubscribe(Disposable disposable) {

            }

            @Override public void onNext(ArrayList<MessageModel> list) {
              // A newer fetch result cancels the tile load already running for this service before
              // a new one starts.
              if (listDisposable != null && !listDisposable.isDisposed()) {
                listDisposable.dispose();
              }
              if (list != null && list.size() > 0) {
                requestTilesForThread(thread, list);
              } else {
                ArrayList<MessageModel> messageModels = new ArrayList<>();
                messageModels.add(message);
                requestTilesForThread(thread, messageModels);
              }
            }

            // When the fetch fails, the tiles still load, from the incoming message alone.
            @Override public void onError(Throwable e) {
              if (listDisposable != null && !listDisposable.isDisposed()) {
                listDisposable.dispose();
              }
              ArrayList<MessageModel> messageModels = new ArrayList<>();
              messageModels.add(message);
              requestTilesForThread(thread, messageModels);
            }

            @Override public void onComplete() {

            }
          });
    } else {
      // Without a sender number the fetch is skipped, and only the incoming message feeds the
      // tiles.
      if (message != null) {
        ThreadModel thread = new ThreadModel(message.getThreadId());
        thread.setPhoneNumber(message.getSenderNumber());
        ArrayList<MessageModel> list = new ArrayList<>();
        list.add(message);
        requestTilesForThread(thread, list);
      }
    }
  }

  /**
   * Final step of a tile load whose result is successful and has a result list; otherwise nothing
   * happens here. When a flight tile is given, its price is looked up through a ProviderWebView
   * before finishing. Without one, finishLoading and stopSelf run at once.
   */
  void completeFlightTile(final DataListBean<TileModel> tiles, TileModel flightModel, int startId) {
    if (tiles.isSuccess() && tiles.getResults() != null) {
      if (flightModel != null) {
        final JsonObject providerJson = new JsonObject();
        providerJson.addProperty("provider", "biggerpan_flight");
        // Keywords join the airport codes and dates with "+". Source "AAA", destination "BBB",
        // from "d1" and no to date give "AAA+BBB+d1". A missing source gives "+BBB", and the to
        // date is added only after a from date.
        String keywords = "";

        if (flightModel.getSourceAirportCode() != null && !flightModel.getSourceAirportCode()
            .isEmpty()) {
          keywords += flightModel.getSourceAirportCode();
        }

        keywords += "+" + flightModel.getDestinationAirportCode();

        if (flightModel.getFromDate() != null && !flightModel.getFromDate().isEmpty()) {
          keywords += "+" + flightModel.getFromDate();

          if (flightModel.getToDate() != null && !flightModel.getToDate().isEmpty()) {
            keywords += "+" + flightModel.getToDate();
          }
        }

        providerJson.addProperty("keywords", keywords);
        final ProviderWebView parser =
            new ProviderWebView(this, locationModel, new Gson(), providerJson, null);
        pendingParsers.add(parser);
        final TileModel finalFlightModel = flightModel;
        parser.setOnFlightPriceListener(new ProviderWebView.FlightPriceListener() {
          // The load finishes and stops even when price is null, so a lookup without a price still
          // ends it; only a non-null price updates and stores the tile.
          @Override public void onFlightPriceReady(String price) {
            if (price != null) {
              finalFlightModel.setPrice(price);
              finalFlightModel.setUpdateJson(providerJson.toString());
              if (!(AdConfig.skipTileStorage)) {
                tileStore.insertTile(finalFlightModel, true);
              }
            }
            pendingParsers.remove(parser);
            tileRepository.finishLoading(tiles);
            stopSelf(startId);
          }
        });
      } else {
        tileRepository.finishLoading(tiles);
        stopSelf(startId);
      }
    }
  }

  /**
   * Returning null means clients cannot bind; the service works only through start intents.
   */
  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Builds the thread shown to the user, then posts a notification with suggested replies. When
   * the body is null, it shows only the popup, if popups are enabled.
   */
  private void postNotification(Context context, final MessageModel message) {
    final ThreadModel thread = new ThreadModel(message);
    ContactModel sender = null;
    // Contacts attached to the message take priority. Otherwise a single contact is built from the
    // sender number, named by personName when that is present.
    if (message.getContactModels() != null && message.getContactModels().size() > 0) {
      thread.getContacts().clear();
      thread.getContacts().addAll(message.getContactModels());
    } else {
      if (message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
        sender = new ContactModel();
        sender.setPhoneNumber(message.getSenderNumber());
        thread.addContacts(sender);
        thread.setPhoneNumber(message.getSenderNumber());
      }

      if (message.getPersonName() != null) {
        thread.setAddress(message.getPersonName());
        if (sender != null) {
          sender.setDisplayName(message.getPersonName());
        }
      } else {
        thread.setAddress(message.getSenderNumber());
      }

      if (sender != null) {
        sender.setContactUri(message.getContactImage());
      }
      // When the message has a contact list, copies the built contacts back so the message and
      // thread hold the same list.
      if (message.getContactModels() != null) {
        message.getContactModels().clear();
        message.getContactModels().addAll(thread.getContacts());
      }
    }

    // No notification is shown while this message's thread is the open chat in the foreground;
    // showNotification has already asked for the save.
    if (message.getThreadId() == MessagesDataSource.sThreadId
        && !MessagesDataSource.sBackground) {
      SMSReceiver.debugLog += "Chat is active(2)";
      persistLog();
      return;
    }

    String body = message.getSmsBody();
    // Magic Card bodies get fixed display text, while the suggestion load below still receives the
    // raw body.
    if (MessageUtils.isMagicCard(body)) {
      body = "shared a Magic Card";
    }

    // A final copy is needed because body may be reassigned, and the observer below captures it.
    final String bodyText = body;

    if (message.getSmsBody() != null) {

      final ArrayList<String> replies = new ArrayList<>();

      SMSReceiver.debugLog += "Fast reply,";
      persistLog();

      // Suggestions arrive one at a time and only the first three are kept; five emissions leave
      // the first three in replies.
      suggestionLoader.loadSuggestions(message.getSmsBody(), new Observer<String>() {
        @Override public void onSubscribe(Disposable disposable) {

        }

        @Override public void onNext(String s) {
          if (replies.size() < 3) {
            replies.add(s);
          }
        }

        // An error still shows the notification with whatever replies arrived, so a failed
        // suggestion load does not suppress it.
        @Override public void onError(Throwable e) {
          String[] array = new String[replies.size()];
          String[] smartReplies = replies.toArray(array);

          SMSReceiver.debugLog += "Notified(2)";
          Log.i("SMSReceiver", SMSReceiver.debugLog);
          persistLog();

          MessageUtils.showMessageNotification(context, thread, message, null, bodyText,
              smartReplies, false, false, true);
          if (MessageUtils.isPopupEnabled(context)) {
            MessageUtils.showPopup(context, thread, bodyText, 1, message.getDate(), smartReplies);
          }
          // The notification refresh is deferred by 100 ms on the current looper, after the
          // notification and popup calls have returned.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              MessageUtils.refreshNotifications(NotificationService.this, false);
            }
          }, 100);
        }

        @Override public void onComplete() {
          String[] array = new String[replies.size()];
          String[] smartReplies = replies.toArray(array);

          SMSReceiver.debugLog += "Notified(2)";
          Log.i("SMSReceiver", SMSReceiver.debugLog);
          persistLog();

          MessageUtils.showMessageNotification(context, thread, message, null, bodyText,
              smartReplies, false, false, true);
          // The popup waits for the replies, so that its card offers them as fast answers.
          if (MessageUtils.isPopupEnabled(context)) {
            MessageUtils.showPopup(context, thread, bodyText, 1, message.getDate(), smartReplies);
          }
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              MessageUtils.refreshNotifications(NotificationService.this, false);
            }
          }, 100);
        }
      });
      // Returns here so the popup below, which has no replies, is not shown as well.
      return;
    }

    // Without a body there is no suggestion load to wait for: the popup is shown at once.
    if (MessageUtils.isPopupEnabled(context)) {
      MessageUtils.showPopup(context, thread, bodyText, 1,
          message.getDate());
    }
  }

  /**
   * Saves a message and posts it as a MESSAGE event on the EventBus. When the read fetch returns
   * messages, the first of them is saved and posted instead of the incoming one. An empty result
   * or an error falls back to the incoming message. No notification or tile load happens on this
   * path.
   */
  private void notifyMessage(final MessageModel message) {
    // Cancels a fetch still running from an earlier start, so its result cannot post after this
    // one.
    if (!messageDisposable.isDisposed()) {
      messageDisposable.dispose();
    }
    messageRepository.getMessages(MessageRepository.FetchType.READ, message,
        new Observer<ArrayList<MessageModel>>() {
          @Override public void onSubscribe(Disposable disposable) {
            messageDisposable = disposable;
          }

          @Override public void onNext(ArrayList<MessageModel> list) {
            if (list.size() == 0) {
              messageRepository.saveMessage(saved -> {
              }, message);
              EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.MESSAGE));
            } else {
              // This local shadows the parameter, so from here on message refers to the fetched
              // one.
              final MessageModel message = list.get(0);
              messageRepository.saveMessage(saved -> {
              }, message);
              EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.MESSAGE));
            }
          }

          @Override public void onError(Throwable e) {
            messageRepository.saveMessage(saved -> {
            }, message);
            EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.MESSAGE));
          }

          @Override public void onComplete() {

          }
        });
  }

  /**
   * Queues PushStatusService with job id 2002 only when the save reports success, and swallows any
   * enqueue error. postNotification and the tile load start without waiting for the save callback.
   * Tiles load only when the message's thread differs from MessagesDataSource.sThreadId.
   */
  private void showNotification(MessageModel model, boolean shouldTriggerForChatActivity) {
    messageRepository.saveMessage(saved -> {
      if (saved) {
        try {
          JobIntentService.enqueueWork(NotificationService.this, PushStatusService.class,
              2002, new Intent());
        } catch (Exception e) {

        }
      }
    }, model);
    if (shouldTriggerForChatActivity) {
      postNotification(this, model);
    }

    if (MessagesDataSource.sThreadId != model.getThreadId()) {
      fetchThreadAndNotify(model);
    }
  }

  /**
   * Writes the whole debugLog text through setSrlToken on a new thread, ignoring the result and
   * any failure. The subscription goes into disposables so onDestroy can cancel it.
   */
  private void persistLog() {
    try {
      disposables.add(Single.fromCallable(() -> {
        try {
          ChatPreferences.getInstance(NotificationService.this)
              .setSrlToken(SMSReceiver.debugLog);
        } catch (Exception e) {

        }
        return true;
      }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.newThread())
          .subscribe((result, error) -> {
          }));
    } catch (Exception e) {
    }
  }

  /**
   * When the location reads 0,0 a fix is requested first, and tiles load from its callback. When
   * locationModel is null, tiles load immediately. Each load uses its own TileSubscriber, so tiles
   * kept by one load do not carry into the next.
   */
  private void requestTilesForThread(final ThreadModel thread, final ArrayList<MessageModel> list) {
    // Created before the location branch, so the start id it captures is the one current at
    // request time, not when the location callback fires.
    final Observer<DataListBean<TileModel>> observer = new TileSubscriber(this);
    if ((locationModel != null && locationModel.getLatitude() == 0)
        && locationModel.getLongitude() == 0) {
      locationModel.getLocation(new LocationModel.LocationChangeListener() {
        @Override public void onLocationUpdated(double latitude, double longitude) {
          tileRepository.loadMessages(thread.getPhoneNumber(), list, false, false,
              observer);
        }

        // When the listener is told to drop its callback, it asks locationModel to remove its
        // updates.
        @Override public void removeCallback() {
          locationModel.removeUpdates();
        }

        @Override public void onShare(String cardId, String message) {
          // do nothing
        }
      });
    } else {
      tileRepository.loadMessages(thread.getPhoneNumber(), list, false, false, observer);
    }
  }
}
