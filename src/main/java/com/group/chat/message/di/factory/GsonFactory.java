/*
 * Provides the Gson built by NetworkModule.provideGson, a default GsonBuilder configuration, and
 * throws NullPointerException if the module returns null.
 */
package com.group.chat.message.di.factory;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {

    private final NetworkModule module;

    public GsonFactory(NetworkModule module) {

        this.module = module;
    }


    public static GsonFactory create(NetworkModule module) {

        return new GsonFactory(module);
    }


    public static Gson
    provideGson(NetworkModule instance) {

        return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Gson get() {

        // Each get() asks the module again, so callers get a new Gson per call.
        return provideGson(module);
    }
}
