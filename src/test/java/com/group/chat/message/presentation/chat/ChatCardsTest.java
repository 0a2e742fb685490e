package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.services.TutorialTest;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.stub.MessagingServer;
import com.stfalcon.chatkit.messages.MessageInput;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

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
        MessagingServer server = MessagingServer.start(0);
        long thread = chat.sms("inbox", "Call me on 202-555-0188, your code: 482913", 1000);
        chat.open(thread);
        ChatActivityTest.idle();
        server.close();
        // kept for the message: the next opening shows them with no server to ask
        ChatActivity screen = chat.open(thread);
        ChatActivityTest.idle();

        RecyclerView list = screen.findViewById(R.id.messages_list);
        RecyclerView strip = list.findViewById(R.id.my_recycler_view);
        assertTrue(rowOf(strip, list).getTop() >= rowOf(find(list, "Call me on 202-555-0188, your code: 482913"), list).getBottom());
        rowOf(find(strip, "Copy code"), strip).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Whether view holds a list, as a message's tile strip is. */
    static boolean holdsList(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof RecyclerView || holdsList(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void aSharedTilesLinkShowsTheTileAndALinkNoTileAnswersStaysText() throws Exception {
        MessagingServer server = MessagingServer.start(0);
        TileModel menu = MainRecyclerViewAdapterTest.tile("{'source':'ub_website','title':'Menu','href':'https://example.com/menu'}");
        // as the sender's app shared it: the short link's id is 1
        ((AndroidApplication) chat.app).getAppComponent().appConfig().shortenUrl(menu).blockingFirst();
        long thread = chat.sms("inbox", "https://short.example/1", 1000);
        chat.sms("inbox", "https://short.example/9", 2000);
        ChatActivity screen = chat.open(thread);
        ChatActivityTest.idle();
        server.close();

        View list = screen.findViewById(R.id.messages_list);
        assertTrue(holdsList(rowOf(find(list, "https://short.example/1"), list)));
        assertNotNull(find(list, "Menu"));
        assertFalse(holdsList(rowOf(find(list, "https://short.example/9"), list)));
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

    @Test
    public void whileAnotherAppHandlesSmsTheNotifierOffersToTurnThisOneOn() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.notifier_layout).isShown());
        assertFalse(screen.findViewById(R.id.input).isShown());

        screen.findViewById(R.id.turn_on_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatActivityTest.idle();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(chat.app.getPackageName());
        shadowOf(screen).receiveResult(change, Activity.RESULT_OK, null);
        ChatActivityTest.idle();
        assertFalse(screen.findViewById(R.id.notifier_layout).isShown());
        assertTrue(screen.findViewById(R.id.input).isShown());
    }
}
