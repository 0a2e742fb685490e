package com.group.chat.message.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.group.chat.message.stub.MessagingServer;
import com.vanniktech.emoji.DownloadListener;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatMediaService service = new ChatMediaService(context);

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    private TestObserver<String> replies(String message) {
        TestObserver<String> replies = service.suggestReplies(message).subscribeOn(Schedulers.trampoline()).test();
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    @Test
    public void ownRepliesStandInUnlessNegativeOrTurnedOff() {
        replies("See you at 5?").assertValueSequence(Arrays.asList("Sounds good", "Really?", "I'm not sure")).assertComplete();
        replies("So sorry, my cat died").assertNoValues().assertErrorMessage("negative sentiment, smart reply skipped");
        ChatPreferences.getInstance(context).setSrdEnabled(true);
        replies("See you at 5?").assertErrorMessage("fast reply disabled");
    }

    @Test
    public void stickerPackIsDownloadedAndUnpackedAndADownloadAgainTellsOnlyItsOwnListener() throws Exception {
        MessagingServer server = MessagingServer.start(0);
        int[] done = {0, 0};
        try {
            for (int call = 0; call < 2; call++) {
                final int which = call;
                service.downloadStickerPack("animals", new DownloadListener() {
                    public void onProgress(int progress) {}
                    public void onStarted(int downloadId) {}
                    public void onError(String error) {}
                    public void onComplete() {
                        done[which]++;
                    }
                });
                for (int i = 0; i < 100 && done[which] == 0; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            server.close();
            System.clearProperty("app.host");
        }
        File stickers = context.getDir("stickers", Context.MODE_PRIVATE);
        assertEquals(1, done[0]);
        assertEquals(1, done[1]);
        assertTrue(new File(stickers, "animals/animals_1.png").exists());
        assertFalse(new File(stickers, "animals.zip").exists());
    }
}
