package com.group.chat.message.presentation.settings;

/**
 * What the settings presenter asks of the list (SettingsAdapter).
 */
public interface SettingsListener {
    void updateAdapterView();

    void showInstabugReport();

    void showBugReportDialog();

    void refreshDownloadState();

    void refreshDownloadStateChanged(boolean downloading);
}
