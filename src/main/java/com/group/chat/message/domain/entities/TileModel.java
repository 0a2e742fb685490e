package com.group.chat.message.domain.entities;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One magic card (tile) as the tile API returns it and as it is cached in preferences: where it
 * comes from, what it shows and where it links, plus the request entities it was made from.
 */
public class TileModel {

    @SerializedName("source")
    private String source;

    @SerializedName("title")
    private String title;

    @SerializedName(value = "desc", alternate = "description")
    private String description;

    @SerializedName(value = "img", alternate = "image")
    private String image;

    @SerializedName(value = "href", alternate = "link")
    private String link;

    @SerializedName("currency")
    private String currency;

    @SerializedName("price")
    private String price;

    @SerializedName("priceRange")
    private String priceRange;

    /** Numeric text, or "null" when the source has no rating. */
    @SerializedName("rating")
    private String rating;

    @SerializedName("updateJson")
    private String updateJson;

    @SerializedName("destinationCity")
    private String destinationCity;

    @SerializedName("sourceAirportCode")
    private String sourceAirportCode;

    @SerializedName("destinationAirportCode")
    private String destinationAirportCode;

    @SerializedName("fromDate")
    private String fromDate;

    @SerializedName("toDate")
    private String toDate;

    /** The entities the tile request was built from. */
    @SerializedName("requestCreationInformation")
    private JsonObject requestCreationInformation;

    @SerializedName("tutorial")
    private boolean tutorial;

    @SerializedName("dateEntity")
    private JsonObject dateEntity;

    @SerializedName("locationEntity")
    private JsonObject locationEntity;

    @SerializedName("messageDate")
    private long messageDate;

    @SerializedName(value = "imgIcon", alternate = "imageIsIcon")
    private boolean imageIsIcon;

    @SerializedName("noImageForWebsite")
    private boolean noImageForWebsite;

    /** The provider data's "isIgnored" flag, copied onto a scraped maps tile. */
    @SerializedName("isIgnored")
    private boolean ignored;

    @SerializedName("address")
    private String address;

    @SerializedName("app_id")
    private String appId;

    @SerializedName("contactName")
    private String contactName;

    @SerializedName("convertedPrice")
    private String convertedPrice;

    @SerializedName("dateDescription")
    private String dateDescription;

    @SerializedName("deeplink")
    private String deeplink;

    @SerializedName("description2")
    private String description2;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("event")
    private String event;

    @SerializedName("eventStartTime")
    private long eventStartTime;

    @SerializedName("eventEndTime")
    private long eventEndTime;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("location")
    private String location;

    @SerializedName("locationType")
    private String locationType;

    @SerializedName("playstore")
    private String playstore;

    @SerializedName("providerName")
    private String providerName;

    @SerializedName("providerSlug")
    private String providerSlug;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("useWebApp")
    private boolean useWebApp;

    /** Set once a flight tile's price has been looked up. */
    @SerializedName("priceProcessed")
    public boolean isPriceProcessed;

    /** Selection in the chat list; not kept. */
    private transient boolean selected;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getRating() {
        return rating;
    }

    public String getUpdateJson() {
        return updateJson;
    }

    public void setUpdateJson(String updateJson) {
        this.updateJson = updateJson;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public String getSourceAirportCode() {
        return sourceAirportCode;
    }

    public String getDestinationAirportCode() {
        return destinationAirportCode;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public JsonObject getRequestCreationInformation() {
        return requestCreationInformation;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public JsonObject getDateEntity() {
        return dateEntity;
    }

    public void setDateEntity(JsonObject dateEntity) {
        this.dateEntity = dateEntity;
    }

    public JsonObject getLocationEntity() {
        return locationEntity;
    }

    public void setLocationEntity(JsonObject locationEntity) {
        this.locationEntity = locationEntity;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public boolean imageIsIcon() {
        return imageIsIcon;
    }

    public void setImageIsIcon(boolean imageIsIcon) {
        this.imageIsIcon = imageIsIcon;
    }

    public boolean hasNoImageForWebsite() {
        return noImageForWebsite;
    }

    public void setNoImageForWebsite(boolean noImageForWebsite) {
        this.noImageForWebsite = noImageForWebsite;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public String getAddress() {
        return address;
    }

    public String getAppId() {
        return appId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getConvertedPrice() {
        return convertedPrice;
    }

    public String getDateDescription() {
        return dateDescription;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEvent() {
        return event;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public long getEventEndTime() {
        return eventEndTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getPlaystore() {
        return playstore;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderSlug() {
        return providerSlug;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isUseWebApp() {
        return useWebApp;
    }

    public void setPlaystore(String playstore) {
        this.playstore = playstore;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The tiles a card can show: non-null ones the provider did not mark ignored, from the given
     * source when one is named ("" or null takes any). The context, flags and location do not
     * narrow this filter.
     */
    public static List<TileModel> getFilteredTiles(Context context, String source, boolean grouped,
                                                   boolean tutorial, LocationModel location, List<TileModel> tiles) {
        List<TileModel> filtered = new ArrayList<>();
        for (TileModel tile : tiles) {
            if (tile != null && !tile.ignored && (source == null || source.isEmpty() || source.equals(tile.source))) {
                filtered.add(tile);
            }
        }
        return filtered;
    }
}
