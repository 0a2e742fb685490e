package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.R;
import com.group.chat.message.domain.services.TutorialTest;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.stub.TileServer;
import com.stfalcon.chatkit.messages.MessageInput;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.group.chat.message.domain.services.ChatHeadTest.find;

/** What the open conversation offers beside the messages: the magic card's tiles, smart replies, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ChatCardsTest {
    ChatActivityTest chat = new ChatActivityTest();
    @Rule
    public final TestRule setUp = chat.around();

    /** The row of the list that holds view. */
    static View rowOf(View view, View list) {
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    @Test
    public void aReceivedMessagesTilesShowUnderItAndATapDoesItsAction() throws Exception {
        ChatPreferences.getInstance(chat.app).acceptPrivacyPolicy(chat.app);
        TileServer server = TileServer.start();
        ChatActivity screen = chat.open(chat.sms("inbox", "Call me on 202-555-0188, your code: 482913", 1000));
        ChatActivityTest.idle();
        server.stop();

        RecyclerView list = screen.findViewById(R.id.messages_list);
        RecyclerView strip = list.findViewById(R.id.my_recycler_view);
        assertTrue(rowOf(strip, list).getTop() >= rowOf(find(list, "Call me on 202-555-0188, your code: 482913"), list).getBottom());
        rowOf(find(strip, "Copy code"), strip).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aReceivedMessagesSmartRepliesShowUnderItAndATapFillsTheField() {
        ChatActivity screen = chat.open(chat.sms("inbox", "Are you coming tonight?", 1000));
        RecyclerView list = screen.findViewById(R.id.messages_list);
        View reply = find(list, "Sounds good");
        assertTrue(rowOf(reply, list).getTop() >= rowOf(find(list, "Are you coming tonight?"), list).getBottom());
        reply.performClick();
        assertEquals("Sounds good", ((MessageInput) screen.findViewById(R.id.input)).getInputEditText().getText().toString());
    }

    @Test
    public void theTutorialThreadShowsItsMessagesOneByOneWithTheirCard() {
        TutorialTest.firstStart();
        ChatActivity screen = chat.open(-200, -1, false);
        RecyclerView list = screen.findViewById(R.id.messages_list);
        assertEquals(List.of(), ChatActivityTest.texts(list));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<String> shown = ChatActivityTest.texts(list);
        assertEquals(2, shown.size());
        View welcome = find(list, shown.stream().filter(text -> text.startsWith("Welcome")).findFirst().get());
        RecyclerView strip = list.findViewById(R.id.my_recycler_view);
        assertTrue(rowOf(strip, list).getTop() >= rowOf(welcome, list).getBottom());
        assertNotNull(find(strip, "Copy code"));
    }

    @Test
    public void messagesTakeTheFontSizeSetInSettings() {
        ChatPreferences.getInstance(chat.app).setFontSize(3);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        View list = screen.findViewById(R.id.messages_list);
        assertEquals(screen.getResources().getDimension(R.dimen.chat_message_text_size_large), ((TextView) find(list, "Hello")).getTextSize(), 1);
        // changed while the chat is open, as the settings screen announces it
        EventBus.getDefault().post(new BusEvent<>(0, BusEvent.EventType.FONT_CHANGED));
        ChatActivityTest.idle();
        assertEquals(screen.getResources().getDimension(R.dimen.chat_message_text_size_small), ((TextView) find(list, "Hello")).getTextSize(), 1);
    }
}
