package com.group.chat.message.common;

import android.content.ContentUris;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;

import androidx.core.app.NotificationManagerCompat;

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

    /**
     * Digits with dial characters and separators; names ("Messages") and email addresses are not.
     */
    private static boolean isPhoneNumber(String number) {
        return !number.matches(".*[A-Za-z@].*") && PhoneNumberUtils.isWellFormedSmsAddress(number);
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

    // Conversation and message readers (settings/ThreadDataSource and the classes on it)

    private static final Pattern NAME_ADDR = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * The device's own number in E.164, or null when the SIM does not tell it or reading it is
     * not permitted.
     */
    public static String getOwnNumber(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony == null ? null : telephony.getLine1Number();
            return number == null || number.isEmpty() ? null : formatPhoneNumber(context, number, true);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMyPhoneNumber(Context context) {
        return getOwnNumber(context);
    }

    public static String getUserPhoneNumber(Context context) {
        return getOwnNumber(context);
    }

    public static String normalizeAddress(Context context, String address, boolean keepUnformatted) {
        return formatPhoneNumber(context, address, keepUnformatted);
    }

    public static String convertAddress(Context context, String address, boolean keepUnformatted) {
        return formatPhoneNumber(context, address, keepUnformatted);
    }

    /**
     * The key a number is looked up by, whatever its formatting: "+1 (202) 555-0101" gives
     * "+12025550101".
     */
    public static String normalizeForLookup(String number) {
        return normalizeNumber(number);
    }

    /**
     * The address inside "Name <address>", or the text itself.
     */
    public static String extractAddrSpec(String address) {
        java.util.regex.Matcher match = NAME_ADDR.matcher(address);
        return match.matches() ? match.group(2) : address;
    }

    public static boolean isEmailAddress(String address) {
        return address != null && Patterns.EMAIL_ADDRESS.matcher(extractAddrSpec(address)).matches();
    }

    public static String getMediaSnippet(Context context, String mimeType, boolean sticker) {
        return getAttachmentDescription(context, mimeType, sticker);
    }

    public static void logException(Throwable throwable) {
        Log.e("MessageUtils", throwable.toString(), throwable);
    }

    public static void cancelNotification(Context context, long id) {
        NotificationManagerCompat.from(context).cancel((int) id);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    public static int getSubscriptionId(Context context) {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    /**
     * MMS goes out through the system's MMS service, which API 21 brought.
     */
    public static boolean isMmsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when the carrier turns MMS off for the default SMS subscription.
     */
    public static boolean isMmsDisabled(Context context) {
        CarrierConfigManager configs = (CarrierConfigManager) context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        PersistableBundle config = configs == null ? null : configs.getConfigForSubId(getSubscriptionId(context));
        return config != null && !config.getBoolean(CarrierConfigManager.KEY_MMS_MMS_ENABLED_BOOL, true);
    }

    /**
     * The emoji prediction model runs on the ABIs TensorFlow ships for.
     */
    public static boolean isModelSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    // Ad and tile stores

    /**
     * A stable id for a text: the same text always gives the same id.
     */
    public static String createId(String text) {
        return java.util.UUID.nameUUIDFromBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    // Receivers and services (domain/receivers, domain/services)

    /**
     * The send settings the SMS/MMS library works with, read from its own preferences (MMSC, proxy,
     * group and delivery reports).
     */
    public static com.klinker.android.send_message.Settings getTransactionSettings(Context context) {
        return com.klinker.android.send_message.Utils.getDefaultSendSettings(context);
    }

    /**
     * Analytics events go to the log: the analytics SDK here collects nothing.
     */
    public static void logEvent(Context context, String name, org.json.JSONObject params) {
        Log.i("Event", name + " " + params);
    }

    public static android.telephony.SubscriptionInfo getSubscriptionInfo(Context context, int subId) {
        return context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfo(subId);
    }

    /**
     * Why a message was not sent, for the user. Without fromNetwork, code is one of SmsManager's
     * MMS_ERROR_* (1 to 8); with it, the network's SMS error code or, for an MMS, the status the
     * MMS server answered with.
     */
    public static String getErrorMessage(Context context, String carrier, int code, boolean sms, boolean fromNetwork) {
        if (fromNetwork) {
            return context.getString(sms ? com.group.chat.message.R.string.sms_network_error : com.group.chat.message.R.string.mms_server_error, carrier, code);
        }
        String[] errors = context.getResources().getStringArray(com.group.chat.message.R.array.mms_errors);
        return code > 0 && code <= errors.length ? String.format(errors[code - 1], carrier) : context.getString(com.group.chat.message.R.string.common_error);
    }

    public static String getFailureMessage(Context context, String carrier, int resultCode) {
        return context.getString(com.group.chat.message.R.string.mms_send_failed, carrier, resultCode);
    }

    /**
     * A notification channel's group has to exist before the channel is created with it.
     */
    public static void createChannelGroup(android.app.NotificationManager manager, String groupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannelGroup(new android.app.NotificationChannelGroup(groupId, groupId));
        }
    }

    /**
     * The largest MMS the carrier takes, in KB (300 when it does not say).
     */
    public static int getMaxMmsKb(Context context) {
        CarrierConfigManager configs = (CarrierConfigManager) context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        PersistableBundle config = configs == null ? null : configs.getConfigForSubId(getSubscriptionId(context));
        int bytes = config == null ? 0 : config.getInt(CarrierConfigManager.KEY_MMS_MAX_MESSAGE_SIZE_INT, 0);
        return bytes > 0 ? bytes / 1024 : 300;
    }

    public static String getQueryParameter(String uri, String key) {
        return uri == null ? null : Uri.parse(uri).getQueryParameter(key);
    }

    /**
     * The MIME type of a content uri, or of a file by its extension.
     */
    public static String getMimeType(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content:")) {
            return context.getContentResolver().getType(Uri.parse(path));
        }
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(path);
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * The bytes of a content uri or a file path, or null when it can't be read.
     */
    public static byte[] readFileBytes(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (java.io.InputStream in = path.contains(":") ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The image made to fit maxBytes: halved in size until a JPEG of it fits (a PNG keeps its
     * format), or null when it can't be decoded.
     */
    public static byte[] compressImage(Context context, Uri uri, String mimeType, int maxBytes) {
        android.graphics.Bitmap bitmap;
        try (java.io.InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                ? new java.io.FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            bitmap = android.graphics.BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        android.graphics.Bitmap.CompressFormat format = "image/png".equals(mimeType)
                ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG;
        while (true) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(format, 85, out);
            if (out.size() <= maxBytes || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                return out.toByteArray();
            }
            bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
    }

    /**
     * GIFs and videos go as they are: nothing here re-encodes them, so the caller sends the file.
     */
    public static byte[] compressGif(Context context, com.group.chat.message.ChatRequestManager glide, String path, int maxBytes) {
        return null;
    }

    public static byte[] compressVideo(Context context, String path, int maxBytes) {
        return null;
    }

    public static void recordMessageId(Context context, int messageId) {
        log("Scheduled", "sending scheduled message " + messageId);
    }
}
