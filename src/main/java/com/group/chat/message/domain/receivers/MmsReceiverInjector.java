/*
 * Dagger members injector that sets the mmsHelper field of an MMSReceiver. Each injectMembers call
 * takes a new value from the provider and passes it to the static setter, which other code can
 * also call directly with a helper it already has.
 */
package com.group.chat.message.domain.receivers;

import com.group.chat.message.usecase.chat.MmsSessionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MmsReceiverInjector implements MembersInjector<MMSReceiver> {
    private final Provider<MmsSessionHelper> mmsHelperProvider;

    public MmsReceiverInjector(Provider<MmsSessionHelper> mmsHelperProvider) {
        this.mmsHelperProvider = mmsHelperProvider;
    }

    public static MembersInjector<MMSReceiver> create(Provider<MmsSessionHelper> mmsHelperProvider) {
        return new MmsReceiverInjector(mmsHelperProvider);
    }

    @Override
    public void injectMembers(MMSReceiver instance) {
        injectMmsHelper(instance, mmsHelperProvider.get());
    }

    public static void injectMmsHelper(MMSReceiver instance, MmsSessionHelper mmsHelper) {
        instance.mmsHelper = mmsHelper;
    }
}
