package com.group.chat.message.domain.entities;

/**
 * A notification sound as the ringtone list shows it: its title and URI, and whether it is the
 * one in use.
 */
public class Ringtone {

    private final String name;
    private final String uri;
    private boolean selected;

    public Ringtone(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same title and same URI.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Ringtone)) {
            return false;
        }
        Ringtone other = (Ringtone) obj;
        return (name == null ? other.name == null : name.equals(other.name))
                && (uri == null ? other.uri == null : uri.equals(other.uri));
    }
}
