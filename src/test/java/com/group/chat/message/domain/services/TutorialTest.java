package com.group.chat.message.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.gson.Gson;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @After
    public void tearDown() {
        FreshAppState.closeScreens();
    }

    @Test
    public void firstRunSeedsTheTutorialThreadWithItsCardsIntoTheList() throws Exception {
        FreshPreferences.reset();
        AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
        firstStart();
        app.setupServices();
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(2004));
        ChatPreferences preferences = ChatPreferences.getInstance(app);
        assertTrue(preferences.isTutorialLoaded());
        ThreadModel thread = preferences.createTutorialThread(app);
        assertTrue(app.getAppComponent().messagesDataSource().getMessages(false).contains(thread));
        assertEquals(2, thread.getMessages().size());
        assertEquals(3, preferences.getTileList(new Gson(), "-123").getResults().size());
    }

    /** The first start: the main screen is up when the tutorial service runs. */
    public static void firstStart() {
        Robolectric.buildActivity(MessengerActivity.class).setup();
        Robolectric.buildService(TutorialService.class).create().get().onHandleWork(new Intent());
        ShadowLooper.idleMainLooper();
    }
}
