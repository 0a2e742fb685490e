/*
 * Handles two notification actions. A REPLY broadcast takes the RemoteInput text and sends it to
 * the contacts of the parcelled thread through the injected sender. In onNext it posts the message
 * on the event bus, rebuilds the thread's notification, sends a read status when the thread had a
 * date, and refreshes notifications. A REPLY_OVERLAY broadcast starts ChatHeadService with the
 * thread, as a foreground service on O and later. Dependencies are injected on every broadcast,
 * before the intent is checked.
 */
package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.RemoteInput;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.messages.MessagesSource;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.ChatHeadService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

  /**
   * Used after the injection call in onReceive; dataSource is null-checked before pushStatus is
   * called.
   */
  MessagesDataSource dataSource;
  MessagesSource sender;

  private ServiceComponent appComponent;

  @Override
  public void onReceive(final Context context, Intent intent) {
    // A new component is built and injected for each broadcast, and the cast requires the
    // application to be an AndroidApplication.
    appComponent = ServiceComponent.ServiceComponentFactory.create(
        ((AndroidApplication) context.getApplicationContext()).getAppComponent(), new InteractorModule(context));
    appComponent.injectNotificationReceiver(this);
    if (intent == null) {
      return;
    }
    if ("com.magic.chat.notification.REPLY".equals(intent.getAction())) {
      CharSequence message = getReplyText(intent);
      // A null reply, or one that trims to an empty string, is rejected.
      String msg = message == null ? null : message.toString().trim();
      if (msg != null && !msg.isEmpty()) {
        ThreadModel thread = intent.getParcelableExtra("thread");

        // Stored in a field so the onNext callback can read the thread's date; it is 0 when no
        // thread was sent.
        lastThreadDate = thread == null ? 0 : thread.getDate();
        ArrayList<ContactModel> contacts = thread == null ? null : thread.getContacts();
        // Nothing is sent when there is no thread or the thread has no contacts.
        if (contacts != null && contacts.size() > 0) {
          final ArrayList<ContactModel> contactsCopy = contacts;
          final String content = msg;
          sender.sendMessage(msg, contacts.toArray(new ContactModel[contacts.size()]),
              new Observer<MessageModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(MessageModel model) {
                  // The returned model is marked as a group when there is more than one contact,
                  // and its contact list is replaced by the thread's contacts.
                  model.setGroup(contactsCopy.size() > 1);
                  model.getContactModels().clear();
                  model.getContactModels().addAll(contactsCopy);

                  EventBus.getDefault().post(new BusEvent<>(model, BusEvent.EventType.MESSAGE));

                  ThreadModel replyThread = new ThreadModel(model);
                  replyThread.setDate(model.getDate());
                  MessageModel messageModel = new MessageModel(replyThread.getThreadId());
                  // The placeholder message carries the thread's previous date, so the read status
                  // below is sent only when the parcelled thread had a positive date.
                  messageModel.setDate(lastThreadDate);
                  MessageUtils.showMessageNotification(
                      context,
                      replyThread, model, messageModel, content,
                      new String[]{}, false, false, false
                  );

                  if (messageModel.getDate() > 0) {
                    // On success the data source pushes status, and errors from pushStatus are
                    // swallowed.
                    sender.sendReadStatus(messageModel.getDate(), contactsCopy,
                        isSuccess -> {
                          if (isSuccess) {
                            try {
                              if (dataSource != null) {
                                dataSource.pushStatus();
                              }
                            } catch (Exception ignored) {
                            }
                          }
                        });
                  }

                  new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      MessageUtils.refreshNotifications(context, false);
                    }
                  }, 100);

                  // The thread is marked read and the reply notification is posted only while a
                  // notification is still visible.
                  if (MessageUtils.isNotificationVisible(context)) {
                    sender.markThreadAsRead(replyThread.getPhoneNumber());
                    MessageUtils.postReplyNotification(
                        context, replyThread,
                        content, 2, model.getDate()
                    );
                  }
                }

                // Send errors are not reported anywhere.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
              });
        }

      }
    } else if ("com.magic.chat.notification.REPLY_OVERLAY".equals(intent.getAction())) {
      ThreadModel thread = intent.getParcelableExtra("thread");
      Intent serviceIntent = new Intent(context, ChatHeadService.class);
      serviceIntent.putExtra("thread", thread);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Log.i("ForegroundService", "ChatHeadService");
        context.startForegroundService(serviceIntent);
      } else {
        context.startService(serviceIntent);
      }
    }
  }

  /**
   * Returns null when the intent holds no RemoteInput results. Otherwise it returns the value
   * under the "message" key, which may itself be null.
   */
  private CharSequence getReplyText(Intent intent) {
    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
    if (remoteInput != null) {
      return remoteInput.getCharSequence("message");
    }
    return null;
  }

  private long lastThreadDate;
}
