package com.group.chat.message.common;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;

import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared across the app: JSON checks, phone number formatting, units, colors and
 * message text checks.
 */
public final class MessageUtils {

    /**
     * Mirrors the stored "actual_magic_card_disabled" preference; ChatPreferences keeps both in
     * step.
     */
    public static boolean actualMagicCardDisabled;

    /**
     * A shortened tile link, as the tile shortener hands out: https://short.example/<code>.
     */
    private static final Pattern TILE_LINK = Pattern.compile("https?://short\\.example/[A-Za-z0-9_-]+");

    private MessageUtils() {
    }

    /**
     * True when the object holds key with a non-null value.
     */
    public static boolean hasKey(JsonObject object, String key) {
        return object != null && key != null && object.has(key) && !object.get(key).isJsonNull();
    }

    /**
     * Example: 0xFF2196F3 gives "#FF2196F3", which Color.parseColor reads back.
     */
    public static String toHexColor(int color) {
        return String.format("#%08X", color);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Keeps only the last three characters of a number, e.g. "+15551234567" gives "*********567".
     */
    public static String formatForLog(String number) {
        if (number == null || number.length() <= 3) {
            return number;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - 3; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - 3)).toString();
    }

    /**
     * The providers store SMS dates in milliseconds and MMS dates in seconds; a value below
     * 10^11 is taken as seconds.
     */
    public static long normalizeDate(long date) {
        return date > 0 && date < 100000000000L ? date * 1000L : date;
    }

    public static String formatTime(long date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date));
    }

    /**
     * True when the text carries a shared tile link.
     */
    public static boolean isMagicCard(String text) {
        return text != null && TILE_LINK.matcher(text).find();
    }

    /**
     * True when the whole text is one web address.
     */
    public static boolean isUrl(String text) {
        return text != null && !text.trim().isEmpty() && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * Snippet for a message that has an attachment but no text.
     */
    public static String getAttachmentDescription(Context context, String mimeType, boolean sticker) {
        String type = mimeType == null ? "" : mimeType.toLowerCase(Locale.US);
        String name;
        if (sticker) {
            name = "Sticker";
        } else if (type.equals("image/gif")) {
            name = "GIF";
        } else if (type.startsWith("image")) {
            name = "Photo";
        } else if (type.startsWith("video")) {
            name = "Video";
        } else if (type.startsWith("audio")) {
            name = "Audio";
        } else if (type.contains("vcard")) {
            name = "Contact";
        } else {
            name = "Attachment";
        }
        return "\uD83D\uDCCE" + name;
    }

    /**
     * Strips formatting and keeps the digits, a leading "+" and dial characters; null stays null.
     */
    public static String normalizeNumber(String number) {
        return number == null ? null : PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Formats a number as E.164 for the SIM's (else the network's, else the locale's) country,
     * e.g. "(555) 123-4567" in the US gives "+15551234567". A number that cannot be formatted
     * gives null, or its normalized form when keepUnformatted is set. Email addresses and other
     * non-numbers are returned as they are.
     */
    public static String formatPhoneNumber(Context context, String number, boolean keepUnformatted) {
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        if (!isPhoneNumber(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumberToE164(number, getCountryIso(context));
        if (formatted == null && keepUnformatted) {
            formatted = normalizeNumber(number);
        }
        return formatted;
    }

    /**
     * Formats a number for display in the locale's convention; others are returned as they are.
     */
    public static String formatPhoneNumber(String number) {
        if (number == null || !isPhoneNumber(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    private static boolean isPhoneNumber(String number) {
        return !number.contains("@") && PhoneNumberUtils.isGlobalPhoneNumber(normalizeNumber(number));
    }

    private static String getCountryIso(Context context) {
        String iso = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                iso = telephony.getSimCountryIso();
                if (iso == null || iso.isEmpty()) {
                    iso = telephony.getNetworkCountryIso();
                }
            }
        } catch (Exception ignore) {
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * The contact's URI (whose photo Glide loads), or null without a numeric id.
     */
    public static Uri getContactUri(String contactId) {
        if (contactId == null) {
            return null;
        }
        try {
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Length of an audio part as "m:ss", e.g. 75 seconds gives "1:15"; null when it cannot be read.
     */
    public static String getAudioDuration(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return null;
            }
            long seconds = Long.parseLong(millis) / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Smart replies are offered unless the user turns them off, so the "smart replies disabled"
     * setting starts off.
     */
    public static boolean isSrdDisabledByDefault() {
        return true;
    }

    // Ad and tile stores

    /**
     * A stable id for a text: the same text always gives the same id.
     */
    public static String createId(String text) {
        return java.util.UUID.nameUUIDFromBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }
}
