package com.group.chat.message.domain.services;

import retrofit2.Retrofit;

public final class MessagesFiltererServiceInjector {

    public static void injectFilterApi(MessagesFiltererService instance, Retrofit filterApi) {
        instance.filterApi = filterApi;
    }
}
