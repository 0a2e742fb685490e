/*
 * Wraps a GIF media id and builds its 200w_d GIF URL; fromIds turns repository id lists into Emoji
 * lists for the adapters.
 */
package com.vanniktech.emoji.model;

import java.util.ArrayList;

public class Emoji {
    private String mediaId;
    public Emoji(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUrl() {
        // the GIF host is the "app.host" setting, this machine unless set
        return System.getProperty("app.host", "http://localhost/") + "media/" + mediaId + "/200w_d.gif";
    }

    /**
     * Returns an empty list, never null, for null or empty input; order and duplicates follow the
     * input.
     */
    public static ArrayList<Emoji> fromIds(ArrayList<String> ids) {
        ArrayList<Emoji> results = new ArrayList<>();

        if(ids != null && ids.size() > 0) {
            for (String id : ids) {
                Emoji emoji = new Emoji(id);
                results.add(emoji);
            }
        }

        return results;
    }
}
