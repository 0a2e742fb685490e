/*
 * Keeps the messaging app's settings and small cached data in one private SharedPreferences file,
 * reached through a lazily created singleton whose methods mostly go through getPrefs and a single
 * shared Editor. Most entries are single flags, numbers or strings. Tutorial messages, scheduled
 * messages, chat preferences, ringtones, pins, verification attempts and dark-mode toggles are
 * kept as JSON text, which each method parses, changes and writes back whole. getThreads ties
 * several of these together: it adds the tutorial thread built from a raw resource, then gives
 * each saved thread its scheduled snippet and pinned flag. Some writes also set static fields in
 * DarkModeSchedule, MessageUtils and NativeAdManager, so readers of those fields see the change
 * without reading the file.
 */
package com.group.chat.message.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.group.chat.message.R;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.Ringtone;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.presentation.messenger.NativeAdManager;
import com.instabug.crash.CrashReporting;
import com.instabug.library.Feature;
import com.stfalcon.chatkit.commons.e.b_2;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatPreferences {

    /**
     * JSON object of the most recent message with message, id and date fields; setLastMessage
     * writes or removes it and getLastMessage reads it back.
     */
    private static final String LAST_MESSAGE = "last_msg";
    /**
     * A single JSON object that maps thread id strings to objects, which in turn map message id
     * strings to the scheduled message JSON, shaped like {"12":{"7":{...}}}.
     */
    private static final String SCHEDULED_MESSAGES = "sch_msgs";

    /**
     * Prefix for one string entry per thread, with the thread id appended; clearNotificationTexts
     * finds every such entry by this prefix.
     */
    private static final String NOTIFICATION_TEXT = "nf-t-";

    private static final String CODE_REC = "code_rec";
    private static final String THEME_LOGS = "theme_logs";
    private static final String USER_TYPE = "user_type";

    private static final String PHONE = "ph";
    private static final String SOFTWARE_VERSION = "s_ver";
    private static final String QUEUED_VERSION = "q_ver";
    private static final String TYPING_INDICATOR = "ti";
    private static final String ON_BOARDED = "on_boarded";
    private static final String AWAITING_VALIDATION = "await_val";
    private static final String LAST_VALIDATION = "last_val";
    /**
     * JSON array of tutorial message objects with smsBody, messageId, type and date; rebuilt from
     * the raw tutorial resource when absent or unreadable.
     */
    private static final String TUT_MESSAGES = "tut_msgs";
    /**
     * JSON object mapping a service center key, or common, to a serialized ChatPreference.
     */
    private static final String CHAT_PREF = "chat_pref";

    /**
     * Milliseconds since the epoch, stored on the first getInstalledTime call unless
     * setInstalledTime already wrote it.
     */
    private static final String INSTALLED_TIME = "installed_time";
    private static final String MDIBP = "mdibp";
    private static final String FONT = "fnt";
    private static final String KBD_HEIGHT = "kbd_hgt";
    private static final String DPS4_ACCEPTED = "dps4";
    private static final String SUNSET = "sunset";
    private static final String SUNRISE = "sunrise";
    private static final String TUT_LOAD = "tut_load";
    private static final String TUT_POS = "tut_pos";
    private static final String GRP_MSG = "grp_msg";

    private static final String EMOJI_NOTIFIED = "emoji_notified";
    private static final String RCF_ALERT = "rcf_alert";
    private static final String TMS = "tms";
    /**
     * JSON array of pinned thread ids, read through getPinnedJson.
     */
    private static final String PINNED = "pinned";
    /**
     * Key of the saved thread list, read by getThreads as a JSON array of thread objects and
     * replaced whole by setThreadsJson.
     */
    private static final String T = "t";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    private static final String ACTUAL_MAGIC_CARD_DISABLED = "actual_magic_card_disabled";
    private static final String MAGIC_CARD_DISABLED = "magic_card_disabled";

    /**
     * JSON object mapping a service center, or common, to an object with name and uri fields.
     */
    private static final String RINGTONES = "ringtones";
    private static final String READ_RECEIPTS = "rr";
    /**
     * Comma-separated ids compared against each tutorial message's getId() so that deleted
     * tutorial messages are skipped.
     */
    private static final String TUTORIAL_DELETED = "tutorial_deleted";
    /**
     * Comma-separated archived ids, maintained by addArchive and removeArchive.
     */
    private final static String ARCHIVES = "archives";
    private static final String RCS_ENABLED = "rcs";
    private static final String LAST_MESSAGE_CONTACT = "l_m_c";
    private static final String LAST_GROUP_MESSAGE_CONTACT = "l_g_m_c";
    private static final String SMART_NOTIFICATIONS = "sm-nf";
    private static final String SRD_ENABLED = "srd";
    private static final String CBDR_ENABLED = "cbdr";
    /**
     * Holds the next notification id handed out by getNextNotificationId.
     */
    private static final String S_N_I = "s_n_i";
    private static final String SRL = "srl";
    /**
     * O holds the value given to setOnlineTime, and O_SET holds the time at which it was set.
     */
    private static final String O = "o";
    private static final String O_SET = "o_set";
    private static final String N_M = "n_m";
    /**
     * JSON object with dark_mode and till fields, written by setDarkModeSchedule and read by
     * loadDarkModeSchedule; several setters remove it to invalidate it.
     */
    private static final String CNM = "cnm";
    private static final String SMS_DELIVERABLE_STATUS = "sms_deliver";
    private static final String V_STAT = "v_stat";
    /**
     * JSON object with a dt field holding the local midnight of the recorded day, plus one counter
     * per key stored under the key followed by _atmt.
     */
    private static final String VERIFICATION_ATTEMPTS = "ver_atmts";
    private static final String P_EMOJI_ENABLED = "p_emoji_enabled";
    private static final String PHOTO_URI = "photo_uri";
    /**
     * Prefix for one draft entry per thread, followed by the thread id.
     */
    private static final String DRAFT = "DRAFT-";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully set up object
     * to other threads.
     */
    private static volatile ChatPreferences instance;
    /**
     * Held while the tutorial message list is rebuilt from the resource, so two rebuilds do not
     * interleave their remove and append writes.
     */
    private static final Object lock = new Object();
    /**
     * Used by getPrefs when the prefs field is unset and by getUnreadMessageCount, so getInstance
     * must have run first.
     */
    private static Context appContext;

    /**
     * One Editor shared by every writer in this class; each writer ends with apply(), which
     * commits everything pending on this editor at that moment, not only its own changes.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private ChatPreferences() {
    }

    /**
     * Creates the object once under the class lock, taking both the preferences file and the
     * single Editor from the application context; later calls return the same object whatever
     * context they pass.
     */
    public static ChatPreferences getInstance(Context context) {
        if (appContext == null) {
            // Always store an application context, not the activity context.
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (ChatPreferences.class) {
                if (instance == null) {
                    ChatPreferences created = new ChatPreferences();
                    created.prefs = context.getApplicationContext()
                            .getSharedPreferences("MC_Pref", Context.MODE_PRIVATE);
                    created.editor = created.prefs.edit();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Returns the field when it is set, otherwise opens the same named file from appContext; only
     * when both are missing does it return the null field.
     */
    private static SharedPreferences getPrefs() {
        if (instance.prefs == null) {
            if (appContext != null)
                return appContext.getSharedPreferences("MC_Pref", Context.MODE_PRIVATE);
        }
        return instance.prefs;
    }

    /**
     * Falls back to a fresh Editor only when the shared one is missing.
     */
    private static SharedPreferences.Editor getEditor() {
        if (instance.editor != null)
            return instance.editor;
        return getPrefs().edit();
    }

    public static void placeholder(Context context, JsonObject chatPrefs) {
    }

    /**
     * Backs the null-key case of getPhoneOrValue.
     */
    private String getPhoneNumber() {
        return getPrefs().getString(PHONE, null);
    }

    private void setPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = getEditor();

        editor.putString(PHONE, phoneNumber);
        editor.apply();
    }

    /**
     * Appends one message object to the stored tutorial array and returns the id used, or -1 if
     * parsing or writing throws. An id of -1 asks for a generated id below the last one saved
     * under tut_msg_id, which starts at -125.
     */
    public int appendTutorialMessage(int id, String body, int type, long date) {
        try {
            SharedPreferences prefs = getPrefs();

            String tutorialMessages = prefs.getString(TUT_MESSAGES, "[]");

            // Any id other than -1 is stored as given, even when it is even or positive.
            if (id == -1) {
                // step down by 2 and keep generated ids odd
                id = prefs.getInt("tut_msg_id", -125) - 2;
                // With nothing stored, -125 - 2 gives -127, which is odd and kept; from a stored
                // -4 the step gives -6, which is even and becomes -7. A negative odd number has
                // remainder -1 in Java, so only even values are moved.
                if (id % 2 == 0)
                    id--;
            }

            JsonArray tutorialJsonArray = new JsonParser().parse(tutorialMessages).getAsJsonArray();
            JsonObject tutorialMessage = new JsonObject();
            tutorialMessage.addProperty("smsBody", body);
            tutorialMessage.addProperty("messageId", id);
            tutorialMessage.addProperty("type", type);
            tutorialMessage.addProperty("date", date);

            tutorialJsonArray.add(tutorialMessage);

            // The chosen id is saved even when the caller passed it in, so the next generated id
            // counts down from the latest append.
            SharedPreferences.Editor editor = getEditor();
            editor.putInt("tut_msg_id", id);
            editor.putString(TUT_MESSAGES, tutorialJsonArray.toString());
            editor.apply();
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Builds the tutorial thread from the raw JSON resource. Messages come from the stored
     * tutorial array when it parses, so deletions and appended messages persist; otherwise the
     * resource messages are used and written back. Returns null when the resource cannot be read
     * or parsed, or when no message survives the deleted-id filter.
     */
    public ThreadModel createTutorialThread(Context context) {

        // Used as the date of resource messages that lack their own date, so the tutorial looks as
        // old as the install.
        long time = getInstalledTime();

        InputStream inputStream = context.getResources().openRawResource(R.raw.tutorial);
        try {
            // Reads the whole resource in a single call, sized by available().
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            inputStream.close();

            String jsonString = new String(b, "UTF-8");
            JsonParser parser = new JsonParser();

            // Only the GB country picks its own section; every other country, and a failed locale
            // lookup, use the common section.
            String lang = "common";
            try {
                String country = context.getResources().getConfiguration().locale.getCountry();
                if (country.equals("GB"))
                    lang = country;
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonObject tutorial = parser.parse(jsonString).getAsJsonObject().getAsJsonObject(lang);
            JsonArray messages = tutorial.getAsJsonArray("messages");

            // validate json
            String senderNumber = tutorial.get("senderNumber").getAsString();
            String personName = tutorial.get("personName").getAsString();
            // The thread id is read as an int and widened to long; a missing field throws, which
            // ends in the null return.
            long threadId = tutorial.get("threadId").getAsInt();

            ThreadModel thread = new ThreadModel(threadId);
            thread.setPhoneNumber(senderNumber);
            thread.setAddress(personName);
            thread.setDate(time);
            // Shows two unread messages until the tutorial is marked shown.
            thread.setUnreadCounter(isTutorialShown() ? 0 : 2);

            // Only a null value triggers a rebuild; a stored empty array yields no messages and
            // therefore a null return.
            String savedTutorials = getPrefs().getString(TUT_MESSAGES, null);
            if (savedTutorials == null) {
                synchronized (lock) {
                    appendTutorialMessages(thread, messages, threadId, personName,
                            senderNumber, time, true);
                }
            } else {
                try {
                    JsonArray cached = parser.parse(savedTutorials).getAsJsonArray();
                    appendTutorialMessages(thread, cached, threadId, personName,
                            senderNumber, time, false);
                } catch (Exception e) {
                    // A stored value that is not a JSON array is replaced by a fresh rebuild from
                    // the resource.
                    e.printStackTrace();
                    synchronized (lock) {
                        appendTutorialMessages(thread, messages, threadId, personName,
                                senderNumber, time, true);
                    }
                }
            }

            // The count covers only the messages kept after filtering.
            thread.setMessageCount(thread.getMessagesSize());

            if (thread.getMessages().size() > 0)
                return thread;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each JSON object into a message and adds it to the thread unless its id is in the
     * deleted list. With append set, it first clears the stored array and then stores each kept
     * message again through appendTutorialMessage. The thread date ends as the date of the last
     * message in the array, deleted ones included, because it is set before the skip. Any
     * exception goes to the caller.
     */
    private void appendTutorialMessages(ThreadModel thread, JsonArray messages, long threadId,
                                        String personName, String senderNumber, long time,
                                        boolean append) throws Exception {
        try {
            SharedPreferences.Editor editor = getEditor();

            if (append) {
                // Removing the array before the loop lets each appendTutorialMessage call read
                // back the empty default array and rebuild it in order.
                editor.remove(TUT_MESSAGES);
                editor.apply();
            }

            if (messages.size() > 0) {
                MessageModel message;
                for (int i = 0; i < messages.size(); i++) {
                    JsonObject object = messages.get(i).getAsJsonObject();
                    message = buildMessageModel(object, senderNumber, personName, threadId, time);
                    thread.setDate(message.getDate());

                    // skip deleted messages
                    if (getDeletedTutorialIds().contains(message.getId()))
                        continue;

                    thread.addMessage(message);

                    if (append) {
                        // The message keeps the messageId from the resource, so
                        // appendTutorialMessage stores that id instead of generating one, unless
                        // the resource id is -1.
                        appendTutorialMessage(message.getMessageId(), message.getSmsBody(),
                                message.getType(), message.getDate());
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Rebuilds a message with thread id -1 from the stored JSON; a missing entry, a missing field
     * or malformed JSON gives null.
     */
    public MessageModel getLastMessage() {
        String lastMessage = getPrefs().getString(LAST_MESSAGE, null);
        if (lastMessage == null)
            return null;
        try {
            JsonElement lastMessageElement = JsonParser.parseString(lastMessage);
            JsonObject message = lastMessageElement.getAsJsonObject();

            MessageModel lastMessageModel = new MessageModel(-1L);
            lastMessageModel.setSmsBody(message.get("message").getAsString());
            lastMessageModel.setId(message.get("id").getAsString());
            lastMessageModel.setDate(message.get("date").getAsLong());
            return lastMessageModel;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Maps smsBody, messageId and type from one tutorial JSON object, using its date when present
     * and the given time otherwise.
     */
    private MessageModel buildMessageModel(JsonObject object, String senderNumber,
                                           String personName, long threadId, long time) {
        MessageModel model = new MessageModel(threadId);
        model.setSmsBody(object.get("smsBody").getAsString());
        model.setMessageId(object.get("messageId").getAsInt());
        model.setType(object.get("type").getAsInt());
        if (object.has("date")) {
            model.setDate(object.get("date").getAsLong());
        } else {
            model.setDate(time);
        }
        model.setSenderNumber(senderNumber);
        model.setPersonName(personName);

        // A message gets the DEFAULT status only when a non-empty tile list is stored under its
        // getId() value; otherwise it gets NO_MC.
        model.setMagicCardStatus(
                hasTileList(new Gson(), model.getId()) ?
                        b_2.a_2.DEFAULT : b_2.a_2.NO_MC);

        return model;
    }

    /**
     * Removes the first stored tutorial entry whose messageId equals id, and returns true only if
     * one was found and written back. Entries without a messageId, or with a JSON null there, are
     * passed over; absent data or a parse failure returns false.
     */
    public boolean removeTutorialMessage(int id) {
        try {
            SharedPreferences prefs = getPrefs();
            String tutorialMessages = prefs.getString(TUT_MESSAGES, null);
            if (tutorialMessages == null)
                return false;

            JsonElement tutorialElement = new JsonParser().parse(tutorialMessages);
            JsonArray jsonArray = tutorialElement.getAsJsonArray();

            int index = -1;

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject object = jsonArray.get(i).getAsJsonObject();
                if (object.has("messageId") && !object.get("messageId").isJsonNull()) {
                    if (object.get("messageId").getAsInt() == id) {
                        index = i;
                        break;
                    }
                }
            }

            boolean filtered = index > -1;

            if (filtered) {
                jsonArray.remove(index);

                SharedPreferences.Editor editor = getEditor();
                editor.putString(TUT_MESSAGES, jsonArray.toString());
                editor.apply();
            }

            return filtered;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The stored position is cleared by markTutorialShown, after which getTutorialPosition returns
     * -1.
     */
    public void setTutorialPosition(int pos) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(TUT_POS, pos);
        edit.apply();
    }

    public int getTutorialPosition() {
        return getPrefs().getInt(TUT_POS, -1);
    }

    /**
     * An absent or empty value gives an empty modifiable list. Otherwise the result is the
     * fixed-size list from Arrays.asList over the split string, so "3,5" gives the strings 3 and
     * 5.
     */
    public List<String> getDeletedTutorialIds() {
        String deleted = getPrefs().getString(TUTORIAL_DELETED, "");
        if (deleted.isEmpty())
            return new ArrayList<>();
        return Arrays.asList(deleted.split(","));
    }

    /**
     * On the first call with nothing stored, the current time is saved and returned, so later
     * calls return that same value until setInstalledTime or clearAll changes it.
     */
    public long getInstalledTime() {
        long time = getPrefs().getLong(INSTALLED_TIME, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            getEditor().putLong(INSTALLED_TIME, time).apply();
        }
        return time;
    }

    public boolean shouldShowPrivacyPolicy(boolean forceFlag) {
        // possible values:
        // -1 user declined the privacy policy
        // 0 user has not accepted privacy policy yet. Not yet interacted with accept button
        // 1 user accepted privacy policy

        int version = getPrefs().getInt(DPS4_ACCEPTED, 0);
        // Traced: a stored 0 gives true regardless of the flag; -1 gives true only with forceFlag;
        // 1, or any other positive value, gives false.
        return version == 0
                || (forceFlag &&
                version < 0);
    }

    public void markEmojiNotified() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(EMOJI_NOTIFIED, true);
        edit.apply();
    }

    public void markRcfAlertShown() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(RCF_ALERT, true);
        edit.apply();
    }

    /**
     * Returns true only the first time for a given type and records it in the same call, so a
     * second call with that type returns false; the key is the type followed by _notified.
     */
    public boolean firstNotificationFor(String type) {
        boolean firstNotification = !getPrefs().getBoolean(type + "_notified", false);
        if (firstNotification) {
            SharedPreferences.Editor edit = getEditor();
            edit.putBoolean(type + "_notified", true);
            edit.apply();
        }
        return firstNotification;
    }

    public boolean isEmojiNotificationPending() {
        return !getPrefs().getBoolean(EMOJI_NOTIFIED, false);
    }

    public boolean isRcfAlertPending() {
        return !prefs.getBoolean(RCF_ALERT, false);
    }

    public void markTmsShown() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(TMS, true);
        edit.apply();
    }

    public boolean isTmsShown() {
        return getPrefs().getBoolean(TMS, false);
    }

    /**
     * Also clears the saved tutorial position, so getTutorialPosition falls back to -1.
     */
    public void markTutorialShown() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(TUTORIAL_SHOWN, true);
        edit.remove(TUT_POS);
        edit.apply();
    }

    public boolean isTutorialShown() {
        return getPrefs().getBoolean(TUTORIAL_SHOWN, false);
    }

    public void markTutorialLoaded() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(TUT_LOAD, true);
        edit.apply();
    }

    public boolean isTutorialLoaded() {
        return getPrefs().getBoolean(TUT_LOAD, false);
    }

    public void setSrdEnabled(boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(SRD_ENABLED, enabled);
        edit.apply();
    }

    /**
     * An explicitly stored value wins; when it was never set, the result is the negation of
     * MessageUtils.isSrdDisabledByDefault().
     */
    public boolean isSrdEnabled() {
        return getPrefs().contains(SRD_ENABLED) ?
                getPrefs().getBoolean(SRD_ENABLED, false) : !MessageUtils.isSrdDisabledByDefault();
    }

    public void disableCbdr() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(CBDR_ENABLED, false);
        edit.apply();
    }

    public void enableCbdr() {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(CBDR_ENABLED, true);
        edit.apply();
    }

    public boolean isCbdrEnabled() {
        // Reads true until disableCbdr stores false.
        return getPrefs().getBoolean(CBDR_ENABLED, true);
    }

    public void setSmartNotifications(boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(SMART_NOTIFICATIONS, enabled);
        edit.apply();
    }

    public boolean isSmartNotificationsEnabled() {
        return getPrefs().getBoolean(SMART_NOTIFICATIONS, true);
    }

    /**
     * Defaults to the string 1 when nothing is queued.
     */
    public String getQueuedVersion() {
        return getPrefs().getString(QUEUED_VERSION, "1");
    }

    public void setQueuedVersion(String queuedVersion) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(QUEUED_VERSION, queuedVersion);
        edit.apply();
    }

    /**
     * Writes any string under a caller-chosen key, so a key that matches one of this class's names
     * overwrites that entry.
     */
    public void setRawValue(String key, String value) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(key, value);
        edit.apply();
    }

    public String getRawValue(String key) {
        return getPrefs().getString(key, null);
    }

    public String getLastMessageContact() {
        return getPrefs().getString(LAST_MESSAGE_CONTACT, null);
    }

    public void setLastMessageContact(String lastMessageContact) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(LAST_MESSAGE_CONTACT, lastMessageContact);
        edit.apply();
    }

    public String getLastGroupMessageContact() {
        return getPrefs().getString(LAST_GROUP_MESSAGE_CONTACT, null);
    }

    public void setLastGroupMessageContact(String lastGroupMessageContactMessage) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(LAST_GROUP_MESSAGE_CONTACT, lastGroupMessageContactMessage);
        edit.apply();
    }

    // CODE Preferences
    public void setCodeRecord(String codeRecord) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(CODE_REC, codeRecord);
        edit.apply();
    }

    public String getCodeRecord() {
        return getPrefs().getString(CODE_REC, null);
    }

    public void setSoftwareVersion(String version) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(SOFTWARE_VERSION, version);
        edit.apply();
    }

    public String getSoftwareVersion() {
        return getPrefs().getString(SOFTWARE_VERSION, "1");
    }

    /**
     * Switches the RCS flag, read receipts and typing indicator together in one apply, and sets
     * the verification status to 0 when enabling and 2 when disabling.
     */
    public void setRcsFeatures(boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(RCS_ENABLED, enabled);
        edit.putBoolean(READ_RECEIPTS, enabled);
        edit.putBoolean(TYPING_INDICATOR, enabled);
        if (enabled) {
            edit.putInt(V_STAT, 0);
        } else {
            edit.putInt(V_STAT, 2);
        }
        edit.apply();
    }

    public boolean isRcsEnabled() {
        // default -> false
        return getPrefs().getBoolean(RCS_ENABLED, false);
    }

    public void setReadReceipts(boolean readReceipts) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(READ_RECEIPTS, readReceipts);
        // RCS is turned off only once both read receipts and the typing indicator are off;
        // isTypingIndicatorEnabled reads the stored value, not anything pending on the editor.
        if (!isTypingIndicatorEnabled() && !readReceipts) {
            edit.putBoolean(RCS_ENABLED, false);
        }
        edit.apply();
    }

    public boolean isReadReceiptsEnabled() {
        // If the read throws, for example because the entry holds another type, the true initial
        // value is returned instead of the false default.
        boolean isReadReceiptsEnabled = true;
        try {
            isReadReceiptsEnabled = getPrefs().getBoolean(READ_RECEIPTS, false);
        } catch (Exception ignore) {
        }
        return isReadReceiptsEnabled;
    }

    public boolean isTypingIndicatorEnabled() {
        // default -> false
        return getPrefs().getBoolean(TYPING_INDICATOR, false);
    }

    public void setTypingIndicator(boolean typingIndicator) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(TYPING_INDICATOR, typingIndicator);
        // Mirrors setReadReceipts: RCS goes off only when read receipts, as already stored, and
        // the new typing value are both off.
        if (!isReadReceiptsEnabled() && !typingIndicator) {
            edit.putBoolean(RCS_ENABLED, false);
        }
        edit.apply();
    }

    public void setOnBoarded(boolean isOnBoarded) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(ON_BOARDED, isOnBoarded);
        edit.apply();
    }

    public boolean isOnBoarded() {
        // default -> false
        return getPrefs().getBoolean(ON_BOARDED, false);
    }

    /**
     * Marking the state as awaiting stamps the current time under LAST_VALIDATION; clearing it
     * removes that stamp.
     */
    public void setAwaitingValidation(boolean awaiting) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(AWAITING_VALIDATION, awaiting);
        if (!awaiting) {
            edit.remove(LAST_VALIDATION);
        } else {
            edit.putLong(LAST_VALIDATION, System.currentTimeMillis());
        }
        edit.apply();
    }

    public void setUserType(String userType) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(USER_TYPE, userType);
        edit.apply();
    }

    /**
     * Maps the stored string: absent gives -1, exactly "normal" gives 1, and any other string
     * gives 0.
     */
    public int getUserType() {
        // default: -1 -> invalid user type
        String userType = getPrefs().getString(USER_TYPE, null);
        if (userType == null)
            return -1;

        if (userType.equals("normal"))
            return 1;
        else
            return 0;
    }

    /**
     * Removes only the per-center chat preference map and leaves all other entries.
     */
    public void clearChatPreferences() {
        SharedPreferences.Editor edit = getEditor();
        edit.remove(CHAT_PREF);
        edit.apply();
    }

    /**
     * Clears every entry in the file, including the install time, so the next getInstalledTime
     * stores a new value.
     */
    public void clearAll() {
        SharedPreferences.Editor edit = getEditor();
        edit.clear();
        edit.apply();
    }

    public void setKeyboardHeight(int value) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(KBD_HEIGHT, value);
        edit.apply();
    }

    public int getKeyboardHeight(int defaultValue) {
        return getPrefs().getInt(KBD_HEIGHT, defaultValue);
    }

    public void setThemeLogs(String themeLogs) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(THEME_LOGS, themeLogs);
        edit.apply();
    }

    public String getThemeLogs() {
        return getPrefs().getString(THEME_LOGS, null);
    }

    public void clearPhoneNumber() {
        SharedPreferences.Editor edit = getEditor();
        edit.remove(PHONE);
        edit.apply();
    }

    public void setGroupMessagingEnabled(boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(GRP_MSG, enabled);
        edit.apply();
    }

    public boolean isGroupMessagingEnabled() {
        // default - true
        return getPrefs().getBoolean(GRP_MSG, true);
    }

    // Hands out a new id on each call, counting down by 2.
    public int getNextNotificationId() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = getEditor();
        // Starting from -5000, calls return -5000, -5002, -5004 and so on; each call returns the
        // value from before the decrement.
        int id = prefs.getInt(S_N_I, -5000);
        edit.putInt(S_N_I, id - 2);
        edit.apply();
        return id;
    }

    /**
     * Decides whether another attempt for key is allowed today from the record written by
     * recordVerificationAttempt. With no record at all, any key, even null, is allowed; with a
     * record, a null or blank key is refused.
     */
    public boolean canAttemptVerification(String key) {
        String verificationAttempts = getPrefs().getString(VERIFICATION_ATTEMPTS, null);
        if (verificationAttempts == null) {
            return true;
        }

        if (key == null || key.trim().isEmpty())
            return false;

        // Midnight of the current local day in the device time zone; a record from any other day
        // counts as expired.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayDate = c.getTimeInMillis();

        try {
            JsonObject attempts = new JsonParser().parse(verificationAttempts).getAsJsonObject();
            if (attempts.has("dt")) {
                if (attempts.get("dt").getAsLong() == todayDate) {
                    if (!attempts.has(key + "_atmt")) {
                        return true;
                    }

                    int attempt = attempts.get(key + "_atmt").getAsInt();
                    // Allows six recorded attempts a day: after the sixth
                    // recordVerificationAttempt the stored count is 6, and this returns false.
                    return attempt < 6;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing dt field, a record from another day and unreadable JSON all permit an attempt.
        return true;

    }

    /**
     * Starts from a fresh record for today with this key at 1, and keeps the stored record instead
     * only when its dt matches today. So a new day or unreadable JSON drops the counts of every
     * other key.
     */
    public void recordVerificationAttempt(String key) {
        String verificationAttempts = getPrefs().getString(VERIFICATION_ATTEMPTS, null);
        JsonObject attempts;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayDate = c.getTimeInMillis();

        attempts = new JsonObject();
        attempts.addProperty("dt", todayDate);
        attempts.addProperty(key + "_atmt", 1);

        if (verificationAttempts != null) {
            try {
                JsonObject stored = new JsonParser().parse(verificationAttempts).getAsJsonObject();
                if (stored.has("dt")) {
                    if (stored.get("dt").getAsLong() == todayDate) {
                        // The stored record is kept only when its day matches todayDate. A key
                        // not yet present starts at 1, otherwise its count is incremented.
                        int attempt = 0;
                        if (stored.has(key + "_atmt")) {
                            attempt = stored.get(key + "_atmt").getAsInt();
                        }
                        stored.addProperty(key + "_atmt", ++attempt);
                        attempts = stored;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (attempts != null) {
            SharedPreferences.Editor edit = getEditor();
            edit.putString(VERIFICATION_ATTEMPTS, attempts.toString());
            edit.apply();
        }

    }

    /**
     * Defaults to 0; setRcsFeatures also writes 0 or 2 here.
     */
    public int getVerificationStatus() {
        return getPrefs().getInt(V_STAT, 0);
    }

    public void setVerificationStatus(int status) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(V_STAT, status);
        edit.apply();
    }

    /**
     * Returns the stored ringtone map, or an empty object when the entry is absent or not a JSON
     * object; the result is a fresh parse, so changes reach storage only when written back.
     */
    private JsonObject getRingtonesJson() {
        String ringtones = getPrefs().getString(RINGTONES, "{}");
        try {
            JsonElement json = JsonParser.parseString(ringtones);
            return json.getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not a JSON object, so
     * callers treat the two cases alike.
     */
    private JsonObject getChatPrefsJson() {

        String chatPrefs = getPrefs().getString(CHAT_PREF, null);
        if (chatPrefs != null) {
            try {
                JsonElement json = new JsonParser().parse(chatPrefs);
                return json.getAsJsonObject();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void removeNotificationText(long threadId) {
        SharedPreferences.Editor edit = getEditor();
        edit.remove(NOTIFICATION_TEXT + threadId);
        edit.apply();
    }

    /**
     * Scans every key in the file and removes those that start with the notification prefix, all
     * in one apply.
     */
    public void clearNotificationTexts() {
        SharedPreferences.Editor edit = getEditor();
        for (String key : getPrefs().getAll().keySet()) {
            if (key.startsWith(NOTIFICATION_TEXT)) {
                edit.remove(key);
            }
        }
        edit.apply();
    }

    public void setNotificationText(long threadId, String text) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(NOTIFICATION_TEXT + threadId, text);
        edit.apply();
    }

    public String getNotificationText(long threadId) {
        return getPrefs().getString(NOTIFICATION_TEXT + threadId, null);
    }

    /**
     * Returns the thread id strings that have a scheduled entry, or an empty set when the stored
     * text cannot be read as an object.
     */
    public Set<String> getScheduledMessageIds() {
        String schedules = getPrefs().getString(SCHEDULED_MESSAGES, "{}");
        try {
            JsonElement schedulesJson = new JsonParser().parse(schedules);
            Set<String> keys = schedulesJson.getAsJsonObject().keySet();
            if (keys == null)
                keys = new HashSet<>();
            return keys;
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Returns the scheduled messages of one thread, or of every thread when threadId is -1, with
     * the newest setup time first. A parse failure leaves the list empty. In the all-threads path,
     * a thread entry that is not an object throws inside the loop, and the catch keeps whatever
     * was gathered before it.
     */
    public ArrayList<MessageModel> getScheduledMessages(long threadId) {
        ArrayList<MessageModel> messages = new ArrayList<>();

        SharedPreferences pref = getPrefs();
        String key = threadId + "";
        String schedules = pref.getString(SCHEDULED_MESSAGES, "{}");
        JsonElement schedulesJson;
        try {
            schedulesJson = new JsonParser().parse(schedules);
            JsonObject schedulesJO = schedulesJson.getAsJsonObject();

            if (threadId != -1) {
                if (MessageUtils.hasKey(schedulesJO, key) &&
                        schedulesJO.get(key).isJsonObject()) {
                    addScheduledMessages(key, schedulesJO, messages);
                }
            } else {
                Set<String> keys = schedulesJO.keySet();
                for (String k : keys) {
                    addScheduledMessages(k, schedulesJO, messages);
                }
            }

        } catch (Exception ignore) {
        }

        // newest setup time first
        Collections.sort(messages, (m1, m2) -> {
            // Using the sign of the long difference keeps the result within int range; for setup
            // times 100 and 200, comparing 100 with 200 gives diff 100 and returns 1, so 200 sorts
            // first.
            long diff = m2.getSetupTime() - m1.getSetupTime();
            return diff < 0 ? -1 : (diff == 0 ? 0 : 1);
        });
        return messages;
    }

    /**
     * Adds every object-valued message entry of one thread and skips non-object values; the thread
     * entry itself must be an object, or getAsJsonObject throws.
     */
    private static void addScheduledMessages(String threadId,
                                             JsonObject schedulesJO, ArrayList<MessageModel> messages) {

        JsonObject threadJO = schedulesJO.getAsJsonObject(threadId);
        Set<String> messageKeys = threadJO.keySet();
        for (String messageKey : messageKeys) {
            JsonElement messageJE = threadJO.get(messageKey);
            if (messageJE.isJsonObject()) {
                MessageModel messageModel = MessageModel.getMessageModel(messageJE.getAsJsonObject());
                messages.add(messageModel);
            }
        }
    }

    /**
     * Uses the newest scheduled message as the thread's snippet and date, but only when the thread
     * date is not later than its setup time. MMS entries get a fixed prefix plus the no-subject
     * string instead of a body.
     */
    public void applyScheduledSnippet(Context context, ThreadModel thread) {

        ArrayList<MessageModel> snippets = getScheduledMessages(thread.getThreadId());
        if (snippets.size() > 0) {
            MessageModel firstMessage = snippets.get(0);
            if (thread.getDate() <= firstMessage.getSetupTime()) {
                thread.setDate(firstMessage.getSetupTime());

                if (firstMessage.isMms()) {
                    thread.setSnippet("\uD83D\uDCCE" + context.getString(R.string.no_subject));
                } else
                    thread.setSnippet(firstMessage.getSmsBody());

                thread.setScheduledMessageId(firstMessage.getMessageId());

                // snippet type of a scheduled message
                thread.setSnippetType(-5);
            }
        }
    }

    /**
     * Removes one message entry and returns it parsed, or returns null when it is absent, not an
     * object or unreadable. The key is removed and written back even when the value was not an
     * object, and an emptied thread object stays in place, unlike in removeScheduledMessage.
     */
    public MessageModel takeScheduledMessage(long threadId, int messageId) {
        MessageModel messageModel = null;

        SharedPreferences pref = getPrefs();
        SharedPreferences.Editor edit = getEditor();
        String key = threadId + "";
        String messageKey = messageId + "";
        String schedules = pref.getString(SCHEDULED_MESSAGES, "{}");
        JsonElement schedulesJson;
        try {
            schedulesJson = new JsonParser().parse(schedules);
            JsonObject schedulesJO = schedulesJson.getAsJsonObject();

            if (MessageUtils.hasKey(schedulesJO, key) &&
                    schedulesJO.get(key).isJsonObject()) {

                JsonObject threadJO = schedulesJO.getAsJsonObject(key);
                if (MessageUtils.hasKey(threadJO, messageKey)) {
                    JsonElement messageJE = threadJO.get(messageKey);
                    if (messageJE.isJsonObject()) {
                        messageModel = MessageModel.getMessageModel(messageJE.getAsJsonObject());
                    }

                    threadJO.remove(messageKey);
                    schedulesJO.add(key, threadJO);

                    edit.putString(SCHEDULED_MESSAGES, schedulesJO.toString());
                    edit.apply();
                }
            }
        } catch (Exception ignore) {
        }

        return messageModel;
    }

    /**
     * Deletes one message key; when that leaves the thread empty, the thread key goes too, so
     * getScheduledMessageIds no longer reports it. Nothing is written when either key is missing.
     */
    public void removeScheduledMessage(long threadId, String messageKey) {
        SharedPreferences pref = getPrefs();
        SharedPreferences.Editor edit = getEditor();
        String key = threadId + "";
        String schedules = pref.getString(SCHEDULED_MESSAGES, "{}");
        JsonElement schedulesJson;
        try {
            schedulesJson = new JsonParser().parse(schedules);
            JsonObject schedulesJO = schedulesJson.getAsJsonObject();

            if (MessageUtils.hasKey(schedulesJO, key) &&
                    schedulesJO.get(key).isJsonObject()) {

                JsonObject threadJO = schedulesJO.getAsJsonObject(key);
                if (MessageUtils.hasKey(threadJO, messageKey)) {
                    threadJO.remove(messageKey);
                    if (threadJO.keySet().size() == 0) {
                        schedulesJO.remove(key);
                    } else {
                        schedulesJO.add(key, threadJO);
                    }

                    edit.putString(SCHEDULED_MESSAGES, schedulesJO.toString());
                    edit.apply();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds or replaces the entry for messageId under the thread, creating the thread object when
     * it is missing or not an object. If the stored text fails to parse, nothing is saved.
     */
    public void saveScheduledMessage(long threadId, int messageId, JsonObject messageJson) {
        SharedPreferences pref = getPrefs();
        SharedPreferences.Editor edit = getEditor();
        String schedules = pref.getString(SCHEDULED_MESSAGES, "{}");

        JsonElement schedulesJsonElement;
        try {
            schedulesJsonElement = new JsonParser().parse(schedules);
            JsonObject schedulesJsonObject = schedulesJsonElement.getAsJsonObject();
            JsonObject threadJsonObject = new JsonObject();
            String threadKey = threadId + "";
            String messageKey = messageId + "";

            if (MessageUtils.hasKey(schedulesJsonObject, threadKey) &&
                    schedulesJsonObject.get(threadKey).isJsonObject()) {
                threadJsonObject = schedulesJsonObject.getAsJsonObject(threadKey);
            }
            threadJsonObject.add(messageKey, messageJson);
            schedulesJsonObject.add(threadKey, threadJsonObject);

            edit.putString(SCHEDULED_MESSAGES, schedulesJsonObject.toString());
            edit.apply();
        } catch (Exception ignore) {
        }
    }

    /**
     * Drops every scheduled message of the thread; nothing is written when the thread has none.
     */
    public void removeScheduledMessages(String threadId) {
        SharedPreferences pref = getPrefs();
        SharedPreferences.Editor edit = getEditor();
        String key = "" + threadId;
        String schedules = pref.getString(SCHEDULED_MESSAGES, "{}");
        JsonElement schedulesJson;
        try {
            schedulesJson = new JsonParser().parse(schedules);
            JsonObject attributes = schedulesJson.getAsJsonObject();
            if (MessageUtils.hasKey(attributes, key)) {
                attributes.remove(key);
                edit.putString(SCHEDULED_MESSAGES, attributes.toString());
                edit.apply();
            }
        } catch (Exception ignore) {
        }
    }

    public String getPhotoUri() {
        return getPrefs().getString(PHOTO_URI, null);
    }

    public void setPhotoUri(String uri) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PHOTO_URI, uri);
        edit.apply();
    }

    /**
     * Stores the value together with the moment it was set, which isOnlineTimeRecent measures
     * against.
     */
    public void setOnlineTime(long onlineTime) {
        SharedPreferences.Editor edit = getEditor();
        edit.putLong(O, onlineTime);
        edit.putLong(O_SET, System.currentTimeMillis());
        edit.apply();
    }

    //-1 means online status not set
    public long getOnlineTime() {
        return getPrefs().getLong(O, -1);
    }

    /**
     * True only when O_SET was written within the last 24 hours, so a value set 2 hours ago passes
     * and one set 25 hours ago does not. When the entry is absent or of another type, setAt stays
     * 0, the difference is the whole current epoch time, and the result is false.
     */
    public boolean isOnlineTimeRecent() {
        long setAt = 0;
        try {
            setAt = getPrefs().getLong(O_SET, 0);
        } catch (ClassCastException e) {
            // A value of another type is dropped.
            SharedPreferences.Editor edit = getEditor();
            edit.remove(O_SET);
            edit.apply();
        }
        return System.currentTimeMillis() - setAt <= TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Removes only the set time, so getOnlineTime still returns the old value while
     * isOnlineTimeRecent becomes false.
     */
    public void clearOnlineTime() {
        SharedPreferences.Editor edit = getEditor();
        edit.remove(O_SET);
        edit.apply();
    }

    public void setNewMessageCount(int newMessageCount) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(N_M, newMessageCount);
        // Any value other than 3 also drops the saved dark mode toggle and resets the in-memory
        // DarkModeSchedule fields, so the next loadDarkModeSchedule starts without a forced mode.
        if (newMessageCount != 3) {
            // Drop the cached dark mode toggle.
            edit.remove(CNM);
            DarkModeSchedule.darkModeEnabled = false;
            DarkModeSchedule.darkModeUntil = 0;
        }
        edit.apply();
    }

    public int getNewMessageCount() {
        // default: -1
        return getPrefs().getInt(N_M, -1);
    }

    /**
     * Null removes the entry, after which getLastMessage returns null.
     */
    public void setLastMessage(String lastMessageJson) {
        SharedPreferences.Editor edit = getEditor();
        if (lastMessageJson != null)
            edit.putString(LAST_MESSAGE, lastMessageJson);
        else
            edit.remove(LAST_MESSAGE);
        edit.apply();
    }

    public void setSmsDeliveryStatus(String status) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(SMS_DELIVERABLE_STATUS, status);
        edit.apply();
    }

    public String getSmsDeliveryStatus() {
        return getPrefs().getString(SMS_DELIVERABLE_STATUS, null);
    }

    public void setSrlToken(String token) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(SRL, token);
        edit.apply();
    }

    public String getSrlToken() {
        return getPrefs().getString(SRL, null);
    }

    public void setInstalledTime(long installedTime) {
        SharedPreferences.Editor edit = getEditor();
        edit.putLong(INSTALLED_TIME, installedTime);
        edit.apply();
    }

    public void setMdibpEnabled(boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(MDIBP, enabled);
        edit.apply();
    }

    public boolean isMdibpEnabled() {
        return getPrefs().getBoolean(MDIBP, false);
    }

    /**
     * A null key writes the phone number through setPhoneNumber, which applies on its own; a
     * non-null key stores the value under that key.
     */
    public void setPhoneOrValue(String key, String value) {
        SharedPreferences.Editor edit = getEditor();
        if (key == null)
            setPhoneNumber(value);
        else
            edit.putString(key, value);
        edit.apply();
    }

    /**
     * A null key reads the phone entry, matching setPhoneOrValue and removeEntry, which also map
     * null to the phone entry.
     */
    public String getPhoneOrValue(String key) {
        if (key == null)
            return getPhoneNumber();
        else
            return getPrefs().getString(key, null);
    }

    public void removeEntry(String key) {
        SharedPreferences.Editor edit = getEditor();
        if (key == null)
            edit.remove(PHONE);
        else
            edit.remove(key);
        edit.apply();
    }

    /**
     * Each key gets its own flag entry with _st appended, so key x is stored under x_st; the
     * default is false.
     */
    public boolean isStatusEnabled(String key) {
        String statusKey = key + "_st";
        return getPrefs().getBoolean(statusKey, false);
    }

    public void setStatusEnabled(String key, boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        String statusKey = key + "_st";
        edit.putBoolean(statusKey, enabled);
        edit.apply();
    }

    public void setEmojiEnabled(boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(P_EMOJI_ENABLED, enabled);
        edit.apply();
    }

    public boolean isEmojiEnabled() {
        return getPrefs().getBoolean(P_EMOJI_ENABLED, true);
    }

    public void setFontSize(int size) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(FONT, size);
        edit.apply();
    }

    public int getFontSize() {
        return getPrefs().getInt(FONT, 1);
    }

    /**
     * Stores 1, turns on personalized ads in NativeAdManager and enables crash reporting, then
     * makes a call on the analytics instance. Failures in either library call are caught, so the
     * stored acceptance stands either way.
     */
    public void acceptPrivacyPolicy(Context context) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(DPS4_ACCEPTED, 1);
        NativeAdManager.personalizedAds = true;
        edit.apply();
        try {
            CrashReporting.setState(Feature.State.ENABLED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FirebaseAnalytics.getInstance(context.getApplicationContext()).a(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores -1, which shouldShowPrivacyPolicy reports again only with forceFlag, turns off
     * personalized ads and disables crash reporting.
     */
    public void declinePrivacyPolicy() {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(DPS4_ACCEPTED, -1);
        NativeAdManager.personalizedAds = false;
        edit.apply();

        try {
            CrashReporting.setState(Feature.State.DISABLED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.i("Messages Info", "User declined privacy policy, so we don't take crash report through Instabug");
    }

    public boolean isPrivacyPolicyAccepted() {
        boolean accepted;
        try {
            // Only a stored 1 counts; 0, -1 or a failed read give false.
            accepted = getPrefs().getInt(DPS4_ACCEPTED, 0) == 1;
        } catch (Exception ignore) {
            accepted = false;
        }
        return accepted;
    }

    /**
     * Storing a new sunset invalidates the saved toggle and resets the in-memory DarkModeSchedule
     * fields, just like setSunriseTime.
     */
    public void setSunsetTime(long sunset) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(SUNSET, sunset);
        // Invalidate the cached dark mode toggle time.
        editor.remove(CNM);
        DarkModeSchedule.darkModeEnabled = false;
        DarkModeSchedule.darkModeUntil = 0;
        editor.apply();
    }

    public void setSunriseTime(long sunrise) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(SUNRISE, sunrise);
        // Invalidate the cached dark mode toggle time.
        editor.remove(CNM);
        DarkModeSchedule.darkModeEnabled = false;
        DarkModeSchedule.darkModeUntil = 0;
        editor.apply();
    }

    /**
     * Copies sunrise and sunset into DarkModeSchedule, using 0 when unset, then applies the toggle
     * saved by setDarkModeSchedule. An expired or unreadable toggle leaves the in-memory toggle
     * fields as they were.
     */
    public void loadDarkModeSchedule() {
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            long sunrise = sharedPreferences.getLong(SUNRISE, 0);
            DarkModeSchedule.sunriseTime = sunrise;

            long sunset = sharedPreferences.getLong(SUNSET, 0);
            DarkModeSchedule.sunsetTime = sunset;

            // A saved Day/Night Mode switch time is preferred.
            String toggleTime = sharedPreferences.getString(CNM, null);
            if (toggleTime != null) {
                try {
                    JsonObject nextJsonObject = new JsonParser().parse(toggleTime).getAsJsonObject();

                    long timestamp = nextJsonObject.get("till").getAsLong();
                    // Only toggle times that are still in the future are honored.
                    if (timestamp > System.currentTimeMillis()) {
                        boolean isDarkModeEnabled = nextJsonObject.get("dark_mode").getAsBoolean();
                        DarkModeSchedule.darkModeEnabled = isDarkModeEnabled;
                        DarkModeSchedule.darkModeUntil = timestamp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Negative thread ids are ignored here and in removeDraft, and getDraft returns an empty
     * string for them.
     */
    public void setDraft(long threadId, String draft) {
        if (threadId > -1) {
            SharedPreferences.Editor edit = getEditor();
            edit.putString(DRAFT + threadId, draft);
            edit.apply();
        }
    }

    public String getDraft(long threadId) {
        return
                threadId > -1 ?
                        getPrefs().getString(DRAFT + threadId, "") : "";
    }

    public void removeDraft(long threadId) {
        if (threadId > -1) {
            SharedPreferences.Editor edit = getEditor();
            edit.remove(DRAFT + threadId);
            edit.apply();
        }
    }

    public void setMagicCardDisabled(boolean disabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(MAGIC_CARD_DISABLED, disabled);
        edit.apply();
    }

    /**
     * Mirrors the flag into MessageUtils.actualMagicCardDisabled at once, so readers of that field
     * see it without reading the file.
     */
    public void setActualMagicCardDisabled(boolean actualMagicCardDisabled) {
        SharedPreferences.Editor edit = getEditor();
        MessageUtils.actualMagicCardDisabled = actualMagicCardDisabled;
        edit.putBoolean(ACTUAL_MAGIC_CARD_DISABLED, actualMagicCardDisabled);
        edit.apply();
    }

    public boolean isActualMagicCardDisabled() {
        return getPrefs().getBoolean(ACTUAL_MAGIC_CARD_DISABLED, false);
    }

    public boolean isMagicCardDisabled() {
        return getPrefs().getBoolean(MAGIC_CARD_DISABLED, false);
    }

    /**
     * Stores the preference as a JSON object under serviceCenter in the chat preference map,
     * replacing any earlier entry for that center. Saving under common first removes every entry
     * whose uri is none, then adds the common entry. Any exception, such as an entry that is not
     * an object, is printed and nothing is written.
     */
    public void saveChatPreference(Gson gson, String serviceCenter, ChatPreference chatPreference) {
        try {
            JsonObject chatPrefs = getChatPrefsJson();

            SharedPreferences.Editor edit = getEditor();
            if (chatPrefs == null) {
                chatPrefs = new JsonObject();

                chatPrefs.add(serviceCenter, gson.toJsonTree(chatPreference).getAsJsonObject());

                edit.putString(CHAT_PREF, chatPrefs.toString());
            } else {
                if ("common".equals(serviceCenter)) {
                    // iterate over a copy, entries are removed inside the loop
                    Set<String> serviceCenters = new HashSet<>(chatPrefs.keySet());
                    for (String center : serviceCenters) {
                        JsonObject prefs = chatPrefs.get(center).getAsJsonObject();
                        ChatPreference chatPref = gson.fromJson(prefs,
                                new TypeToken<ChatPreference>() {
                                }.getType());

                        if ("none".equals(chatPref.getUri())) {
                            chatPrefs.remove(center);
                        }
                    }
                }

                chatPrefs.add(serviceCenter, gson.toJsonTree(chatPreference).getAsJsonObject());

                edit.putString(CHAT_PREF, chatPrefs.toString());
            }
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a prompt about other centers with saved preferences. It skips common, the given
     * center, and entries whose uri is none with all four colors null. Returns null when there is
     * no map or nothing counts.
     */
    public String describeSavedPreferences(Gson gson, String serviceCenter) {
        String description;

        JsonObject chatPrefs = getChatPrefsJson();
        if (chatPrefs == null) {
            return null;
        }

        int savedCompCount = 0;
        String savedDesc = null;
        Set<String> serviceCenters = chatPrefs.keySet();
        for (String center : serviceCenters) {

            try {
                if ("common".equals(center) ||
                        (serviceCenter != null && serviceCenter.equals(center)))
                    continue;

                JsonObject prefs = chatPrefs.get(center).getAsJsonObject();
                ChatPreference chatPref = gson.fromJson(prefs,
                        new TypeToken<ChatPreference>() {
                        }.getType());

                if ("none".equals(chatPref.getUri()) &&
                        null == chatPref.getPrimaryColor() &&
                        null == chatPref.getThemeColor() &&
                        null == chatPref.getReceivedBubbleColor() &&
                        null == chatPref.getSentBubbleColor())
                    continue;

                savedCompCount++;
                // The name kept is the last counted one, in key order, that is non-empty, has no
                // comma and contains a letter.
                if (null != chatPref.getName() && !chatPref.getName().isEmpty() &&
                        !chatPref.getName().contains(",") &&
                        chatPref.getName().matches(".*[a-zA-Z]+.*"))
                    savedDesc = chatPref.getName();
            } catch (Exception e) {
            }
        }
        // Traced: three counted entries with a usable name give that name and 2 other contacts;
        // two give the name and 1 other contact; three without a name give "Chats from 3
        // contacts".
        if (null != savedDesc) {
            if (savedCompCount > 1)
                description = "Chats from " + savedDesc + " and " +
                        (savedCompCount == 2 ? "1 other contact" :
                                (savedCompCount - 1) + " other contacts") +
                        " have saved preferences. do you want to replace them too?";
            else
                description = "Chats from " + savedDesc + " have saved preferences. do you want to replace it too?";
        } else {
            if (savedCompCount == 1)
                description = "Chats from one contact have saved preferences. do you want to replace it too?";
            else if (savedCompCount > 1)
                description = "Chats from " + savedCompCount + " contacts have saved preferences. do you want to replace them too?";
            else
                description = null;
        }
        return description;
    }

    /**
     * Stores name and uri under serviceCenter in the ringtone map, first removing
     * oldServiceCenter's entry when one is given. When the stored name already equals the new one,
     * the uri is left as it is, and the map is written only if the old entry was removed.
     */
    public void saveRingtone(String serviceCenter, String oldServiceCenter, Ringtone ringtone) {

        JsonObject ringtones = getRingtonesJson();

        SharedPreferences.Editor edit = getEditor();

        JsonObject item = new JsonObject();
        if (MessageUtils.hasKey(ringtones, serviceCenter)) {
            item = ringtones.getAsJsonObject(serviceCenter);
        }

        boolean needsSaving = false;
        if (oldServiceCenter != null && MessageUtils.hasKey(ringtones, oldServiceCenter)) {
            ringtones.remove(oldServiceCenter);
            needsSaving = true;
        }

        if (MessageUtils.hasKey(item, "name") &&
                ringtone.getName().equals(item.get("name").getAsString())) {

            if (needsSaving) {
                edit.putString(RINGTONES, ringtones.toString());
                edit.apply();
            }

            return;
        }

        item.addProperty("name", ringtone.getName());
        item.addProperty("uri", ringtone.getUri());

        ringtones.add(serviceCenter, item);

        if (ringtones.size() == 0) {
            edit.remove(RINGTONES);
        } else {
            edit.putString(RINGTONES, ringtones.toString());
        }

        edit.apply();
    }

    /**
     * A null tile, name or gson is ignored; the tile JSON is stored under the caller's name, which
     * getTile reads back.
     */
    public void saveTile(Gson gson, String name, TileModel tile) {
        if (tile == null || name == null || gson == null)
            return;
        String json = gson.toJson(tile);
        SharedPreferences.Editor edit = getEditor();
        edit.putString(name, json);
        edit.apply();
    }

    /**
     * A list, or a list with null results, is not stored.
     */
    public void saveTileList(Gson gson, DataListBean<TileModel> tileList, String name) {
        if (tileList == null || tileList.getResults() == null)
            return;
        SharedPreferences.Editor edit = getEditor();
        edit.putString(name, gson.toJson(tileList));
        edit.apply();
    }

    /**
     * True only when a list is stored under name and its results are non-empty; buildMessageModel
     * uses this to pick a message's card status.
     */
    public boolean hasTileList(Gson gson, String name) {
        DataListBean<TileModel> tilesList = getTileList(gson, name);
        if (tilesList == null)
            return false;

        return !(tilesList.getResults() == null || tilesList.getResults().size() == 0);
    }

    public DataListBean<TileModel> getTileList(Gson gson, String name) {
        String tileJson = getPrefs().getString(name, null);
        if (tileJson == null) return null;

        // The TypeToken keeps the generic TileModel element type for Gson; malformed JSON makes
        // Gson throw to the caller.
        Type type = new TypeToken<DataListBean<TileModel>>() {
        }.getType();
        return gson.fromJson(tileJson, type);
    }

    public TileModel getTile(Gson gson, String tileId) {
        String tileJson = getPrefs().getString(tileId, null);
        if (tileJson == null) return null;

        return gson.fromJson(tileJson, TileModel.class);
    }

    /**
     * Appends threadId to the pinned array unless an entry already reads as the same number;
     * entries that cannot be read as an int are passed over.
     */
    public void pinThread(long threadId) {
        SharedPreferences.Editor edit = getEditor();
        JsonArray jsonArray = getPinnedJson();
        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                if (jsonArray.get(i).getAsInt() == threadId)
                    return;
            } catch (Exception ignore) {
            }
        }
        jsonArray.add(threadId);
        edit.putString(PINNED, jsonArray.toString());
        edit.apply();
    }

    public void unpinThread(long threadId) {
        SharedPreferences.Editor edit = getEditor();
        JsonArray jsonArray = getPinnedJson();
        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                if (jsonArray.get(i).getAsInt() == threadId) {
                    jsonArray.remove(i);
                    // Stepping back after a removal checks again the index that now holds the next
                    // element, so adjacent duplicates are all removed.
                    i--;
                }
            } catch (Exception ignore) {
            }
        }
        // Written back even when nothing matched.
        edit.putString(PINNED, jsonArray.toString());
        edit.apply();
    }

    /**
     * Absent or unreadable pinned data gives an empty array.
     */
    private JsonArray getPinnedJson() {
        String pinned = getPrefs().getString(PINNED, "[]");
        try {
            JsonElement jsonElement = new JsonParser().parse(pinned);
            return jsonElement.getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /**
     * Per-thread flag stored under gs followed by the thread id, with a default of false.
     */
    public boolean isGroupSettingEnabled(long threadId) {
        return getPrefs().getBoolean("gs" + threadId, false);
    }

    public void setGroupSettingEnabled(long threadId, boolean enabled) {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean("gs" + threadId, enabled);
        edit.apply();
    }

    public void removeGroupSetting(long threadId) {
        SharedPreferences.Editor edit = getEditor();
        edit.remove("gs" + threadId);
        edit.apply();
    }

    /**
     * Does nothing when the map is absent, unreadable or lacks the key.
     */
    public void removeChatPreference(String key) {
        JsonObject chatPrefs = getChatPrefsJson();

        if (chatPrefs == null) return;

        if (!chatPrefs.has(key))
            return;

        chatPrefs.remove(key);
        SharedPreferences.Editor edit = getEditor();
        edit.putString(CHAT_PREF, chatPrefs.toString());
        edit.apply();
    }

    /**
     * Returns null when the map is missing or the entry is absent or not an object; a failed cast
     * is printed.
     */
    private JsonObject getChatPreferenceJson(String key) {
        JsonObject chatPrefs = getChatPrefsJson();

        if (chatPrefs == null) return null;

        try {
            return chatPrefs.get(key).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ChatPreference getChatPreference(Gson gson, String key) {
        JsonObject chatPrefs = getChatPreferenceJson(key);

        if (chatPrefs == null) return null;

        return gson.fromJson(chatPrefs, new TypeToken<ChatPreference>() {
        }.getType());
    }

    /**
     * Looks up the ringtone for serviceCenter, then the common entry, and then falls back to a
     * default notification sound labelled with the default text.
     */
    public Ringtone getRingtone(Context context, String serviceCenter) {
        JsonObject ringtones = getRingtonesJson();
        Ringtone ringtone = parseRingtone(ringtones, serviceCenter);
        // A stored name equal to the silent label counts as no ringtone, so the lookup falls
        // through to common and then to the default.
        if (ringtone != null && context.getString(R.string.silent_text).equals(ringtone.getName())) {
            ringtone = null;
        }

        if (ringtone != null) {
            return ringtone;
        } else if (!"common".equals(serviceCenter)) {
            Ringtone common = parseRingtone(ringtones, "common");
            if (common != null && context.getString(R.string.silent_text).equals(common.getName())) {
                common = null;
            }
            if (common != null) {
                return common;
            }
        }

        // Return default ringtone
        try {
            // Settings.System.DEFAULT_NOTIFICATION_URI is tried first; if that throws, the URI
            // from RingtoneManager is used instead.
            return new Ringtone(context.getString(R.string.default_text), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        } catch (Exception ignore) {
        }

        return new Ringtone(context.getString(R.string.default_text), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    /**
     * Needs an object entry with a name; uri stays null when it is missing or not a string.
     */
    private Ringtone parseRingtone(JsonObject ringtones, String serviceCenter) {
        if (MessageUtils.hasKey(ringtones, serviceCenter)) {
            JsonElement ringtoneJE = ringtones.get(serviceCenter);
            if (ringtoneJE.isJsonObject()) {
                JsonObject ringtoneJO = ringtoneJE.getAsJsonObject();
                if (MessageUtils.hasKey(ringtoneJO, "name")) {
                    String name = ringtoneJO.get("name").getAsString();
                    String uri = null;
                    try {
                        uri = ringtoneJO.get("uri").getAsString();
                    } catch (Exception ignore) {
                    }
                    return new Ringtone(name, uri);
                }
            }
        }
        return null;
    }

    /**
     * Appends id to the comma list without checking for duplicates, so "4" followed by adding 9
     * gives "4,9".
     */
    public void addArchive(String id) {

        String archive = getPrefs().getString(ARCHIVES, null);

        if (archive == null || archive.isEmpty()) {
            archive = id;
        } else {
            archive += ("," + id);
        }

        SharedPreferences.Editor edit = getEditor();
        edit.putString(ARCHIVES, archive);
        edit.apply();
    }

    /**
     * Rebuilds the list without any occurrence of id and returns whether id was present. The entry
     * is rewritten even when id is absent, so a missing list becomes an empty string. For example,
     * "4,9,4" with id 4 becomes "9" and returns true.
     */
    public boolean removeArchive(String id) {
        boolean hasThread = false;

        String archive = getPrefs().getString(ARCHIVES, null);

        String updatedArchive = "";
        if (archive != null) {
            if (!archive.isEmpty()) {
                String[] ids = archive.split(",");
                for (String i : ids) {
                    if (!i.equals(id)) {
                        if (updatedArchive.isEmpty()) {
                            updatedArchive += i;
                        } else {
                            updatedArchive += ("," + i);
                        }
                    } else {
                        hasThread = true;
                    }
                }
            }
        }

        SharedPreferences.Editor edit = getEditor();
        edit.putString(ARCHIVES, updatedArchive);
        edit.apply();

        return hasThread;
    }

    public String[] getArchives() {

        String archives = getPrefs().getString(ARCHIVES, null);

        // Null when the list is absent or empty, so callers check before iterating.
        if (archives == null || archives.isEmpty())
            return null;

        return archives.split(",");
    }

    public void removeKey(String key) {
        SharedPreferences.Editor edit = getEditor();
        edit.remove(key);
        edit.apply();
    }

    /**
     * Builds the thread list: the tutorial thread first when it is loaded, then each saved thread
     * in stored order, with its scheduled snippet applied and its pinned flag set. A parse failure
     * stops the loop and keeps the threads built so far. The "{}" default is not an array, so with
     * no saved threads only the tutorial thread can be returned.
     */
    public ArrayList<ThreadModel> getThreads(Context context) {
        ArrayList<ThreadModel> threadModels = new ArrayList<>();

        if (isTutorialLoaded()) {
            ThreadModel tutorialThread = createTutorialThread(context);
            if (tutorialThread != null)
                threadModels.add(tutorialThread);
        }

        Set<String> schedules = getScheduledMessageIds();
        Set<String> pinned = getPinnedThreadIds();

        SharedPreferences prefs = getPrefs();
        String saved = prefs.getString(T, "{}");
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;

        try {
            jsonElement = jsonParser.parse(saved);

            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                ThreadModel thread = new ThreadModel(jsonArray.get(i).getAsJsonObject());
                // Single-contact threads of an rcs.google.com address are skipped.
                if (thread.getContacts() != null) {
                    if (thread.getContacts().size() == 1) {
                        ContactModel contact = thread.getContacts().get(0);
                        if (contact != null) {
                            String phoneNumber = contact.getPhoneNumber();
                            if (phoneNumber != null && phoneNumber.contains("@rcs.google.com")) {
                                continue;
                            }
                        }
                    }
                }

                // Ids are compared as strings, because both sets hold thread ids in string form.
                if (schedules.contains(thread.getThreadId() + "")) {
                    applyScheduledSnippet(context, thread);
                }

                thread.setPinned(pinned.contains(thread.getThreadId() + ""));

                threadModels.add(thread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return threadModels;
    }

    /**
     * Replaces the whole saved list that getThreads reads.
     */
    public void setThreadsJson(JsonArray saved) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(T, saved.toString());
        edit.apply();
    }

    /**
     * Converts entries to strings for comparison with thread ids; unreadable entries and 0 are
     * dropped.
     */
    public Set<String> getPinnedThreadIds() {

        Set<String> pinnedIds = new HashSet<>();
        JsonArray jsonArray = getPinnedJson();
        for (int i = 0; i < jsonArray.size(); i++) {
            long id = 0;
            try {
                id = jsonArray.get(i).getAsLong();
            } catch (Exception ignore) {
            }
            if (id != 0)
                pinnedIds.add(id + "");
        }

        return pinnedIds;
    }

    public void setDarkModeSchedule(boolean enable, long nextToggleTime) {
        // Non-positive toggle times are ignored and leave any earlier saved toggle in place.
        if (nextToggleTime > 0) {
            // Save the night mode switch time so that it can be used next time the app is launched.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("dark_mode", enable);
            jsonObject.addProperty("till", nextToggleTime);
            SharedPreferences.Editor engine = getEditor();
            engine.putString(CNM, jsonObject.toString());
            engine.apply();
        }
    }

    // Status server connection; version 2 lets it be turned off

    private static final String CONNECTION_VERSION = "conn_version";
    private static final String CONNECTION_DISABLED = "conn_disabled";

    /**
     * Defaults to 1 when nothing is stored.
     */
    public int getConnectionVersion() {
        return getPrefs().getInt(CONNECTION_VERSION, 1);
    }

    public boolean isConnectionDisabled() {
        return getPrefs().getBoolean(CONNECTION_DISABLED, false);
    }

    /**
     * Unread messages over the saved thread list (the tutorial thread included while loaded).
     */
    public int getUnreadMessageCount() {
        int count = 0;
        // Rebuilds the whole thread list on every call, including the tutorial resource parse, and
        // relies on appContext having been set by getInstance.
        for (ThreadModel thread : getThreads(appContext)) {
            count += thread.getUnreadCount();
        }
        return count;
    }
}
