package com.group.chat.message.domain.entities;

/**
 * How far the download of an image URL has come, as a fraction from 0 to 1.
 */
public class GlideProgress {
    private final String url;
    private final double progress;

    public GlideProgress(String url, double progress) {
        this.url = url;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public double getProgress() {
        return progress;
    }
}
