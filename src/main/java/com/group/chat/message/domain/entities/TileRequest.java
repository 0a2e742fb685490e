package com.group.chat.message.domain.entities;

import com.google.gson.JsonArray;

/**
 * Body of a tile request: the device position, the SIM country, the messages to analyse and the
 * app's version and package.
 */
public class TileRequest {
    private final double latitude;
    private final double longitude;
    private final String country;
    private final JsonArray messages;
    private final String version;
    private final String packageName;

    public TileRequest(LocationModel location, String country, JsonArray messages, String version, String packageName) {
        this.latitude = location != null ? location.getLatitude() : 0;
        this.longitude = location != null ? location.getLongitude() : 0;
        this.country = country;
        this.messages = messages;
        this.version = version;
        this.packageName = packageName;
    }
}
