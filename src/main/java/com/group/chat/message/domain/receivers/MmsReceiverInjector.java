package com.group.chat.message.domain.receivers;

import com.group.chat.message.usecase.helper.mms.MmsSessionHelper;

import dagger.MembersInjector;

/**
 * Assigns the MMS helper directly, so MMSReceiver.mmsHelper must stay visible within this package.
 */
public final class MmsReceiverInjector implements MembersInjector<MMSReceiver> {
    public static void injectMmsHelper(MMSReceiver instance, MmsSessionHelper mmsHelper) {
        instance.mmsHelper = mmsHelper;
    }
}
