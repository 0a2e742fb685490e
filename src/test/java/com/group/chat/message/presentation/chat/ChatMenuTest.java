package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.group.chat.message.R;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.presentation.ringtone.RingtoneActivity;
import com.group.chat.message.settings.ChatPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The conversation screen's toolbar menu and its "more" popup. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {
    ChatActivityTest chat = new ChatActivityTest();
    @Rule
    public final TestRule setUp = chat.around();

    Intent click(ChatActivity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the row of the "more" popup that stands for the item. */
    Intent more(ChatActivity screen, int item) {
        shadowOf(screen).clickMenuItem(R.id.action_more);
        ListView rows = shadowOf(chat.app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItemId(i) == item) rows.getAdapter().getView(i, null, rows).performClick();
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void menuCallsAddsContactOpensAppearanceRingtoneAndNightMode() {
        long thread = chat.sms("inbox", "Hello", 1000);
        ChatActivity screen = chat.open(thread);
        // An unsaved number is the title alone.
        assertEquals("", ((Toolbar) screen.findViewById(R.id.toolbar)).getSubtitle().toString());

        Intent call = click(screen, R.id.action_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(ChatActivityTest.ANN, call.getData().getSchemeSpecificPart());
        Intent add = click(screen, R.id.action_contact);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertTrue(add.getBooleanExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, false));

        Intent appearance = more(screen, R.id.action_chat_preference);
        assertEquals(ChatPreferencesActivity.class.getName(), appearance.getComponent().getClassName());
        assertEquals(thread, appearance.getLongExtra("th_id", -1));
        Intent ringtone = more(screen, R.id.action_ringtone);
        assertEquals(RingtoneActivity.class.getName(), ringtone.getComponent().getClassName());
        assertEquals(thread, ringtone.getLongExtra("th_id", -1));

        more(screen, R.id.action_dark_mode);
        Dialog alert = ShadowDialog.getLatestDialog();
        ((RadioButton) alert.findViewById(R.id.manual_radio_button)).setChecked(true);
        ((LabeledSwitch) alert.findViewById(R.id.manual_switch)).setOn(true);
        alert.findViewById(R.id.ok_button).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ChatPreferences.getInstance(chat.app).getNewMessageCount());
        assertTrue(screen.isFinishing());
        assertEquals(thread, shadowOf(screen).getNextStartedActivity().getLongExtra("th_id", -1));
    }

    @Test
    public void savedContactOpensItsCardInsteadOfANewOne() {
        chat.contact("Ann", ChatActivityTest.ANN);
        ChatActivity screen = chat.open(chat.sms("inbox", "Hello", 1000));
        Intent card = click(screen, R.id.action_contact);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, card.getAction());
        assertEquals("tel:" + ChatActivityTest.ANN, card.getDataString());
        assertFalse(card.hasExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE));
    }
}
