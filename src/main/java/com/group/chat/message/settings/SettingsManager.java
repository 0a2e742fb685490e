package com.group.chat.message.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.group.chat.message.common.messagesfilterer.IntentFilterer;

import nlp.language.filter.LanguageFilter;

/**
 * Settings held for the running process: the times receipts were saved, by thread identifier,
 * and the ad setting.
 */
public class SettingsManager {

    private static volatile SettingsManager instance = null;

    private final JsonObject status = new JsonObject();

    private String setting;

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    public synchronized void saveTime(String id, long time) {
        status.addProperty(id, time);
    }

    public synchronized JsonObject getStatus() {
        return status.deepCopy();
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    private String ownerPhotoUri;

    private boolean contactsReadable;

    public static SettingsManager getSettings() {
        return getInstance();
    }

    public void setOwnerPhotoUri(String ownerPhotoUri) {
        this.ownerPhotoUri = ownerPhotoUri;
    }

    /**
     * Takes up whether contacts may be read now; canReadContacts and isEnabled answer from it.
     */
    public void refreshContacts(Activity activity) {
        contactsReadable = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canReadContacts() {
        return contactsReadable;
    }

    public boolean isEnabled() {
        return contactsReadable;
    }

    // Tile and reply filters

    private LanguageFilter languageFilter = new LanguageFilter();

    private IntentFilterer intentFilterer;

    /**
     * The language check a tile request passes first.
     */
    public LanguageFilter getLanguageFilter() {
        return languageFilter;
    }

    public void setLanguageFilter(LanguageFilter languageFilter) {
        this.languageFilter = languageFilter;
    }

    /**
     * The intent check once MessagesFiltererService has set it up; until then tile requests go on
     * unfiltered.
     */
    public IntentFilterer getIntentFilterer() {
        return intentFilterer;
    }

    public void setIntentFilterer(IntentFilterer intentFilterer) {
        this.intentFilterer = intentFilterer;
    }

    public static SentimentAnalyzer getAnalyzer() {
        return SentimentAnalyzer.getInstance();
    }

    /** Whether the phone's radio was last reported in service (the conversation's no-service banner). */
    private volatile boolean inService = true;

    public void setInService(boolean inService) {
        this.inService = inService;
    }

    /**
     * Whether the carrier was in service at the last report; failed-MMS diagnostics log it.
     */
    public boolean isCarrierConfigAvailable() {
        return inService;
    }
}
