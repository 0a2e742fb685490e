/*
 * Provides the OkHttp Cache that NetworkModule builds in the Context's cache directory with a 10
 * MiB limit (10 * 1024 * 1024 = 10,485,760 bytes). get() resolves a Context from its provider
 * first, then delegates to the module.
 */
package com.group.chat.message.di.factory;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;

public final class HttpCacheFactory implements Factory<Cache> {
    private final NetworkModule module;

    private final Provider<Context> contextProvider;

    public HttpCacheFactory(NetworkModule module, Provider<Context> contextProvider) {

        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static HttpCacheFactory create(NetworkModule module, Provider<Context> contextProvider) {

        return new HttpCacheFactory(module, contextProvider);
    }

    public static Cache provideHttpCache(NetworkModule instance, Context context) {

        return Preconditions.checkNotNull(instance.provideHttpCache(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Cache get() {

        // Each call creates a new Cache over the same directory, so reuse depends on the caller
        // holding one instance.
        return provideHttpCache(module, contextProvider.get());
    }
}
