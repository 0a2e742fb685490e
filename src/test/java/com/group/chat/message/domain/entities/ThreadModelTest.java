package com.group.chat.message.domain.entities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonParser;
import com.stfalcon.chatkit.commons.e.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadModelTest {

    @Test
    public void identifierIsSortedE164NumbersAndReceiptsRaiseTheStatus() {
        Context context = RuntimeEnvironment.getApplication();
        ThreadModel thread = new ThreadModel(7);
        for (String number : new String[]{"+44 20 7946 0958", "(202) 555-0143"}) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(number);
            thread.addContacts(contact);
        }
        assertEquals("+12025550143+442079460958", thread.getThreadIdentifier(context, null));

        thread.setDate(1000);
        assertEquals(b_2.b_3.SENT, thread.getLastMessageStatus());
        thread.setDeliverAndRead(context, JsonParser.parseString("{\"+12025550143\":{\"1\":1100}}").getAsJsonObject());
        assertEquals(b_2.b_3.DELIVERED, thread.getLastMessageStatus());
        thread.setDeliverAndRead(context, JsonParser.parseString("{\"+442079460958\":{\"2\":1200}}").getAsJsonObject());
        assertEquals(b_2.b_3.READ, thread.getLastMessageStatus());
    }
}
