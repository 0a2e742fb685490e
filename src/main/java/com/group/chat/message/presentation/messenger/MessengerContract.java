package com.group.chat.message.presentation.messenger;

import com.group.chat.message.presentation.core.BaseContract;

/**
 * The main screen's presenter: night mode settings plus the helper files the tiles use.
 */
public interface MessengerContract extends BaseContract.NightModeSettingPresenter {
    void updateQueriesAndScraper();
}
