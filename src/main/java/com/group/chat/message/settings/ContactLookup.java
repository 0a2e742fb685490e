package com.group.chat.message.settings;

import java.util.HashMap;

/**
 * The contact lookup keys met so far, by number in lookup form. getContactDetails records each
 * match it reads; find answers null for a number never matched.
 */
public class ContactLookup {

    private static ContactLookup instance;

    private final HashMap<String, String> lookupKeys = new HashMap<>();

    public static synchronized ContactLookup getInstance() {
        if (instance == null) {
            instance = new ContactLookup();
        }
        return instance;
    }

    synchronized void put(String number, String lookupKey) {
        lookupKeys.put(number, lookupKey);
    }

    public synchronized String find(String number) {
        return lookupKeys.get(number);
    }
}
