package com.group.chat.message.common;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.group.chat.message.event.BusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the device contacts and posts CONTACTS_UPDATED on each change, so the thread lists
 * reload their contact names and photos.
 */
public class ContactsObserver extends ContentObserver {

    public ContactsObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
        EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.CONTACTS_UPDATED));
    }
}
