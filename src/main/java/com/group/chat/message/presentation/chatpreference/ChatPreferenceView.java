/*
 * Lists what the chat preference presenter asks of its screen beyond the night-mode view. That
 * covers preferences and toolbar title, wallpaper images with download progress and outcome, and
 * bubble and theme colours. It also covers switch and save-button state, appended preview
 * messages, and opening the image or colour picker.
 */
package com.group.chat.message.presentation.chatpreference;

import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.presentation.core.BaseContract;

public interface ChatPreferenceView extends BaseContract.NightModeSettingView {

  void showPreferences();

  void updateAdapterItem(int position);

  void showLoadError();

  /**
   * The shown presenter passes preview true from saveWallpaperPreference and false from
   * updateWallpaper.
   */
  void showPendingWallpaper(boolean preview, String uri);

  void setWallpaperImage(String uri, boolean isLocal);

  void setBubbleColors(int sentBubbleColor, int receivedBubbleColor);

  void setToolbarTitle(int titleId, String title);

  void setSwitchEnabled(boolean enabled);

  void setColorsEnabled(boolean enabled);

  void setWallpaperProgress(double progress);

  void showWallpaperFailed();

  void showWallpaperCancelled();

  void showWallpaperDownloaded();

  void appendMessage(MessageModel model);

  void enableSaveButton();

  void disableSaveButton();

  void openImagePicker();

  void applyColorFor(ThemeColorType type, int typeTag);

  void applyColor(int color, ThemeColorType type);
}
