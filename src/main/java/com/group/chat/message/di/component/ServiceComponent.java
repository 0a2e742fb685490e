/*
 * Declares member-injection entry points for background services and broadcast receivers, one per
 * type, and a factory that builds the implementation. ServiceComponentFactory.create hands a
 * BaseComponent and an InteractorModule to ServiceComponentImpl's builder. The builder rejects
 * null on each setter and rejects a missing value on build. Each inject method then fills the
 * given object's dependencies in place and returns nothing.
 */
package com.group.chat.message.di.component;

import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.receivers.MMSReceiver;
import com.group.chat.message.domain.receivers.NetworkChangeReceiver;
import com.group.chat.message.domain.receivers.NotificationBroadcastReceiver;
import com.group.chat.message.domain.services.ChatHeadService;
import com.group.chat.message.domain.services.EmojiPredictService;
import com.group.chat.message.domain.services.MessagesFiltererService;
import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.domain.services.PullStatusService;
import com.group.chat.message.domain.services.PushStatusService;
import com.group.chat.message.domain.services.TimeChangeService;
import com.group.chat.message.domain.services.TutorialService;
import com.group.chat.message.domain.services.ValidateService;
import com.group.chat.message.domain.services.VerifyService;

public interface ServiceComponent
{
    void injectNotificationService(NotificationService service);

    void injectTutorialService(TutorialService service);

    void injectValidateService(ValidateService service);

    void injectVerifyService(VerifyService service);

    void injectPushStatusService(PushStatusService service);

    void injectPullStatusService(PullStatusService service);

    /**
     * Despite its name, this method takes a NetworkChangeReceiver, and the implementation gives it
     * the component's ConnectionHelper through SocketReceiverInjector.
     */
    void injectBootReceiver(NetworkChangeReceiver receiver);

    void injectTimeChangeService(TimeChangeService service);

    void injectEmojiPredictService(EmojiPredictService service);

    void injectNotificationReceiver(NotificationBroadcastReceiver receiver);

    void injectMmsReceiver(MMSReceiver receiver);

    void injectChatHeadService(ChatHeadService service);

    void injectMessagesFiltererService(MessagesFiltererService service);

    final class ServiceComponentFactory
    {
        /**
         * Each call builds a new ServiceComponentImpl with its own cached providers, so objects
         * cached by one component are not shared with a component from another call. A null
         * argument makes the matching setter throw NullPointerException before build runs.
         */
        public static ServiceComponent create(BaseComponent component, InteractorModule module) {
            ServiceComponentImpl.ServiceComponentBuilder builder = ServiceComponentImpl.builder();
            builder.setComponent(component);
            builder.setModule(module);
            return builder.build();
        }
    }
}
