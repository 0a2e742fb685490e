package com.group.chat.message.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Conversation notifications: shown, answered and dismissed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    static ThreadModel thread(long id, String name, String number) {
        ThreadModel thread = new ThreadModel(id);
        ContactModel contact = new ContactModel();
        contact.setDisplayName(name);
        contact.setPhoneNumber(number);
        thread.addContacts(contact);
        return thread;
    }

    static void received(Application app, ThreadModel thread, String text) {
        MessageModel message = new MessageModel(thread.getThreadId());
        message.setType(1);
        MessageUtils.showMessageNotification(app, thread, message, null, text, new String[0], false, false, true);
    }

    @Test
    public void dismissingTheLastButOneConversationTakesTheSummaryAway() {
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        received(app, thread(3, "Ann", "+12025550101"), "Hi");
        received(app, thread(4, "Bob", "+12025550102"), "Yo");
        MessageUtils.refreshNotifications(app, false);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());

        manager.cancel(4);
        new NotificationDeleteReceiver().onReceive(app, new Intent());

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Ann", shadowOf(manager).getNotification(3).extras.getCharSequence("android.title").toString());
    }
}
