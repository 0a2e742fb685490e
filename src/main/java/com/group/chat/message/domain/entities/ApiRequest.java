/*
 * Bundles a MessageModel list with reload flags and an optional phone number; the constructor
 * fixes the list and reload flag, while the phone number and force-reload flag are set later
 * through setters.
 */
package com.group.chat.message.domain.entities;

import java.util.ArrayList;

public class ApiRequest {
    private ArrayList<MessageModel> messages;
    private String phoneNumber;
    private boolean reload;
    private boolean forceReload;


    /**
     * Until their setters run, phoneNumber is null and forceReload is false.
     */
    public ApiRequest(ArrayList<MessageModel> messages,boolean reload) {
        this.messages = messages;
        this.reload = reload;
    }

    public ArrayList<MessageModel> getMessages() {
        return messages;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public boolean isReload() {
        return reload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
