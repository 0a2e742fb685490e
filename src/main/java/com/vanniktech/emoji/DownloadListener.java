package com.vanniktech.emoji;

/**
 * Follows a sticker or GIF download: progress in percent, the download's id once its blocks
 * start, an error message, and completion.
 */
public interface DownloadListener {

    void onProgress(int progress);

    void onStarted(int downloadId);

    void onError(String error);

    void onComplete();
}
