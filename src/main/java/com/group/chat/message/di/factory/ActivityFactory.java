/*
 * Supplies the Activity stored in an ActivityHolder; get() and the static helpers all go through
 * provideActivity.
 */
package com.group.chat.message.di.factory;

import android.app.Activity;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityFactory implements Factory<Activity>{

    private final ActivityHolder holder;

    public ActivityFactory(ActivityHolder holder) {

        this.holder = holder;
    }


    /**
     * Throws NullPointerException with the given message when the holder's Activity is null, so a
     * null passed to ActivityHolder fails only here, at lookup.
     */
    public static Activity provideActivity(ActivityHolder instance) {

        return Preconditions.checkNotNull(instance.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ActivityFactory create(ActivityHolder holder) {

        return new ActivityFactory(holder);
    }

    @Override
    public Activity get() {

        return provideActivity(holder);
    }
}
