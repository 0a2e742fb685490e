/*
 * Provides a LocationModel by delegating to DatabaseModule.provideLocationModel, which builds it
 * from the application context; a null result throws NullPointerException with a fixed message.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.domain.entities.LocationModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationModelFactory implements Factory<LocationModel> {
    private final DatabaseModule module;

    public LocationModelFactory(DatabaseModule module) {

        this.module = module;
    }

    public static LocationModelFactory create(DatabaseModule module) {

        return new LocationModelFactory(module);
    }

    public static LocationModel provideLocationModel(DatabaseModule instance) {

        return Preconditions.checkNotNull(instance.provideLocationModel(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LocationModel get() {

        // No caching here: every get() yields a new LocationModel from the module.
        return provideLocationModel(module);
    }
}
