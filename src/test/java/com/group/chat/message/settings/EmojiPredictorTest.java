package com.group.chat.message.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.group.chat.message.common.WordTokenizer;
import com.group.chat.message.domain.entities.EmojiModel;
import com.group.chat.message.event.BusEvent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiPredictorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EmojiPredictor predictor = new EmojiPredictor(context);
    private final List<EmojiModel> posted = new ArrayList<>();

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    private static <T> T first(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.trampoline()).blockingFirst();
    }

    private EmojiModel forWords(String text) {
        return predictor.findEmojiForWords(text, WordTokenizer.INSTANCE.tokenize(text));
    }

    @Subscribe
    public void onEvent(BusEvent<EmojiModel> event) {
        posted.add(event.getPayload());
    }

    @Test
    public void wordsBrandsAndShortcutsGiveEmojis() {
        EmojiModel pizza = forWords("I love pizza");
        assertEquals("🍕", pizza.emoji);
        assertEquals("pizza", pizza.replacedText);
        assertNull(forWords("not happy today"));
        assertEquals("☕", forWords("coffee at Starbucks").emoji);
        assertEquals("🙂", first(predictor.getShortcutEmoji(":)")).emoji);
    }

    @Test
    public void searchListsPrefixMatchesFirstAndFindsPhrases() {
        assertEquals(Arrays.asList("⚛️", "🐱", "😺", "⚾"), first(predictor.observeEmojiNames("AT ")));
        assertArrayEquals(new String[] {"ice cream", "🍨"}, first(predictor.observePhrases("I want ice cream")).get(0));
        assertEquals(1, ((List<?>) first(predictor.searchStickers("cat"))).size());
    }

    @Test
    public void predictionNeedsTheModelAndPostsTheExactWordFirst() throws Exception {
        assertTrue(predictor.predictEmojis("I love pizza").test().errors().size() == 1);

        assertTrue(new File(context.getDir("model", Context.MODE_PRIVATE), "royeqjwdjzudgxpno.pb").createNewFile());
        EventBus.getDefault().register(this);
        try {
            assertEquals(0, first(predictor.predictEmojis("I love pizza")).size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("🍕", posted.get(0).emoji);
    }
}
