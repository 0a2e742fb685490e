package com.group.chat.message.domain.entities;

import static org.junit.Assert.assertEquals;

import android.provider.Telephony;

import com.stfalcon.chatkit.commons.e.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest {

    @Test
    public void statusFollowsTypeAgeAndReceipts() {
        long now = System.currentTimeMillis();
        MessageModel message = new MessageModel(7);
        message.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
        message.setDate(now - 10000);
        assertEquals(b_2.b_3.SENT, message.getStatus());
        message.setLastDelivered(now);
        assertEquals(b_2.b_3.DELIVERED, message.getStatus());
        message.setLastRead(now);
        assertEquals(b_2.b_3.READ, message.getStatus());

        message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        message.setDate(now - 61000);
        assertEquals(b_2.b_3.FAILED, message.getStatus());
        message.setScheduled(true);
        assertEquals(b_2.b_3.SCHEDULED, message.getStatus());
    }
}
