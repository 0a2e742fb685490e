package com.group.chat.message.domain.entities;

import android.content.Context;

/**
 * One choice of the conversation's group/separate spinner: its label (with the recipient count
 * when one is given) and icon.
 */
public class SpinnerData {

    private final String text;
    private final int icon;

    public SpinnerData(Context context, int textRes, int icon) {
        this.text = context.getString(textRes);
        this.icon = icon;
    }

    public SpinnerData(Context context, int count, int textRes, int icon) {
        this.text = context.getString(textRes) + (count > 1 ? " (" + count + ")" : "");
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
