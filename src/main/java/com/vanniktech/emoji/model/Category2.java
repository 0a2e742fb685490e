/*
 * Holds a category's name and media id, and builds its 100w GIF URL from the "app.host" system
 * property or a local default host.
 */
package com.vanniktech.emoji.model;

public class Category2 {
    private String mediaId;
    private String name;

    public Category2(String name, String mediaId) {
        this.name = name;
        this.mediaId = mediaId;
    }

    public String getUrl() {
        return System.getProperty("app.host", "http://localhost/") + "media/" + mediaId + "/100w.gif";
    }

    public String getName() {
        return name;
    }
}
