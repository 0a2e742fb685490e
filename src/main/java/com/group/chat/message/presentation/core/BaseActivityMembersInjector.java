package com.group.chat.message.presentation.core;

import com.group.chat.message.ChatNavigator;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.presentation.messenger.NativeAdManager;

/**
 * Fills BaseActivity's injected fields. Their names do not follow their types: the navigator goes
 * into ringtonePicker and the ad manager into messengerNavigator.
 */
public final class BaseActivityMembersInjector {

    public static void injectMessengerNavigator(BaseActivity instance, ChatNavigator navigator) {
        instance.ringtonePicker = navigator;
    }

    public static void injectNativeAdManager(BaseActivity instance, NativeAdManager nativeAdManager) {
        instance.messengerNavigator = nativeAdManager;
    }

    public static void injectLocation(BaseActivity instance, LocationModel location) {
        instance.location = location;
    }
}
