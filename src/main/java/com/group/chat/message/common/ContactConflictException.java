package com.group.chat.message.common;

/**
 * Thrown when a typed number and the same number with a leading "+" format to two different
 * numbers; the user picks one. names holds both numbers, ids the contact found for each, or null.
 */
public class ContactConflictException extends Exception {

    private final String[] names;
    private final String[] ids;

    public ContactConflictException(String[] names, String[] ids) {
        super("Number matches two formats");
        this.names = names;
        this.ids = ids;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getIds() {
        return ids;
    }
}
