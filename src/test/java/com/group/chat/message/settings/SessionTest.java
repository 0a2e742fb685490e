package com.group.chat.message.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.group.chat.message.domain.entities.Ringtone;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Session session = new Session(RuntimeEnvironment.getApplication());
    private final Ringtone chime = new Ringtone("Chime", "content://media/internal/audio/media/5");

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    private static <T> List<T> run(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.trampoline()).toList().blockingGet();
    }

    private boolean defaultSelected(long threadId, boolean convScope) {
        List<Ringtone> tones = run(session.loadRingtones(threadId, convScope));
        assertEquals("Default", tones.get(0).getName());
        return tones.get(0).isSelected();
    }

    @Test
    public void threadRingtoneIsKeptApartFromTheCommonOne() {
        assertTrue((Boolean) run(session.saveRingtone(7, false, false, chime)).get(0));
        assertFalse(defaultSelected(7, true));
        assertTrue(defaultSelected(8, true));
        assertTrue(defaultSelected(7, false));

        assertFalse((Boolean) run(session.saveRingtone(-1, false, false, chime)).get(0));
    }

    @Test
    public void commonRingtoneSavedFromAThreadReplacesItsOwn() {
        run(session.saveRingtone(7, false, false, new Ringtone("Bell", "content://media/internal/audio/media/6")));
        run(session.saveRingtone(7, true, true, chime));
        assertEquals("Chime", ChatPreferences.getInstance(RuntimeEnvironment.getApplication())
                .getRingtone(RuntimeEnvironment.getApplication(), "7").getName());
        assertFalse(defaultSelected(8, true));
    }
}
