package com.group.chat.message.domain.entities;

/**
 * What a web page tells about itself, scraped for a tile's link. Unset texts are empty.
 */
public class MetaData {
    private final TileModel tile;
    private String url = "";
    private String imageurl = "";
    private String title = "";
    private String description = "";
    private String mediatype = "";
    private String favicon = "";
    private String sitename = "";

    public MetaData(TileModel tile) {
        this.tile = tile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }
}
