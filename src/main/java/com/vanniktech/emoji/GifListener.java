package com.vanniktech.emoji;

/**
 * Told when a GIF or sticker is picked from the emoji panel, with its path or URL and the
 * listener that follows its download.
 */
public interface GifListener {

    void onGifSelected(String path, DownloadListener download);
}
