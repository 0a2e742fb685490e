package com.group.chat.message.presentation.settings;

/**
 * One settings row (SettingsAdapter.ViewHolder), filled by SettingsPresenter.bindSettingRow.
 */
public interface SettingsRowListener {
    void bindSwitch(int position, boolean on);

    void setSwitchGrayed(boolean grayed);

    void highlightTitle();

    void bindSubtitle(int settingTitle, int fontSizeIndex);

    void bindTitle(int position, int fontSizeIndex);
}
