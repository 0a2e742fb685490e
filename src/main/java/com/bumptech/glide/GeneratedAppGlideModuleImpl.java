package com.bumptech.glide;

import android.content.Context;

import com.group.chat.message.ChatRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, in the form Glide's annotation processor would generate: Glide loads this
 * class by name, and its factory makes every RequestManager a ChatRequestManager, which ChatGlide
 * relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return ChatRequestManager::new;
    }
}
