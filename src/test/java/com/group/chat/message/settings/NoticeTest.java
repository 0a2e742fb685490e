package com.group.chat.message.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ThreadModel;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Notice notice = new Notice(context, new Gson());
    private final ThreadModel thread = new ThreadModel(5);

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    @Test
    public void threadAppearanceFallsBackToTheCommonOneFieldByField() {
        notice.applyBackground(null, true, false, "#112233", Color.BLUE, Color.GRAY, Color.RED, Color.BLACK);
        notice.applyBackground(thread, false, false, null, 0, Color.WHITE, Color.GREEN, Color.BLACK);
        notice.applyBackground(thread, false, false, "blue", Color.RED, Color.RED, Color.RED, Color.RED);

        ChatPreference common = notice.getGlobalPreference();
        ChatPreference own = notice.getPreference(thread, false);
        assertEquals("#112233", own.getUri());
        assertEquals(common.getSentBubbleColor(), own.getSentBubbleColor());
        assertEquals(notice.getThreadPreference(5).getReceivedBubbleColor(), own.getReceivedBubbleColor());
        assertEquals(common.getReceivedBubbleColor(), notice.getPreference(new ThreadModel(6), false).getReceivedBubbleColor());
        assertEquals(context.getString(R.string.reset_appearance_thread_message), notice.getResetMessage(thread, false));
    }

    @Test
    public void resetDropsOneThreadOrEverything() {
        notice.applyBackground(null, true, false, "none", Color.BLUE, Color.GRAY, Color.RED, Color.BLACK);
        notice.applyBackground(thread, false, false, "#445566", Color.BLUE, Color.GRAY, Color.RED, Color.BLACK);

        notice.resetPreference(thread, false, true);
        assertNull(notice.getResetMessage(thread, false));
        assertNotNull(notice.getResetMessage(null, true));

        notice.applyBackground(thread, false, false, "#445566", Color.BLUE, Color.GRAY, Color.RED, Color.BLACK);
        notice.resetPreference(null, true, true);
        assertNull(notice.getPreference(thread, false));
    }

    @Test
    public void pickedBackgroundIsSavedWithABlurredCopy() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Object path = notice.saveBitmap("5", bitmap, false, true).subscribeOn(Schedulers.trampoline()).blockingFirst();
        assertEquals(MessageUtils.getImageFile(context, "5").getAbsolutePath(), path);
        assertTrue(new File((String) path).length() > 0);
        assertTrue(MessageUtils.getBlurredImageFile(context, "5").exists());
    }
}
