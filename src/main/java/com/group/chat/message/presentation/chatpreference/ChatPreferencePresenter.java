/*
 * Declares what the chat preference screen's presenter offers on top of the night-mode setting. It
 * reads each colour both as a string and as an int value, and reports wallpaper download outcomes
 * by file path. It also uploads a picked wallpaper bitmap, loads thumbnail tiles, and forwards
 * colour-picker and item-change requests to the screen.
 */
package com.group.chat.message.presentation.chatpreference;

import android.graphics.Bitmap;

import com.group.chat.message.presentation.chat.TileUpdateListener;
import com.group.chat.message.presentation.core.BaseContract;
import com.stfalcon.chatkit.commons.e.b_2;

public interface ChatPreferencePresenter extends BaseContract.NightModeSettingPresenter {
  void showImagePicker();

  String getThemeColor();

  String getPrimaryColor();

  String getWallpaperUri();

  int getWallpaperIndex();

  int getThemeColorValue();

  int getPrimaryColorValue();

  /**
   * The three wallpaper callbacks take the downloaded file's path. The shown implementation acts
   * only when that path contains its current wallpaper URL.
   */
  void onWallpaperFailed(String filePath);

  void onWallpaperCancelled(String filePath);

  String getSentBubbleColor();

  String getBackgroundColor();

  String getReceivedBubbleColor();

  int getSentBubbleColorValue();

  int getReceivedBubbleColorValue();

  int getBackgroundColorValue();

  void uploadWallpaper(Bitmap bitmap, String fileName, boolean saveState);

  void loadTile(TileUpdateListener listener, b_2 callback, String thumbnailUrl, boolean selected);

  void applyColor(int color, ThemeColorType type);

  void applyColorFor(ThemeColorType type, int typeTag);

  void onWallpaperDownloaded(String filePath);

  void notifyItemChanged(int position);
}
