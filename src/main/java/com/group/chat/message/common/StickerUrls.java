package com.group.chat.message.common;

/**
 * Where sticker packs are downloaded from. The host is the "app.host" system property, this
 * machine unless set.
 */
public class StickerUrls {
    public static String urlFor(String setName) {
        return System.getProperty("app.host", "http://localhost/") + "stickers/" + setName + ".zip";
    }

    /** A bundled chat wallpaper not yet on disk, from the same host. */
    public static String getUrl(String wallpaperName) {
        return System.getProperty("app.host", "http://localhost/") + "Wallpapers/" + wallpaperName + ".jpg";
    }
}
