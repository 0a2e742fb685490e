package com.group.chat.message.domain.services;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.group.chat.message.settings.SettingsManager;

import nlp.language.filter.LanguageFilter;

/**
 * Queued by LaunchActivity (job 2001): sets up the language filter that decides which messages
 * the tile requests may send.
 */
public class LanguageService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SettingsManager.getInstance().setLanguageFilter(new LanguageFilter());
    }
}
