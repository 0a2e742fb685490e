package com.vanniktech.emoji;

/**
 * Follows a sticker or GIF download: progress in percent, the download's id once its blocks
 * start, an error message, and completion.
 */
public interface v {

    void a(int progress);

    void b(int downloadId);

    void a(String error);

    void onComplete();
}
