package com.group.chat.message.presentation.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {

    /** The device's tones: one notification sound in the media store. */
    public static class Tones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor tones = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            row[0] = 5;
            row[1] = "Chime";
            for (int i = 2; i < row.length; i++) row[i] = uri.toString();
            tones.addRow(row);
            return tones;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(Runnable::run));
        Robolectric.buildContentProvider(Tones.class).create("media");
    }

    @After
    public void tearDown() {
        FreshAppState.closeScreens();
        RxJavaPlugins.reset();
    }

    private static ListView openForThread(long threadId) {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatNavigator().openRingtonePicker(chat, threadId, false);
        RingtoneActivity screen = Robolectric.buildActivity(RingtoneActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.default_notification_ringtone), screen.getSupportActionBar().getTitle().toString());
        return screen.findViewById(R.id.ringtone_list);
    }

    @Test
    public void toneOfAThreadIsListedMarkedAndStoredForItAlone() {
        ListView list = openForThread(7);
        assertEquals("Default", list.getItemAtPosition(0));
        assertEquals("Chime", list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Chime", ChatPreferences.getInstance(app).getRingtone(app, "7").getName());
        assertEquals("Default", ChatPreferences.getInstance(app).getRingtone(app, "8").getName());
        assertEquals(1, openForThread(7).getCheckedItemPosition());

        // The chosen tone sounds for that thread's next notification.
        MessageUtils.showMessageNotification(app, new ThreadModel(7), null, null, "Hi", null, false, false, true);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification next = shadowOf(manager).getNotification(7);
        assertEquals(ChatPreferences.getInstance(app).getRingtone(app, "7").getUri(),
                String.valueOf(manager.getNotificationChannel(next.getChannelId()).getSound()));
    }
}
