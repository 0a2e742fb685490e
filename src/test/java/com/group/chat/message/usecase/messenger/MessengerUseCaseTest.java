package com.group.chat.message.usecase.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.MessageThreads;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerUseCaseTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final MessengerUseCase useCase = new MessengerUseCase(Schedulers.trampoline(), new MessageThreads(activity));

    @Test
    public void savedOrderComesBackWithPins() {
        ThreadModel group = new ThreadModel(7);
        group.setAddress("Team");
        for (String number : new String[]{"+15550001", "+15550002"}) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(number);
            group.addContacts(contact);
        }
        ThreadModel single = new ThreadModel(3);
        single.setPhoneNumber("+15550003");

        useCase.persistThreadOrder(Arrays.asList(group, single));
        useCase.applyId(3);

        ArrayList<ThreadModel> saved = ChatPreferences.getInstance(activity).getThreads(activity);
        assertEquals(Arrays.asList(7L, 3L), Arrays.asList(saved.get(0).getThreadId(), saved.get(1).getThreadId()));
        assertEquals("Team", saved.get(0).getAddress());
        assertEquals("+15550002", saved.get(0).getContacts().get(1).getPhoneNumber());
        assertFalse(saved.get(0).isPinned());
        assertTrue(saved.get(1).isPinned());
    }

    @Test
    public void archivedThreadsAreListedUntilUnarchived() {
        useCase.moveThreads("5,9");
        assertArrayEquals(new String[]{"5", "9"}, useCase.getBlockedNumbers());

        useCase.unarchiveThread("5");
        assertArrayEquals(new String[]{"9"}, useCase.getBlockedNumbers());
    }
}
