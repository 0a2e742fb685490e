package com.group.chat.message.common;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.SubscriptionInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonObject;
import com.bumptech.glide.RequestManager;
import com.group.chat.message.domain.entities.DetectedNumber;
import com.group.chat.message.domain.entities.Sim;

import java.text.DateFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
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
        return chosenSubscriptionId != -1 ? chosenSubscriptionId : SubscriptionManager.getDefaultSmsSubscriptionId();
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

    /**
     * The lower-case extension of a url's or path's last segment, e.g. "jpg"; empty when it has
     * none, null for no url.
     */
    public static String getExtension(String url) {
        if (url == null) return null;
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * A title for a page with none: its host without "www.", e.g. "example.com".
     */
    public static String titleFromUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? url : host.replaceFirst("^www\\.", "");
    }

    // Chat actions (settings/MessageRepository): sending, attachments and message text

    /** A code such as a one-time password: 4 to 8 digits standing alone. */
    private static final Pattern CODE = Pattern.compile("(?<![\\d+])\\d{4,8}(?!\\d)");

    static boolean notificationsActive;

    public static String getOwnPhoneNumber(Context context) {
        return getOwnNumber(context);
    }

    /**
     * The number without spaces, dashes or brackets, e.g. "(202) 555-0101" gives "2025550101";
     * email addresses are only trimmed.
     */
    public static String cleanPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        return number.contains("@") ? number.trim() : PhoneNumberUtils.stripSeparators(number);
    }

    /**
     * Example: "+12025550101" gives "+1*******01".
     */
    public static String maskForLog(String number) {
        if (number == null || number.length() < 5) {
            return number;
        }
        return number.substring(0, 2) + number.substring(2, number.length() - 2).replaceAll(".", "*")
                + number.substring(number.length() - 2);
    }

    /**
     * Phone numbers (7 digits or more) and codes in the text, where they are, for the dial and
     * copy spans. sender is the number the text came from.
     */
    public static ArrayList<DetectedNumber> detectNumbers(String text, String sender) {
        ArrayList<DetectedNumber> found = new ArrayList<>();
        if (text == null) {
            return found;
        }
        Matcher phone = Patterns.PHONE.matcher(text);
        while (phone.find()) {
            String value = normalizeNumber(phone.group());
            if (value.replace("+", "").length() >= 7) {
                found.add(detected("phone", value, phone.start(), phone.end()));
            }
        }
        Matcher code = CODE.matcher(text);
        while (code.find()) {
            boolean inPhone = false;
            for (DetectedNumber number : found) {
                inPhone |= code.start() >= number.index && code.start() < number.index + number.length;
            }
            if (!inPhone) {
                found.add(detected("code", code.group(), code.start(), code.end()));
            }
        }
        return found;
    }

    private static DetectedNumber detected(String type, String value, int start, int end) {
        DetectedNumber number = new DetectedNumber();
        number.type = type;
        number.value = value;
        number.index = start;
        number.length = end - start;
        return number;
    }

    /**
     * True when the text holds a magic card link.
     */
    public static boolean hasCardPattern(String text) {
        return isMagicCard(text);
    }

    /**
     * True when the text holds a web address or an email address, which a tile can be made of.
     */
    public static boolean hasTilePattern(String text) {
        return text != null && (Patterns.WEB_URL.matcher(text).find() || Patterns.EMAIL_ADDRESS.matcher(text).find());
    }

    public static void logEvent(Context context, String event, String detail) {
        Log.i(event, detail == null ? "" : detail);
    }

    public static void logEvent(Context context, String event, org.json.JSONObject params) {
        logEvent(context, event, params == null ? null : params.toString());
    }

    public static void reportError(Throwable throwable) {
        logException(throwable);
    }

    /**
     * Records whether message notifications stay up (false while a conversation shows).
     */
    public static void updateNotifications(Context context, boolean active) {
        notificationsActive = active;
    }

    public static int getDefaultSmsSubscriptionId(Context context) {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    /**
     * One Sim per active subscription; none without the phone-state permission.
     */
    public static Sim[] getSims(Context context) {
        ArrayList<Sim> sims = new ArrayList<>();
        try {
            List<SubscriptionInfo> active = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (active != null) {
                for (SubscriptionInfo info : active) {
                    sims.add(new Sim(info.getSubscriptionId()));
                }
            }
        } catch (SecurityException ignore) {
        }
        return sims.toArray(new Sim[0]);
    }

    /**
     * The carrier's MMS size limit in KB, 300 KB when the carrier gives none.
     */
    public static int getMaxMmsSizeKb(Context context) {
        CarrierConfigManager configs = (CarrierConfigManager) context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        PersistableBundle config = configs == null ? null : configs.getConfigForSubId(getSubscriptionId(context));
        int bytes = config == null ? 0 : config.getInt(CarrierConfigManager.KEY_MMS_MAX_MESSAGE_SIZE_INT, 0);
        return bytes > 0 ? bytes / 1024 : 300;
    }

    /**
     * The uri without the named query parameter: "file:///a.jpg?ts=5" gives "file:///a.jpg".
     */
    public static String removeQueryParameter(String uri, String name) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        Uri.Builder builder = parsed.buildUpon().clearQuery();
        for (String key : parsed.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : parsed.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * The type the content provider gives, else the one the file extension names.
     */
    public static String getMimeType(Context context, String uri) {
        Uri parsed = Uri.parse(uri);
        String type = "content".equals(parsed.getScheme()) ? context.getContentResolver().getType(parsed) : null;
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        return type;
    }

    /**
     * Opens a content, file or web uri (a picked GIF is sent by its address), or a plain path; null when it can't be opened.
     */
    public static InputStream openInputStream(Context context, String uri) {
        try {
            Uri parsed = Uri.parse(uri);
            if (parsed.getScheme() != null && parsed.getScheme().startsWith("http")) return new java.net.URL(uri).openStream();
            return parsed.getScheme() == null ? new FileInputStream(uri) : context.getContentResolver().openInputStream(parsed);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static byte[] readBytes(Context context, String uri) {
        try (InputStream in = openInputStream(context, uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the stream into the file and closes the stream; true when something was written.
     */
    public static boolean copyToFile(InputStream in, File file) throws IOException {
        long written = 0;
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = source.read(buffer)) != -1; written += read) {
                out.write(buffer, 0, read);
            }
        }
        return written > 0;
    }

    /**
     * The image scaled down and re-encoded in its own format until it fits maxBytes; null when
     * it can't be decoded.
     */
    public static byte[] compressImage(Context context, Uri uri, String mimeType, int maxBytes) {
        byte[] original = readBytes(context, uri.toString());
        Bitmap bitmap = original == null ? null : BitmapFactory.decodeByteArray(original, 0, original.length);
        if (bitmap == null) {
            return null;
        }
        Bitmap.CompressFormat format = mimeType.equals("image/png") ? Bitmap.CompressFormat.PNG
                : mimeType.equals("image/webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            if (out.size() <= maxBytes || bitmap.getWidth() < 16 || bitmap.getHeight() < 16) {
                return out.toByteArray();
            }
            if (format != Bitmap.CompressFormat.PNG && quality > 50) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
            }
        }
    }

    /**
     * The GIF as it is when it fits maxBytes, else its first frame as a still JPEG that fits.
     */
    public static byte[] compressGif(Context context, RequestManager glide, String uri, int maxBytes) {
        byte[] original = readBytes(context, uri);
        if (original == null || original.length <= maxBytes) {
            return original;
        }
        return compressImage(context, Uri.parse(uri), "image/jpeg", maxBytes);
    }

    /**
     * Videos are sent as recorded, so one can go only when it already fits maxBytes.
     */
    public static boolean canCompressVideo(Context context, String uri, int maxBytes) {
        byte[] video = readBytes(context, uri);
        return video != null && video.length <= maxBytes;
    }

    /**
     * The video as recorded when it fits maxBytes, else null.
     */
    public static byte[] compressVideo(Context context, String uri, int maxBytes) {
        byte[] video = readBytes(context, uri);
        return video != null && video.length <= maxBytes ? video : null;
    }

    // Receivers and services (domain/receivers, domain/services)

    /**
     * The send settings the SMS/MMS library works with, read from its own preferences (MMSC, proxy,
     * group and delivery reports).
     */
    public static com.klinker.android.send_message.Settings getTransactionSettings(Context context) {
        return com.klinker.android.send_message.Utils.getDefaultSendSettings(context);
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
     * Set when map tiles are turned off; tiles then skip map providers.
     */
    public static boolean mapsDisabled;

    public static void recordMessageId(Context context, int messageId) {
        log("Scheduled", "sending scheduled message " + messageId);
    }

    /**
     * Conversation notifications: one per thread (its id is the thread id), bundled in this group
     * under a summary.
     */
    private static final String CONVERSATION_GROUP = "conversations";
    private static final int CONVERSATION_SUMMARY_ID = -1;
    private static final String CONVERSATION_CHANNEL = "conversation.common";

    /**
     * Shows text as the newest line of the thread's notification, under the lines it shows
     * already; the user's own when the message is not an incoming one. The notification has a
     * reply field offering the given replies, opens the conversation and alerts when asked to.
     * related, flag1 and flag2 are kept for the callers' call shape; nothing here reads them.
     */
    public static void showMessageNotification(Context context, com.group.chat.message.domain.entities.ThreadModel thread,
            com.group.chat.message.domain.entities.MessageModel message, com.group.chat.message.domain.entities.MessageModel related,
            String text, String[] replies, boolean flag1, boolean flag2, boolean alert) {
        boolean mine = message != null && message.getType() != android.provider.Telephony.Sms.MESSAGE_TYPE_INBOX;
        long date = message == null || message.getDate() <= 0 ? System.currentTimeMillis() : message.getDate();
        postConversation(context, thread, text, mine, date, replies, alert, false);
    }

    /**
     * After a reply from the notification the thread is read, so its notification keeps only the
     * reply (type 2: the user's own), quietly.
     */
    public static void postReplyNotification(Context context, com.group.chat.message.domain.entities.ThreadModel thread,
            String text, int type, long date) {
        postConversation(context, thread, text, type != android.provider.Telephony.Sms.MESSAGE_TYPE_INBOX, date, null, false, true);
    }

    private static void postConversation(Context context, com.group.chat.message.domain.entities.ThreadModel thread, String text,
            boolean mine, long date, String[] replies, boolean alert, boolean restart) {
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        int id = (int) thread.getThreadId();
        String title = thread.getTitle();
        androidx.core.app.NotificationCompat.MessagingStyle style = null;
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            if (!restart && shown.getId() == id && shown.getTag() == null) {
                style = androidx.core.app.NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown.getNotification());
            }
        }
        if (style == null) {
            style = new androidx.core.app.NotificationCompat.MessagingStyle(new androidx.core.app.Person.Builder()
                    .setName(context.getString(com.group.chat.message.R.string.notification_you)).build());
        }
        style.setConversationTitle(thread.getContacts().size() > 1 ? title : null);
        style.addMessage(text, date, mine ? null : new androidx.core.app.Person.Builder().setName(title).build());

        String groupName = context.getString(com.group.chat.message.R.string.conversation_notifications);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CONVERSATION_CHANNEL) == null) {
            createChannelGroup(manager, groupName);
            android.app.NotificationChannel channel = new android.app.NotificationChannel(CONVERSATION_CHANNEL, "Default",
                    android.app.NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(groupName);
            manager.createNotificationChannel(channel);
        }
        // Named, not referenced: the screens build on this class.
        android.content.Intent open = new android.content.Intent()
                .setClassName(context, "com.group.chat.message.presentation.messenger.MessengerActivity")
                .putExtra("th_id", thread.getThreadId()).addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        android.content.Intent reply = new android.content.Intent("com.magic.chat.notification.REPLY")
                .setPackage(context.getPackageName()).putExtra("thread", thread);
        android.content.Intent overlay = new android.content.Intent("com.magic.chat.notification.REPLY_OVERLAY")
                .setPackage(context.getPackageName()).putExtra("thread", thread);
        android.content.Intent delete = new android.content.Intent(context, com.group.chat.message.domain.receivers.NotificationDeleteReceiver.class);
        int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? android.app.PendingIntent.FLAG_MUTABLE : 0;
        androidx.core.app.RemoteInput input = new androidx.core.app.RemoteInput.Builder("message")
                .setLabel(context.getString(com.group.chat.message.R.string.notification_reply))
                .setChoices(replies == null || replies.length == 0 ? null : replies).build();
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, CONVERSATION_CHANNEL)
                .setSmallIcon(com.group.chat.message.R.drawable.ic_stat_name)
                .setColor(androidx.core.content.ContextCompat.getColor(context, com.group.chat.message.R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(style)
                .setWhen(date)
                .setCategory(androidx.core.app.NotificationCompat.CATEGORY_MESSAGE)
                .setGroup(CONVERSATION_GROUP)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert)
                .setContentIntent(android.app.PendingIntent.getActivity(context, id, open,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(android.app.PendingIntent.getBroadcast(context, id, delete, android.app.PendingIntent.FLAG_IMMUTABLE))
                .addAction(new androidx.core.app.NotificationCompat.Action.Builder(com.group.chat.message.R.drawable.ic_stat_name,
                        context.getString(com.group.chat.message.R.string.notification_reply),
                        android.app.PendingIntent.getBroadcast(context, id, reply, android.app.PendingIntent.FLAG_UPDATE_CURRENT | mutable))
                        .addRemoteInput(input).build());
        // Over other apps the chat head can take the reply too.
        if (android.provider.Settings.canDrawOverlays(context)) {
            builder.addAction(com.group.chat.message.R.drawable.ic_stat_name, context.getString(com.group.chat.message.R.string.notification_reply_overlay),
                    android.app.PendingIntent.getBroadcast(context, id, overlay, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        if (alert) {
            builder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS);
            applyNotificationSettings(context, builder, "" + thread.getThreadId());
        }
        manager.notify(id, builder.build());
    }

    /**
     * A conversation notification is showing.
     */
    public static boolean isNotificationVisible(Context context) {
        for (android.service.notification.StatusBarNotification shown
                : context.getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
            if (shown.getId() != CONVERSATION_SUMMARY_ID && CONVERSATION_GROUP.equals(shown.getNotification().getGroup())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the summary that bundles the conversation notifications in step with them: it shows
     * while two or more do and goes with them. clearAll first takes every conversation
     * notification away.
     */
    public static void refreshNotifications(Context context, boolean clearAll) {
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        int shown = 0;
        for (android.service.notification.StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() != CONVERSATION_SUMMARY_ID
                    && CONVERSATION_GROUP.equals(notification.getNotification().getGroup())) {
                if (clearAll) {
                    manager.cancel(notification.getId());
                } else {
                    shown++;
                }
            }
        }
        if (shown < 2) {
            manager.cancel(CONVERSATION_SUMMARY_ID);
            return;
        }
        manager.notify(CONVERSATION_SUMMARY_ID, new androidx.core.app.NotificationCompat.Builder(context, CONVERSATION_CHANNEL)
                .setSmallIcon(com.group.chat.message.R.drawable.ic_stat_name)
                .setContentTitle(context.getString(com.group.chat.message.R.string.notification_conversations, shown))
                .setGroup(CONVERSATION_GROUP)
                .setGroupSummary(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .build());
    }

    /**
     * The user's notification sound (the ringtone chosen for all conversations) on the builder.
     */
    public static void applyNotificationSettings(Context context, androidx.core.app.NotificationCompat.Builder builder) {
        applyNotificationSettings(context, builder, "common");
    }

    /** The sound chosen for the thread (its key), else the one for all conversations. */
    public static void applyNotificationSettings(Context context, androidx.core.app.NotificationCompat.Builder builder, String thread) {
        com.group.chat.message.domain.entities.Ringtone ringtone =
                com.group.chat.message.settings.ChatPreferences.getInstance(context).getRingtone(context, thread);
        if (ringtone != null && ringtone.getUri() != null) {
            builder.setSound(Uri.parse(ringtone.getUri()));
            // From Android 8 a notification sounds its channel's tone: a tone chosen for a thread gets a channel of its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !"common".equals(thread)
                    && !android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString().equals(ringtone.getUri())) {
                String id = CONVERSATION_CHANNEL + "_" + ringtone.getUri().hashCode();
                android.app.NotificationChannel channel = new android.app.NotificationChannel(id, ringtone.getName(),
                        android.app.NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(Uri.parse(ringtone.getUri()), new android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION).build());
                context.getSystemService(android.app.NotificationManager.class).createNotificationChannel(channel);
                builder.setChannelId(id);
            }
        }
    }

    /**
     * Popups (the chat head shown over other apps) are on and may be drawn.
     */
    public static boolean isPopupEnabled(Context context) {
        return android.provider.Settings.canDrawOverlays(context)
                && com.group.chat.message.settings.ChatPreferences.getInstance(context).isSmartNotificationsEnabled();
    }

    /**
     * Has the chat head show the thread with text as its newest line (type 1: received, from the
     * thread's number), offering the replies as its fast answers.
     */
    public static void showPopup(Context context, com.group.chat.message.domain.entities.ThreadModel thread, String text,
            int type, long date, String... replies) {
        com.group.chat.message.domain.entities.MessageModel line = new com.group.chat.message.domain.entities.MessageModel(thread.getThreadId());
        line.setSenderNumber(thread.getPhoneNumber());
        line.setSmsBody(text);
        line.setType(type);
        line.setDate(date);
        thread.addMessage(line);
        // Named, not referenced: the screens build on this class.
        androidx.core.content.ContextCompat.startForegroundService(context, new android.content.Intent()
                .setClassName(context, "com.group.chat.message.domain.services.ChatHeadService").putExtra("thread", thread)
                .putExtra("fast_replies", replies));
    }

    /**
     * Keeps the number each active SIM tells (or only subscription subId's; -1 for all) under that
     * SIM's serial (ICCID).
     */
    public static void updateSimInfo(Context context, int subId) {
        List<SubscriptionInfo> active;
        try {
            active = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            return;
        }
        com.group.chat.message.settings.ChatPreferences preferences = com.group.chat.message.settings.ChatPreferences.getInstance(context);
        for (SubscriptionInfo info : active == null ? new ArrayList<SubscriptionInfo>() : active) {
            String number = info.getNumber();
            if ((subId == -1 || info.getSubscriptionId() == subId) && info.getIccId() != null && number != null && !number.isEmpty()) {
                preferences.setPhoneOrValue(info.getIccId(), formatPhoneNumber(context, number, true));
            }
        }
    }

    // Start and ads (presentation/launch, presentation/messenger)

    /** Set once MoPub's SDK has started; NativeAdManager loads MoPub ads only then. */
    public static boolean moPubInitialized;

    private static Context appContext;

    /** Keeps the application context for the helpers that take none. */
    public static void initialize(Context context, boolean force) {
        if (appContext == null || force) {
            appContext = context.getApplicationContext();
        }
    }

    /** This build is variant 0; the b_ ad ids belong to variant 1. */
    public static int getAppVariant() {
        return 0;
    }

    /** Whether the active network is connected; false before initialize. */
    public static boolean isOnline() {
        android.net.ConnectivityManager manager = appContext == null ? null
                : (android.net.ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }


    // Tiles (presentation/chat/MainRecyclerViewAdapter)

    public static float getTileWidth(Context context) {
        return dpToPx(context, 120);
    }

    public static float getTileHeight(Context context) {
        return dpToPx(context, 160);
    }

    /** The magic card (the tile strip under a message) spans the screen's width. */
    public static float getMagicCardWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The host of a link, e.g. "www.example.com" for "https://www.example.com/a". */
    public static String getHost(String url) throws java.net.URISyntaxException {
        return new java.net.URI(url).getHost();
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An image given inline, "data:image/png;base64,...". */
    public static boolean isDataImage(String src) {
        return src.startsWith("data:image/") && src.contains(";base64,");
    }

    public static Bitmap decodeDataImage(String src) {
        byte[] bytes = android.util.Base64.decode(src.substring(src.indexOf(',') + 1), android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Glide can't load into views of an activity that is finishing or gone. */
    public static boolean canLoadImage(Context context) {
        return !(context instanceof android.app.Activity)
                || !(((android.app.Activity) context).isFinishing() || ((android.app.Activity) context).isDestroyed());
    }

    /** A short buzz, e.g. when a tile drag starts. */
    public static void vibrate(Context context) {
        android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(android.os.VibrationEffect.createOneShot(40, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    // Chat appearance

    /** A wallpaper image kept in the app's files, by its file name ("<wallpaper name>.jpg"). */
    public static java.io.File getWallpaperFile(Context context, String fileName) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "wallpapers");
        dir.mkdirs();
        return new java.io.File(dir, fileName);
    }

    /** The local copy of an image: a local path is its own copy, a URL's is the wallpaper file of its last segment. */
    public static java.io.File getDownloadedFile(Context context, String url) {
        java.io.File file = new java.io.File(url);
        return file.exists() ? file : getWallpaperFile(context, String.valueOf(Uri.parse(url).getLastPathSegment()));
    }

    /** A bundled wallpaper by its 1-based index in BackgroundResourceIds.WALLPAPERS, as a resource URI. */
    public static String wallpaperUriFromIndex(int index) {
        return "android.resource://com.group.chat.message/" + BackgroundResourceIds.WALLPAPERS[index - 1];
    }

    /** The drawable of a wallpaper name or of its file path ("/.../wallpaper_sky.jpg"); 0 if none. */
    public static int getDrawableId(Context context, String name) {
        if (name == null) return 0;
        String entry = new java.io.File(name).getName();
        if (entry.contains(".")) entry = entry.substring(0, entry.lastIndexOf('.'));
        return context.getResources().getIdentifier(entry, "drawable", context.getPackageName());
    }

    public static android.graphics.Point getScreenSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new android.graphics.Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** Whether dark text reads well on the colour. */
    public static boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /** The colour, or black or white where it would not stand out on the background (0: the default, light one). */
    public static int getContrastColor(int color, int background) {
        if (background == 0) background = android.graphics.Color.WHITE;
        if (isLightColor(color) != isLightColor(background)) return color;
        return isLightColor(background) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    public static void showToast(Context context, int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Whether a network interface other than loopback is up. */
    public static boolean isInternetAvailable() throws java.net.SocketException {
        java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            java.net.NetworkInterface networkInterface = interfaces.nextElement();
            if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
        }
        return false;
    }

    // Chat head (domain/services/ChatHeadService, view/ChatHeadViewLayout, presentation/chat/ChatHeadActivity)

    /** Whether the phone runs MIUI, which blocks pop-ups from the background until the user allows them. */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Posts notification id with title and message; tapping it or its action button opens the intent's screen. */
    public static void showIntentNotification(Context context, android.content.Intent intent, int id, String title, String message, String action) {
        android.app.PendingIntent pending = android.app.PendingIntent.getActivity(context, id, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(context).notify(id, new androidx.core.app.NotificationCompat.Builder(context, "com.magic.chat.channel2")
                .setSmallIcon(com.group.chat.message.R.drawable.ic_notification_warning).setContentTitle(title).setContentText(message)
                .setContentIntent(pending).addAction(0, action, pending).setAutoCancel(true).build());
    }

    public static void showToastText(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Hiding the chat head removes the card of whatever thread it shows. */
    public static void setChatHeadVisible(Context context, boolean visible) {
        if (!visible) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new com.group.chat.message.event.BusEvent<>(null,
                    com.group.chat.message.event.BusEvent.EventType.QUIT_CHAT_HEAD));
        }
    }

    /** Screens of 600dp and more on their short side. */
    public static boolean isTablet() {
        return android.content.res.Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // Status sync and verification services

    public static void log(Context context, String tag, String message) {
        log(tag, message);
    }

    /** The SIM's serial, the key its verified number is kept under; null (the plain number's key) when it can't be read. */
    public static String getCurrentPhoneKey(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }


    // Tile backend (settings/AppConfig, settings/TileLoader)

    /**
     * The backend token is kept encoded in the code and goes to the server as it is: it is not
     * decoded here.
     */
    public static String decrypt(String content, String key) {
        return content;
    }

    /** A link parameter for the link shortener; it goes as it is, the encoding key is not read here. */
    public static String encodeParam(String value, String key) {
        return value;
    }

    /** A link to a picture, by its extension, e.g. "https://example.com/a.png". */
    public static boolean isImageUrl(String url) {
        return java.util.Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp").contains(getExtension(url));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static float getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    // Chat backgrounds (settings/Notice)

    /** A chat background picked for a thread identity (or "common"), kept in the app's files. */
    public static java.io.File getImageFile(Context context, String identity) {
        // A downloaded wallpaper is kept under its own file name, where the appearance screen looks.
        if (identity.contains("://")) return getDownloadedFile(context, identity);
        return new java.io.File(backgroundsDir(context), identity + ".jpg");
    }

    /** The primary (unblurred) background of a thread identity. */
    public static java.io.File getPrimaryImageFile(Context context, String identity) {
        return new java.io.File(backgroundsDir(context), identity + "_primary.jpg");
    }

    /** The blurred copy of a thread identity's background. */
    public static java.io.File getBlurredImageFile(Context context, String identity) {
        return new java.io.File(backgroundsDir(context), Uri.parse(identity).getLastPathSegment() + "_blurred.jpg");
    }

    /** The stored file of a bundled wallpaper, by its drawable id. */
    public static java.io.File getPresetFile(Context context, int resId) {
        return getWallpaperFile(context, context.getResources().getResourceEntryName(resId) + ".jpg");
    }

    private static java.io.File backgroundsDir(Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "backgrounds");
        dir.mkdirs();
        return dir;
    }

    // Screens' base (presentation/core/BaseActivity, MenuListAdapter)

    /** Whether a screen of the app is in front; set as each one resumes. */
    public static boolean activityResumed;

    public static void setActivityResumed(Context context, boolean resumed) {
        activityResumed = resumed;
    }

    /** Colours a radio button or switch in the theme colour. */
    public static void applyTint(android.widget.CompoundButton button, int color) {
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(button, android.content.res.ColorStateList.valueOf(color));
    }

    /** The text with each symbols[i] drawn as the icon icons[i] in colors[i], at the text's size. */
    public static android.text.SpannableString buildIconText(Context context, String text, float size, String[] symbols, int[] icons, int[] colors) {
        android.text.SpannableString spannable = new android.text.SpannableString(text);
        for (int i = 0; i < symbols.length; i++) {
            for (int at = text.indexOf(symbols[i]); at >= 0; at = text.indexOf(symbols[i], at + 1)) {
                android.graphics.drawable.Drawable icon = androidx.core.content.ContextCompat.getDrawable(context, icons[i]).mutate();
                androidx.core.graphics.drawable.DrawableCompat.setTint(icon, colors[Math.min(i, colors.length - 1)]);
                icon.setBounds(0, 0, (int) size, (int) size);
                spannable.setSpan(new android.text.style.ImageSpan(icon), at, at + symbols[i].length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** The address as a Uri, null for none. */
    public static Uri toUri(String address) {
        return address == null ? null : Uri.parse(address);
    }

    /** Opens the system's settings page of the app. */
    public static void openAppSettings(Context context, String packageName) {
        context.startActivity(new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    // Main screen (presentation/messenger)

    /** The countries a number is looked up in besides its own form: the locale's. */
    public static ArrayList<String> getCountryCodes() {
        return new ArrayList<>(java.util.Collections.singletonList(Locale.getDefault().getCountry()));
    }

    /** The number in the country's own format, e.g. "+15551234567" in "US" gives "+1 555-123-4567". */
    public static String formatNumberForCountry(String country, String number) {
        return number == null ? null : PhoneNumberUtils.formatNumber(number, country);
    }

    /** The recipients of an sms:/smsto: link's remainder, without its "?body=" part, e.g. "%2B1555?body=x" gives "+1555". */
    public static String parseAddress(String link) {
        int query = link.indexOf('?');
        return Uri.decode(query < 0 ? link : link.substring(0, query)).trim();
    }

    // Tutorial (domain/services/TutorialService)

    /** The tutorial conversation is seeded on first run. */
    public static boolean isTutorialEnabled() {
        return true;
    }

    /** Loads a tile's picture into Glide's cache, so the card shows it at once. */
    public static void preloadImage(Context context, RequestManager glide, String url) {
        glide.load(url).preload();
    }

    // Conversation screen (presentation/chat/ChatActivity)

    /** The SIM picked in the conversation, sent through from then on; -1 for the system's. */
    private static int chosenSubscriptionId = -1;

    public static void setDefaultSubscription(Context context, int subscriptionId) {
        chosenSubscriptionId = subscriptionId;
    }

    /** Whether two colours are too close to tell apart, e.g. a text colour on its background. */
    public static boolean isSimilarColor(int first, int second) {
        int red = android.graphics.Color.red(first) - android.graphics.Color.red(second);
        int green = android.graphics.Color.green(first) - android.graphics.Color.green(second);
        int blue = android.graphics.Color.blue(first) - android.graphics.Color.blue(second);
        return red * red + green * green + blue * blue < 60 * 60;
    }

    public static void hideKeyboard(android.app.Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Screens under 600dp high. */
    public static boolean isSmallScreen() {
        return android.content.res.Resources.getSystem().getConfiguration().screenHeightDp < 600;
    }

    /** Where on the screen the span starts in the text field. */
    public static android.graphics.Point getSpanLocation(android.widget.TextView field, Object span) {
        android.text.Spanned text = (android.text.Spanned) field.getText();
        android.text.Layout layout = field.getLayout();
        int[] origin = new int[2];
        field.getLocationOnScreen(origin);
        if (layout == null) return new android.graphics.Point(origin[0], origin[1]);
        int offset = text.getSpanStart(span);
        int line = layout.getLineForOffset(Math.max(offset, 0));
        return new android.graphics.Point(origin[0] + field.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(Math.max(offset, 0)),
                origin[1] + field.getTotalPaddingTop() + layout.getLineBottom(line) - field.getScrollY());
    }

    /** The file path behind a file or media store address, else the address itself. */
    public static String getFilePath(Context context, String uri) {
        Uri parsed = Uri.parse(uri);
        if ("file".equals(parsed.getScheme())) return parsed.getPath();
        try (android.database.Cursor cursor = context.getContentResolver().query(parsed, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            // not a media store address
        }
        return uri;
    }

    /** The carrier's limit of MMS recipients, -1 for none. */
    public static int getMaxRecipients(Context context) {
        try {
            android.os.Bundle config = android.telephony.SmsManager.getDefault().getCarrierConfigValues();
            return config == null ? -1 : config.getInt(android.telephony.SmsManager.MMS_CONFIG_RECIPIENT_LIMIT, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    // Message list (presentation/chat/CustomMessageListAdapter)

    /** The tile links in a message, in order. */
    public static ArrayList<String> getTileUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        Matcher matcher = TILE_LINK.matcher(text == null ? "" : text);
        while (matcher.find()) urls.add(matcher.group());
        return urls;
    }

    /** The chime of the magic card's pull-to-refresh. */
    public static void playWandSound(Context context) {
        final android.media.ToneGenerator tone = new android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 60);
        tone.startTone(android.media.ToneGenerator.TONE_PROP_ACK, 150);
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(tone::release, 200);
    }

    // Device status (settings/DeviceStatus)

    /**
     * No screen offers the mdibp switch (nothing calls ChatPreferences.setMdibpEnabled), so the
     * stored flag does not apply.
     */
    public static boolean isMdibpSupported() {
        return false;
    }

    /** The installer and install time, for the device log. */
    public static String getInstallDetails(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception ignored) {
        }
        long installed = com.group.chat.message.settings.ChatPreferences.getInstance(context).getInstalledTime();
        return "installer: " + installer + ", installed: " + new Date(installed);
    }

    /** Keeps the last verification check result in the preferences, as JSON. */
    public static void saveVerifyResult(Context context, com.group.chat.message.domain.entities.VerifyCheckResult result) {
        com.group.chat.message.settings.ChatPreferences.getInstance(context)
                .setRawValue("verify_check", new com.google.gson.Gson().toJson(result));
    }

    // Conversation screen, window and composer (presentation/chat/ChatActivity, ChatHeadActivity)

    /** The window resizes around the keyboard, which stays down until the input is touched. */
    public static void setupWindow(android.app.Activity activity) {
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Shows an attached picture full width in a dialog; a tap closes it. */
    public static void showAttachment(android.app.Activity activity, RequestManager glide, String attachment) {
        if (attachment == null || activity.isFinishing()) return;
        android.widget.ImageView image = new android.widget.ImageView(activity);
        image.setAdjustViewBounds(true);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setView(image).create();
        image.setOnClickListener(view -> dialog.dismiss());
        glide.load(attachment).into(image);
        dialog.show();
    }

    /** The calling code of an international number, e.g. "+447700900123" gives 44; 0 for other numbers. */
    public static int getCountryCode(String number) {
        if (number == null || !number.startsWith("+")) return 0;
        String digits = number.substring(1).replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return 0;
        if (digits.charAt(0) == '1' || digits.charAt(0) == '7') return digits.charAt(0) - '0';
        if (digits.length() < 2) return 0;
        // the two-digit codes; every other code has three digits
        int two = Integer.parseInt(digits.substring(0, 2));
        if (Arrays.binarySearch(TWO_DIGIT_CODES, two) >= 0) return two;
        return digits.length() < 3 ? 0 : Integer.parseInt(digits.substring(0, 3));
    }

    private static final int[] TWO_DIGIT_CODES = {20, 27, 30, 31, 32, 33, 34, 36, 39, 40, 41, 43, 44, 45, 46, 47, 48, 49,
            51, 52, 53, 54, 55, 56, 57, 58, 60, 61, 62, 63, 64, 65, 66, 81, 82, 84, 86, 90, 91, 92, 93, 94, 95, 98};

    // Settings (presentation/settings)

    public static boolean isColorDark(int color) {
        return !isLightColor(color);
    }

    /** Room on the data partition for the emoji model (100 MB). */
    public static boolean hasEnoughMemory() {
        return new android.os.StatFs(android.os.Environment.getDataDirectory().getPath()).getAvailableBytes()
                > 100L * 1024 * 1024;
    }

    public static boolean isEnglishLocale() {
        return "en".equals(java.util.Locale.getDefault().getLanguage());
    }

    // Ads (presentation/messenger/MessengerAdapter): analytics events; a contextual ad's click is stored with it (AdEntry.mClicked)

    public static void trackAdShown(Context context, String source) {
        logEvent(context, "Ad shown", source);
    }

    public static void trackAdClicked(Context context, String source) {
        logEvent(context, "Ad clicked", source);
    }
}
