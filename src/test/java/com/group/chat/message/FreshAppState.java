package com.group.chat.message;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.services.PullStatusService;
import com.group.chat.message.domain.services.PushStatusService;
import com.group.chat.message.domain.services.ValidateService;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.SettingsManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric keeps an app class's statics from one test to the next while each test gets a new application: before
 * each test, the app's process-wide state starts afresh (no conversation open, no push or pull under way, singletons bound to the new application).
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        MessagesDataSource.sThreadId = -1;
        MessagesDataSource.sBackground = true;
        MessageUtils.activityResumed = false;
        RichCommunicationDatabase.instance = null;
        PushStatusService.pushing = false;
        PullStatusService.pulling = false;
        ValidateService.validating = false;
        try {
            for (Class<?> type : new Class<?>[]{ChatPreferences.class, SettingsManager.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
