/*
 * Declares one member-injection method for each screen, on top of what CoreComponent exposes, plus
 * a static factory that builds the implementation through DaggerMessageComponent's builder.
 * Callers create the component once with the app-level component and an ActivityHolder, then call
 * the inject method that matches the activity's type.
 */
package com.group.chat.message.di.component;

import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.presentation.archive.ArchiveActivity;
import com.group.chat.message.presentation.chat.ChatActivity;
import com.group.chat.message.presentation.chat.ChatHeadActivity;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.presentation.contacts.ContactsActivity;
import com.group.chat.message.presentation.launch.PermissionActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.presentation.ringtone.RingtoneActivity;
import com.group.chat.message.presentation.settings.SettingsActivity;

public interface ActivityComponent extends CoreComponent
{
    void injectChatHeadActivity(ChatHeadActivity activity);
    void injectPermissionActivity(PermissionActivity activity);
    void injectMessengerActivity(MessengerActivity activity);
    void injectArchiveActivity(ArchiveActivity activity);
    void injectContactsActivity(ContactsActivity activity);
    void injectChatActivity(ChatActivity activity);
    void injectSettingsActivity(SettingsActivity activity);
    void injectChatPreferencesActivity(ChatPreferencesActivity activity);
    void injectRingtoneActivity(RingtoneActivity activity);

    /**
     * Holds only the static create method and is never instantiated here.
     */
    final class ActivityComponentFactory {
        /**
         * Sets the BaseComponent and then the ActivityHolder on DaggerMessageComponent's builder
         * and builds. Both values come from the caller.
         */
        public static ActivityComponent create(BaseComponent component, ActivityHolder activityHolder) {
            DaggerMessageComponent.MessageComponentBuilder builder = DaggerMessageComponent.builder();
            // The cast throws ClassCastException when the given BaseComponent is not also an
            // AppComponent, so callers must pass an AppComponent even though the parameter type is
            // wider.
            builder.dependencies((AppComponent) component);
            builder.appModule(activityHolder);
            return builder.build();
        }
    }
}
