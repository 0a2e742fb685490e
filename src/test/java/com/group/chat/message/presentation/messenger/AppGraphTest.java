package com.group.chat.message.presentation.messenger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.di.component.AppComponent;
import com.group.chat.message.domain.entities.MessagesDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppGraphTest {

    @After
    public void tearDown() {
        FreshAppState.closeScreens();
    }

    @Test
    public void screensShareTheApplicationsSingletons() {
        AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
        AppComponent graph = app.getAppComponent();
        assertSame(graph.messageEventBus(), graph.messageEventBus());
        assertSame(graph.connectionHelper(), graph.getConnectionHelper());

        MessengerActivity first = Robolectric.buildActivity(MessengerActivity.class).create().get();
        MessengerActivity second = Robolectric.buildActivity(MessengerActivity.class).create().get();
        assertNotSame(first.presenter, second.presenter);
        assertSame(graph.messagesDataSource(), first.presenter.dataSource);
        assertSame(first.presenter.dataSource, second.presenter.dataSource);
    }

    @Test
    public void leavingTheLastScreenSendsTheAppToTheBackground() {
        AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
        ActivityController<MessengerActivity> screen = Robolectric.buildActivity(MessengerActivity.class).setup();
        assertFalse(app.isAppOpened());
        assertFalse(MessagesDataSource.sBackground);

        screen.pause().stop();
        assertTrue(app.isAppOpened());
        assertTrue(MessagesDataSource.sBackground);
    }
}
