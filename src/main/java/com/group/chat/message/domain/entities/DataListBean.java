/*
 * Wraps a server response holding a status, a reference and a list of results of type T, plus
 * provider lists, extracted entity objects and display state flags, mapped through Gson
 * @SerializedName keys. getActualProvidersCount counts both provider lists together, and isSuccess
 * reads the status. Fields without an annotation, such as messageDate, sentByMe and
 * unprocessedCount, are changed through their setters.
 */
package com.group.chat.message.domain.entities;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataListBean<T> {

    /**
     * Response status; isSuccess treats only 200 as success.
     */
    @SerializedName("status")
    private int mStatus;

    @SerializedName("ref")
    private String mReference;

    /**
     * Result items of type T; null when nothing has been set or read under the data key.
     */
    @SerializedName("data")
    private List<T> mResults;

    /**
     * Provider entries kept as raw JsonObjects and counted together with mUberProviders by
     * getActualProvidersCount.
     */
    @SerializedName("providers")
    private List<JsonObject> mProviders;


    @SerializedName("googleUberProviders")
    private List<JsonObject> mUberProviders;

    @SerializedName("date")
    private long date;

    /**
     * Display and click state, stored under JSON keys such as provClicked and intClicked that
     * differ from the field names.
     */
    @SerializedName("shown")
    private boolean shown;
    @SerializedName("clicked")
    private boolean clicked;
    @SerializedName("provClicked")
    private boolean providerGroupClicked;
    @SerializedName("intClicked")
    private boolean intentGroupClicked;
    @SerializedName("updatedTime")
    private long updatedTime;

    /**
     * Public with no accessor, so callers read and write it directly.
     */
    public boolean hasPendingTiles;


    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    /**
     * Defaults to false and is changed only through setOffline.
     */
    private boolean isOffline = false;

    /**
     * Like locationEntity, unannotated and set only through its setter.
     */
    private JsonObject dateEntity;

    public void setIntentGroupClicked(boolean intentGroupClicked) {
        this.intentGroupClicked = intentGroupClicked;
    }

    public boolean isIntentGroupClicked() {

        return intentGroupClicked;
    }
    public boolean isProviderGroupClicked() {
        return providerGroupClicked;
    }


    public void setProviderGroupClicked(boolean providerGroupClicked) {
        this.providerGroupClicked = providerGroupClicked;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @SerializedName("messageId")
    private String messageId;

    public long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    private long messageDate;
    /**
     * Exposed only through getNerOutput; no setter exists, so it is filled from the nerOutput JSON
     * key.
     */
    @SerializedName("nerOutput")
    private JsonObject nerOutput;

    public boolean isSentByMe() {
        return sentByMe;
    }

    public void setSentByMe(boolean sentByMe) {
        this.sentByMe = sentByMe;
    }

    private boolean sentByMe;


    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }



    public boolean isShown() {
        return shown;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * True only for status exactly 200; a response without a status field leaves mStatus 0 and
     * reads as failure.
     */
    public boolean isSuccess(){
        return mStatus==200;
    }
    public int getUnprocessedCount() {
        return unprocessedCount;
    }

    public void setUnprocessedCount(int unprocessedCount) {
        this.unprocessedCount = unprocessedCount;
    }

    private int unprocessedCount;


    public List<T> getResults() {
        return mResults;
    }

    public void setResults(List<T> results) {
        mResults = results;
    }

    public void setStatus(int status) {
        mStatus = status;
    }


    public List<JsonObject> getProviders() {
        return mProviders;
    }

    public void setProviders(ArrayList<JsonObject> providers) {
        mProviders = providers;
    }

    /**
     * Adds the sizes of both provider lists, treating a null list as empty: 3 providers and a null
     * uber list give 3.
     */
    public int getActualProvidersCount() {

        int provCount = 0;
        if (null != mProviders) {
            provCount = provCount + mProviders.size();
        }
        if (null != mUberProviders) {
            provCount = provCount + mUberProviders.size();
        }
        return provCount;
    }

    public List<JsonObject> getUberProviders() {
        return mUberProviders;
    }

    public void setUberProviders(ArrayList<JsonObject> uberProviders) {
        mUberProviders = uberProviders;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    private JsonObject locationEntity;

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }
    public JsonObject getNerOutput() {
        return nerOutput;
    }

}
