package com.vanniktech.emoji;

import android.widget.ImageView;

/**
 * Loads GIFs by URL for the GIF grid; the host app supplies the image library.
 */
public interface GifLoader {

    void load(String url, ImageView imageView);

    /** Starts fetching an image that is about to be shown. */
    void preload(String url);
}
