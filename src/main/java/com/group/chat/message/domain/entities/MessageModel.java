/*
 * Holds one SMS or MMS message for the chat screen and converts it between three forms: a Parcel
 * (the Parcel constructor and writeToParcel), a Gson JsonObject (getMessageModel and
 * getJsonObject), and the getters the chat list reads to draw a bubble. MMS content sits in
 * mmsParts, and the first part alone decides whether getText, getTextPart, getImageUrl and getId
 * treat the message as text or as media. getStatus derives the delivery badge from type, date and
 * the lastRead, lastDelivered and lastThreadOpen timestamps, and for a fresh outbox message it
 * posts a delayed-update event. Every constructor registers the instance on the default EventBus,
 * so onEvent can change its type or swap in a new id when a matching UPDATE_MESSAGE or
 * MMS_LIMIT_EXCEEDED event arrives, and it then posts a follow-up event carrying this instance.
 */
package com.group.chat.message.domain.entities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.event.BusEvent;
import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.commons.e.d_2;
import com.stfalcon.chatkit.commons.e.e_2;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MessageModel implements Parcelable, e_2 {

    /**
     * A value of -1 means no thread: isThreadDefined tests threadId > -1, and the constructors and
     * getMessageModel log a stack trace when the id is still -1.
     */
    long threadId = -1;
    String senderNumber;
    String smsBody;
    long date;
    long dateSent;
    String personName;
    int type;
    private int messageId = -1;
    /**
     * A second id that onEvent also matches against the messageId of UPDATE_MESSAGE payloads.
     */
    private int baseId;
    /**
     * Keeps the messageId a scheduled message had before onEvent replaced it with the id it was
     * sent under. It stays 0 until then.
     */
    private int oldId;
    private boolean dateHidden;
    private boolean isUnread;
    private String contactImage;
    private String contactId;
    private boolean isMms;
    private boolean scheduled;
    private long setupTime;
    private ArrayList<MmsModel> mmsParts;
    /**
     * Cached result of getId. onEvent sets it back to null whenever messageId changes, so the next
     * getId call recomputes it.
     */
    private String mId;
    /**
     * Filled by getDuration on its first successful lookup and carried through the Parcel, so the
     * duration is only computed once.
     */
    private String mAudioDuration;
    private View cardView;
    /**
     * Raw stored status. getMagicCardStatus(Context) may report NO_MC in its place, depending on a
     * preference.
     */
    private b_2.a_2 magicCardStatus = b_2.a_2.NO_MC;
    private int adapterPosition;
    private boolean noTileUrl = false;
    private boolean tutorialShown;
    /**
     * Compared against date in getStatus to choose READ, DELIVERED or SENT. lastThreadOpen is not
     * written to the Parcel.
     */
    private long lastDelivered, lastRead, lastThreadOpen;
    private boolean delivered;
    private EventBus mEventBus = EventBus.getDefault();
    private boolean toBeAdded;
    /**
     * Color resource id, where 0 means none. setSenderNumber recomputes it in the background
     * through setDefaultColorIndex.
     */
    private int coloResource = 0;
    /**
     * When it has a non-zero color, updateAvatar uses that color in place of coloResource.
     */
    private ContactModel referringContact;
    /**
     * group controls whether getUser shows an avatar and name for incoming messages. sentToGroup
     * is the value stored under the JSON key isGroup.
     */
    private boolean group;
    private boolean bulkSms;
    private int index;
    private long lastAnalyzed;
    private boolean shouldReload;
    private boolean sentToGroup;
    /**
     * Ranges in the message text, each with an index, length, value and type, which
     * getSpannableString turns into click targets. Null or empty means plain text.
     */
    private ArrayList<DetectedNumber> detectedNumbers;
    /**
     * Set once getStatus has posted UPDATE_MESSAGE_AFTER_DELAY, so that event goes out at most
     * once per instance.
     */
    private boolean timerAdded;
    /**
     * Time at which getStatus started showing an outbox message as IN_PROGRESS. For 400 ms after
     * it, getStatus keeps returning IN_PROGRESS, and 0 means no hold is running.
     */
    private long loaderShown;
    private boolean sharedLocation;
    private ArrayList<ContactModel> mContactModels = new ArrayList<>();


    /**
     * Registers with the default EventBus so that onEvent receives updates for this message.
     */
    public MessageModel(long threadId) {
        // A thread id of -1 is still accepted. The stack trace only records which caller created
        // it.
        if (threadId == -1) {
            new Exception().printStackTrace();
            Log.i("MessageModel", "thread id is -1");
        }
        this.threadId = threadId;
        mmsParts = new ArrayList<>();
        mEventBus.register(this);
    }

    /**
     * Used only by getMessageModel, which fills threadId from JSON afterwards, so there is no -1
     * check here.
     */
    private MessageModel () {
        mmsParts = new ArrayList<>();
        mEventBus.register(this);
    }

    /**
     * Builds a per-part copy of an MMS message: the shared fields come from model, and the new
     * parts list holds only part, or nothing when part is null. Fields such as contactId, baseId,
     * mId, detectedNumbers and lastThreadOpen are not copied and keep their defaults.
     */
    public MessageModel(MessageModel model, MmsModel part) {
        senderNumber = model.senderNumber;
        smsBody = model.smsBody;
        threadId = model.threadId;
        messageId = model.messageId;
        date = model.date;
        dateSent = model.dateSent;
        personName = model.personName;
        type = model.type;
        dateHidden = model.dateHidden;
        isUnread = model.isUnread;
        contactImage = model.contactImage;
        isMms = model.isMms;
        scheduled = model.scheduled;
        setupTime = model.setupTime;
        lastDelivered = model.lastDelivered;
        lastRead = model.lastRead;
        MessageUtils.log("Read Receipts", "constructor from mms, lastRead: " + lastRead);
        coloResource = model.coloResource;
        group = model.group;
        sentToGroup = model.sentToGroup;
        // The contact list is the same list object as in model, so a change made through either
        // model is seen by both.
        mContactModels = model.mContactModels;
        mmsParts = new ArrayList<>();
        if (part != null) {
            mmsParts.add(part);
        }
        mEventBus.register(this);
        if (threadId == -1) {
            new Exception().printStackTrace();
            Log.i("MessageModel", "thread id is -1");
        }
    }

    /**
     * Reads the JSON that getJsonObject writes. Every key is optional and a missing key leaves the
     * field at its default. Any exception, such as a non-numeric type value or a non-object array
     * entry, makes the whole call return null instead of a partial model.
     */
    public static MessageModel getMessageModel(JsonObject object) {
        try {
            MessageModel model = new MessageModel();
            if (MessageUtils.hasKey(object, "smsBody")) {
                model.smsBody = object.get("smsBody").getAsString();
            }

            if (MessageUtils.hasKey(object,"personName")) {
                model.personName = object.get("personName").getAsString();
            }

            if (MessageUtils.hasKey(object, "senderNumber")) {
                model.senderNumber = object.get("senderNumber").getAsString();
            }

            if (MessageUtils.hasKey(object, "type")) {
                model.type = object.get("type").getAsInt();
            }

            if (MessageUtils.hasKey(object, "date")) {
                model.date = object.get("date").getAsLong();
            }

            if (MessageUtils.hasKey(object, "threadId")) {
                model.threadId = object.get("threadId").getAsInt();
            }

            if (MessageUtils.hasKey(object, "messageId")) {
                model.messageId = object.get("messageId").getAsInt();
            }

            if (MessageUtils.hasKey(object, "setupTime")) {
                model.setupTime = object.get("setupTime").getAsLong();
            }

            if (MessageUtils.hasKey(object, "isGroup")) {
                // The JSON key isGroup fills sentToGroup, not group.
                model.sentToGroup = object.get("isGroup").getAsBoolean();
            }

            if (MessageUtils.hasKey(object, "mms")) {
                JsonElement mmsElement = object.get("mms");
                if (mmsElement.isJsonArray()) {
                    JsonArray mmsArray = mmsElement.getAsJsonArray();
                    // Walks the array from last to first and appends each part, so the parts end
                    // up in reverse of their JSON order. For example, JSON [text, image] gives
                    // mmsParts [image, text].
                    for (int i = mmsArray.size() - 1; i >= 0; i--) {
                        JsonObject jsonObject = mmsArray.get(i).getAsJsonObject();
                        MmsModel part = new MmsModel();
                        if (MessageUtils.hasKey(jsonObject, "mime")) {
                            part.setMimeType(jsonObject.get("mime").getAsString());
                        }

                        if (MessageUtils.hasKey(jsonObject, "text")) {
                            part.setContentText(jsonObject.get("text").getAsString());
                        }

                        if (MessageUtils.hasKey(jsonObject, "uri")) {
                            part.setContentUri(jsonObject.get("uri").getAsString());
                        }

                        model.addMmsPart(part);
                        // isMms becomes true only once at least one part has been read, so an
                        // empty array leaves the message as SMS.
                        model.isMms = true;
                    }
                }
            }

            // Every model read from JSON is marked scheduled. This makes getCreatedAt use
            // setupTime and makes getStatus report SCHEDULED while the message is in the outbox.
            model.scheduled = true;

            if (model.getThreadId() == -1) {
                new Exception().printStackTrace();
                Log.i("MessageModel", "thread id is -1");
            }

            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the fields that getMessageModel reads back. Null strings are left out, while the
     * numeric fields are always written, including a threadId or messageId of -1.
     */
    public JsonObject getJsonObject(boolean isGroupMessage, ContactModel[] contactModels) {
        JsonObject jsonObject = new JsonObject();

        if (smsBody != null) jsonObject.addProperty("smsBody", smsBody);
        if (personName != null) jsonObject.addProperty("personName", personName);
        if (senderNumber != null) jsonObject.addProperty("senderNumber", senderNumber);

        jsonObject.addProperty("type", type);
        jsonObject.addProperty("date", date);
        jsonObject.addProperty("threadId", threadId);
        jsonObject.addProperty("messageId", messageId);
        jsonObject.addProperty("setupTime", setupTime);

        // Parts with a null MIME type are skipped, and the mms array is written even when it is
        // empty.
        if (mmsParts != null) {
            JsonArray mmsArray = new JsonArray();
            for (MmsModel part : mmsParts) {
                JsonObject mmsObject = new JsonObject();
                if (part.getMimeType() != null) {
                    if (part.getContentUri() != null) {
                        mmsObject.addProperty("uri", part.getContentUri());
                    }
                    if (part.getContentText() != null) {
                        mmsObject.addProperty("text", part.getContentText());
                    }

                    mmsObject.addProperty("mime", part.getMimeType());
                    mmsArray.add(mmsObject);
                }
            }
            jsonObject.add("mms", mmsArray);
        }

        jsonObject.addProperty("isGroup", isGroupMessage);

        // When contacts are given, their non-empty phone numbers are joined with commas and
        // replace senderNumber. For example, numbers 111 and 222 give "111,222". The replacement
        // happens only when this message already has a senderNumber.
        if (contactModels != null) {
            String numbers = "";
            for (ContactModel model : contactModels) {
                if (model != null && model.getPhoneNumber() != null && !model.getPhoneNumber().isEmpty()) {
                    numbers += model.getPhoneNumber() + ",";
                }
            }

            if (!numbers.isEmpty()) {
                // Removes the trailing comma the loop leaves, turning "111,222," into "111,222".
                numbers = numbers.substring(0, numbers.length() - 1);
                if (senderNumber != null) {
                    jsonObject.addProperty("senderNumber", numbers);
                }
            }
        }

        return jsonObject;
    }

    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
     * in one method needs the same change in the other. Fields left out of the Parcel, such as
     * baseId, mId, magicCardStatus, lastThreadOpen, delivered and bulkSms, come back at their
     * defaults.
     */
    protected MessageModel(Parcel in) {
        senderNumber = in.readString();
        smsBody = in.readString();
        threadId = in.readLong();
        messageId = in.readInt();
        date = in.readLong();
        dateSent = in.readLong();
        personName = in.readString();
        type = in.readInt();
        isUnread = in.readByte() != 0;
        contactImage = in.readString();
        contactId = in.readString();
        isMms = in.readByte() != 0;
        scheduled = in.readByte() != 0;
        setupTime = in.readLong();
        mmsParts = in.createTypedArrayList(MmsModel.CREATOR);
        dateHidden = in.readByte() != 0;
        mAudioDuration = in.readString();
        noTileUrl = in.readByte() != 0;
        tutorialShown = in.readByte() != 0;
        lastDelivered = in.readLong();
        lastRead = in.readLong();
        MessageUtils.log("Read Receipts", "message constructor from parcel, lastRead: " + lastRead);
        coloResource = in.readInt();
        group = in.readByte() != 0;
        sentToGroup = in.readByte() != 0;
        detectedNumbers = in.createTypedArrayList(DetectedNumber.CREATOR);
        mContactModels = in.createTypedArrayList(ContactModel.CREATOR);
        // An unparceled copy registers on the bus like any other instance, so it also receives
        // onEvent updates.
        mEventBus.register(this);
        if (threadId == -1) {
            new Exception().printStackTrace();
            Log.i("MessageModel", "thread id is -1");
        }
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public boolean isSharedLocation() {
        return sharedLocation;
    }

    public void setSharedLocation(boolean sharedLocation) {
        this.sharedLocation = sharedLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field. Booleans travel as one
        // byte each: 1 for true, 0 for false.
        dest.writeString(senderNumber);
        dest.writeString(smsBody);
        dest.writeLong(threadId);
        dest.writeInt(messageId);
        dest.writeLong(date);
        dest.writeLong(dateSent);
        dest.writeString(personName);
        dest.writeInt(type);
        dest.writeByte((byte) (isUnread ? 1 : 0));
        dest.writeString(contactImage);
        dest.writeString(contactId);
        dest.writeByte((byte) (isMms ? 1 : 0));
        dest.writeByte((byte) (scheduled ? 1 : 0));
        dest.writeLong(setupTime);
        dest.writeTypedList(mmsParts);
        dest.writeByte((byte) (dateHidden ? 1 : 0));
        dest.writeString(mAudioDuration);
        dest.writeByte((byte) (noTileUrl ? 1 : 0));
        dest.writeByte((byte) (tutorialShown ? 1 : 0));
        dest.writeLong(lastDelivered);
        dest.writeLong(lastRead);
        dest.writeInt(coloResource);
        dest.writeByte((byte) (group ? 1 : 0));
        dest.writeByte((byte) (sentToGroup ? 1 : 0));
        // detectedNumbers may be null. A null typed list is written as a null marker and read back
        // as null.
        dest.writeTypedList(detectedNumbers);
        dest.writeTypedList(mContactModels);
    }

    @Override
    public boolean isBulkSms() {
        return bulkSms;
    }

    public void setBulkSms(boolean bulkSms) {
        this.bulkSms = bulkSms;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    @Override
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getBaseId() {
        return baseId;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public void setSenderNumber(final String number) {
        senderNumber = number;
        // Avatar color is computed off the main thread
        Single.fromCallable(() -> {
            setDefaultColorIndex();
            return true;
        }).observeOn(Schedulers.single()).subscribeOn(Schedulers.computation()).subscribe((aBoolean, throwable) -> {});
    }

    public void setReferringContact(ContactModel referringContact) {
        this.referringContact = referringContact;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String name) {
        personName = name;
    }

    /**
     * Returns the uppercased first character of personName, for example "alice" gives "A". It
     * returns null when the name is null, blank or identical to the sender number.
     */
    public String getSenderFirstLetter() {
        if (personName == null || personName.equals(senderNumber)
                || personName.trim().isEmpty()) {
            return null;
        }

        return personName.substring(0, 1).toUpperCase();
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    public String getContactImage() {
        return contactImage;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public boolean isMms() {
        return isMms;
    }

    public void setMms(boolean mms) {
        isMms = mms;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public long getSetupTime() {
        return setupTime;
    }

    public void setSetupTime(long setupTime) {
        this.setupTime = setupTime;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public long getLastDelivered() {
        return lastDelivered;
    }

    /**
     * Only moves forward: a value not greater than the stored one is ignored. For example, with
     * 500 stored, passing 400 keeps 500. setLastRead below has no such check and overwrites
     * unconditionally.
     */
    public void setLastDelivered(long lastDelivered) {
        if (lastDelivered > this.lastDelivered) {
            this.lastDelivered = lastDelivered;
        }
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public void addMmsPart(MmsModel part) {
        mmsParts.add(part);
    }

    /**
     * Inserts at a position in the list, so an index below 0 or above the current size makes
     * ArrayList throw.
     */
    public void addMmsPart(int index, MmsModel part) {
        mmsParts.add(index, part);
    }

    public void setLastThreadOpen(long lastThreadOpen) {
        this.lastThreadOpen = lastThreadOpen;
    }

    public b_2.a_2 getMagicCardStatus() {
        return magicCardStatus;
    }

    public void setMagicCardStatus(b_2.a_2 status) {
        magicCardStatus = status;
    }

    public View getTile() {
        return cardView;
    }

    public void setTile(View tile) {
        cardView = tile;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Computed once and cached in mId. An SMS uses its messageId as text, so 42 gives "42". An MMS
     * uses the content URI of its leading text part, or the image URI when the first part is not
     * text. If neither applies the result is null, and the next call tries again.
     */
    @Override
    public String getId() {
        if (mId == null) {
            if (!isMms) {
                mId = getMessageId() + "";
            } else {
                MmsModel textPart = getTextPart();
                if (textPart == null) {
                    mId = getImageUrl();
                } else {
                    mId = textPart.getContentUri();
                }
            }
        }
        return mId;
    }

    /**
     * Scans all parts and returns the content id of the first one that is a vCard or whose MIME
     * type lacks "text". getImageUrl, by contrast, looks only at the first part.
     */
    @Override
    public String getContentId() {
        if (isMms()) {
            for (MmsModel part : mmsParts) {
                if (part.getMimeType() != null
                        && ((part.getMimeType().toLowerCase().equals("text/x-vcard")
                        || !part.getMimeType().contains("text")))) {
                    return part.getContentId();
                }
            }
        }
        return null;
    }

    @Override
    public String getText() {
        // A missing body never comes back as null for SMS, because it is turned into an empty
        // string. For MMS the result is empty when the first part is not a text part.
        if (isMms) {
            MmsModel textPart = getTextPart();
            if (textPart != null) {
                return textPart.getContentText();
            } else {
                return "";
            }
        }else {
            return smsBody == null ? "" : getSmsBody();
        }
    }

    /**
     * Only the first part is checked. It counts as text when its MIME type contains "text" and is
     * not text/x-vcard: text/plain qualifies, while text/x-vcard and image/jpeg do not.
     */
    public MmsModel getTextPart() {
        if (isMms()) {
            if (mmsParts != null && mmsParts.size() > 0) {
                MmsModel firstPart = mmsParts.get(0);
                if (firstPart != null
                        && firstPart.getMimeType() != null
                        && !firstPart.getMimeType().toLowerCase().equals("text/x-vcard")
                        && firstPart.getMimeType().contains("text")) {
                    return firstPart;
                }
            }
        }
        return null;
    }

    /**
     * The complement of getTextPart for the first part: a vCard or any non-text type yields that
     * part's content URI. A message whose first part is text gives null even if later parts are
     * images.
     */
    @Override
    public String getImageUrl() {
        if (isMms()) {
            if (mmsParts != null && mmsParts.size() > 0) {
                MmsModel firstPart = mmsParts.get(0);
                if (firstPart != null
                        && firstPart.getMimeType() != null
                        && (firstPart.getMimeType().toLowerCase().equals("text/x-vcard")
                        || !firstPart.getMimeType().contains("text"))) {
                    return firstPart.getContentUri();
                }
            }
        }
        return null;
    }

    public boolean isSticker() {
        // Relies on getContentId, so only MMS messages that have a vCard or non-text part can be
        // stickers.
        return getContentId() != null && getContentId().contains("<mc_sticker");
    }

    /**
     * Takes the first part whose MIME type contains "audio" and stores its duration in
     * mAudioDuration on the first call. Later calls return the stored value even if the parts
     * change. It returns null for SMS or when there is no audio part.
     */
    @Override
    public String getDuration(Context context) {
        if (isMms()) {
            for (MmsModel part : mmsParts) {
                if (part.getMimeType() != null && part.getMimeType().contains("audio")) {
                    if (mAudioDuration == null) {
                        mAudioDuration = MessageUtils.getAudioDuration(context,
                                part.getContentUri());
                    }
                    return mAudioDuration;
                }
            }
        }
        return null;
    }

    public boolean isThreadDefined() {
        // True for 0 and above, so the -1 default and any other negative id count as undefined.
        return threadId > -1;
    }

    @Override
    public b_2.a_2 getMagicCardStatus(Context context) {
        // A DEFAULT or MC_LOCAL status is reported as NO_MC when the preference says the feature
        // is disabled, except in the tutorial thread. Every other status is returned as stored.
        if ((magicCardStatus == b_2.a_2.DEFAULT
                || magicCardStatus == b_2.a_2.MC_LOCAL)
                && threadId != ThreadModel.TUTORIAL_THREAD_ID &&
                ChatPreferences.getInstance(context).isActualMagicCardDisabled()) {
            return b_2.a_2.NO_MC;
        }

        return magicCardStatus;
    }

    public int getColorResource() {
        return coloResource;
    }

    public void setColoResource(int coloResource) {
        this.coloResource = coloResource;
    }

    // Picks one of 32 avatar colors from the character sum of the number's last seven characters
    private void setDefaultColorIndex() {
        // Used as the color when the normalized number is null.
        coloResource = R.color.avatar_color_4;

        String number = MessageUtils.normalizeNumber(senderNumber);
        if (number != null) {
            int sum = 0;
            // Only the last seven characters count. For the normalized number 5551234567,
            // startPoint is 3, the characters 1 to 7 sum to 49+50+51+52+53+54+55 = 364, and 364 %
            // 32 = 12 selects avatar_color_12. A number of seven or fewer characters is summed
            // whole.
            int startPoint = number.length() > 7 ? number.length() - 7 : 0;
            for (int i = startPoint; i < number.length(); i++) {
                sum = sum + number.charAt(i);
            }

            // Character codes are non-negative, so index always falls in 0..31 and one of the
            // cases matches. An empty number sums to 0 and gets avatar_color_0.
            int index = sum % 32;
            switch (index) {
                case 0: coloResource = R.color.avatar_color_0; break;
                case 1: coloResource = R.color.avatar_color_1; break;
                case 2: coloResource = R.color.avatar_color_2; break;
                case 3: coloResource = R.color.avatar_color_3; break;
                case 4: coloResource = R.color.avatar_color_4; break;
                case 5: coloResource = R.color.avatar_color_5; break;
                case 6: coloResource = R.color.avatar_color_6; break;
                case 7: coloResource = R.color.avatar_color_7; break;
                case 8: coloResource = R.color.avatar_color_8; break;
                case 9: coloResource = R.color.avatar_color_9; break;
                case 10: coloResource = R.color.avatar_color_10; break;
                case 11: coloResource = R.color.avatar_color_11; break;
                case 12: coloResource = R.color.avatar_color_12; break;
                case 13: coloResource = R.color.avatar_color_13; break;
                case 14: coloResource = R.color.avatar_color_14; break;
                case 15: coloResource = R.color.avatar_color_15; break;
                case 16: coloResource = R.color.avatar_color_16; break;
                case 17: coloResource = R.color.avatar_color_17; break;
                case 18: coloResource = R.color.avatar_color_18; break;
                case 19: coloResource = R.color.avatar_color_19; break;
                case 20: coloResource = R.color.avatar_color_20; break;
                case 21: coloResource = R.color.avatar_color_21; break;
                case 22: coloResource = R.color.avatar_color_22; break;
                case 23: coloResource = R.color.avatar_color_23; break;
                case 24: coloResource = R.color.avatar_color_24; break;
                case 25: coloResource = R.color.avatar_color_25; break;
                case 26: coloResource = R.color.avatar_color_26; break;
                case 27: coloResource = R.color.avatar_color_27; break;
                case 28: coloResource = R.color.avatar_color_28; break;
                case 29: coloResource = R.color.avatar_color_29; break;
                case 30: coloResource = R.color.avatar_color_30; break;
                case 31: coloResource = R.color.avatar_color_31; break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two models are equal when their getId values match, even when they are different
        // objects, for example two SMS models with messageId 7. Otherwise it falls back to
        // identity. Calling getId also fills the mId cache of both models.
        if (o instanceof MessageModel) {
            MessageModel model = (MessageModel) o;

            if (getId() != null && getId().equals(model.getId())) {
                return true;
            }
        }

        return super.equals(o);
    }

    public boolean hasMagicCards() {
        return false;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setMmsParts(ArrayList<MmsModel> mmsParts) {
        this.mmsParts = mmsParts;
    }

    public ArrayList<MmsModel> getMmsParts() {
        return mmsParts;
    }

    public void setNoTileUrl(boolean noMyTileUrl) {
        this.noTileUrl = noMyTileUrl;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    public boolean isToBeAdded() {
        return toBeAdded;
    }

    public void setToBeAdded(boolean toBeAdded) {
        this.toBeAdded = toBeAdded;
    }

    /**
     * Creates a fresh, registered model that carries only threadId and messageId. Every other
     * field is at its default.
     */
    public MessageModel baseMessage() {
        MessageModel messageModel = new MessageModel(threadId);
        messageModel.messageId = messageId;
        return messageModel;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    @Override
    public b_2.b_3 getStatus() {
        // For 400 ms after loaderShown is stamped the result is IN_PROGRESS whatever the type,
        // which keeps the progress state visible for at least that long.
        if ((System.currentTimeMillis() - loaderShown) < 400) {
            return b_2.b_3.IN_PROGRESS;
        }

        switch (type) {
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                loaderShown = 0;
                return b_2.b_3.FAILED;
            // An outbox message is SCHEDULED when scheduled. Otherwise it is FAILED once older
            // than 60 s for SMS or 120 s for MMS, NONE within its first 500 ms, and IN_PROGRESS in
            // between. For example, an SMS dated 90 s ago is FAILED, while an MMS of the same age
            // is still IN_PROGRESS.
            case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                if (scheduled) {
                    return b_2.b_3.SCHEDULED;
                }

                if (System.currentTimeMillis() - date > 60000
                        && !isMms) {
                    return b_2.b_3.FAILED;
                }

                if (System.currentTimeMillis() - date > 120000
                        && isMms) {
                    return b_2.b_3.FAILED;
                }

                // During the first 500 ms the delayed-update event is posted only once, guarded by
                // timerAdded.
                if (System.currentTimeMillis() - date < 500) {
                    if (!timerAdded) {
                        EventBus.getDefault().post(new BusEvent<>(this,
                                BusEvent.EventType.UPDATE_MESSAGE_AFTER_DELAY));
                    }
                    timerAdded = true;
                    return b_2.b_3.NONE;
                } else {
                    // loaderShown is stamped only on the first IN_PROGRESS result after the timer
                    // was posted, which starts the 400 ms hold at the top of this method.
                    if (loaderShown == 0 && timerAdded) {
                        loaderShown = System.currentTimeMillis();
                    }
                    return b_2.b_3.IN_PROGRESS;
                }
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                loaderShown = 0;
                // A sent message is READ when lastRead is at or after its date, or when it was
                // delivered and the thread was opened at or after its date. It is DELIVERED when
                // lastDelivered reaches its date or the delivered flag is set, and SENT otherwise.
                // For example, date 1000, lastRead 900, lastDelivered 1200 and lastThreadOpen 800
                // give DELIVERED.
                if (lastRead >= date) {
                    return b_2.b_3.READ;
                } else if (lastDelivered >= date) {
                    if (lastThreadOpen >= date) {
                        return b_2.b_3.READ;
                    }
                    return b_2.b_3.DELIVERED;
                } else if (isDelivered()) {
                    return b_2.b_3.DELIVERED;
                } else {
                    return b_2.b_3.SENT;
                }
            default:
                loaderShown = 0;
                return b_2.b_3.SENT;
        }
    }

    public ArrayList<ContactModel> getContactModels() {
        return mContactModels;
    }

    public ArrayList<DetectedNumber> getDetectedNumbers() {
        return detectedNumbers;
    }

    public void setDetectedNumbers(ArrayList<DetectedNumber> detectedNumbers) {
        this.detectedNumbers = detectedNumbers;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setPosition(int position) {
        adapterPosition = position;
    }

    /**
     * Returns the plain text when there is no text or there are no detected numbers. Otherwise
     * every detected entry that fits the text and whose type is not "stop" becomes a clickable
     * span over [index, index + length).
     */
    @Override
    public CharSequence getSpannableString(Context context) {
        String messageText = getText();

        if (messageText == null || messageText.isEmpty()
                || detectedNumbers == null
                || detectedNumbers.size() == 0) {
            return messageText;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(messageText);
            for (final DetectedNumber number : detectedNumbers) {
                // The bounds check stops setSpan from throwing on ranges past the end. For
                // example, a 10-character text accepts index 4 with length 6 but not with length
                // 7.
                if (number.value != null
                        && messageText.length() >= number.index
                        && messageText.length() >= number.index + number.length
                        && !"stop".equals(number.type)) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A "code" entry copies its value to the clipboard and shows a
                            // centered toast, but only while the Activity is not finishing, and
                            // errors from showing the toast are ignored. A type other than code or
                            // phone still gets a span, but clicking it does nothing.
                            if ("code".equals(number.type)) {
                                ClipboardManager clipboard = (ClipboardManager)
                                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(number.value, number.value);
                                clipboard.setPrimaryClip(clip);
                                if (context instanceof Activity) {
                                    if (!((Activity) context).isFinishing()) {
                                        Toast toast = Toast.makeText(context,
                                                R.string.code_copied,
                                                Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        try {
                                            toast.show();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                            } else if ("phone".equals(number.type)) {
                                // A "phone" entry opens the dialer with the number filled in, and
                                // the user still places the call.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                            Uri.fromParts("tel", number.value, null));
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No dialer available: call directly if permitted
                                    int permissionCheck = ContextCompat.checkSelfPermission(context,
                                            Manifest.permission.CALL_PHONE);
                                    // Without the CALL_PHONE permission only an explanatory toast
                                    // is shown. With the permission, ACTION_CALL is started in a
                                    // new task, and a missing handler is only logged.
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        try {
                                            if (context instanceof Activity) {
                                                if (!((Activity) context).isFinishing()) {
                                                    Toast.makeText(context,
                                                            "Magic chat app is not allowed to make " +
                                                                    "calls, you can change that in your settings.",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_CALL,
                                                Uri.parse("tel:" + number.value));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException ee) {
                                            ee.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from joining the
                    // span.
                    builder.setSpan(clickableSpan,
                            number.index,
                            number.index + number.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return builder;
        }
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public boolean shouldReload() {
        return shouldReload;
    }
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String formattedValue() {
        // Same value as getText, so it is empty rather than null for an SMS without a body.
        return getText();
    }

    @Override
    public Date getCreatedAt() {
        // A scheduled message with a positive setupTime is dated by setupTime, and anything else
        // by date. A scheduled message with setupTime 0 falls back to date.
        if (scheduled && setupTime > 0) {
            return new Date(setupTime);
        }

        return new Date(date);
    }

    @Override
    public d_2 getUser() {
        // Each call returns a new anonymous object that reads this model's fields when asked,
        // instead of copying them.
        return new d_2() {
            @Override
            public String getId() {
                // Every type other than inbox, including outbox, sent and failed, maps to "Me".
                return getType() != Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX
                        ? "Me" : "Other";
            }

            public String getName() {
                return getPersonName() != null
                        ? getPersonName() : getSenderNumber();
            }

            @Override
            public String getAvatar() {
                // An avatar is given only for incoming messages in a group conversation.
                return getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX && group
                        ? contactImage : null;
            }

            @Override
            public boolean shouldShowAvatar() {
                return getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX && group;
            }

            @Override
            public void updateAvatar(TextView textView,
                                     TextView shownMessageNameView,
                                     SmartImageViewLayout smartImageViewLayout) {
                // avatarSize stays 0 for anything other than an incoming group message. The end of
                // this method turns that 0 into a hidden name and a zero-sized, invisible avatar.
                float avatarSize = 0f;
                int finalColor = Color.TRANSPARENT;
                if (type == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX && group) {
                    avatarSize = MessageUtils.dpToPx(
                            smartImageViewLayout.getContext(), 34f);
                    String photoUri = contactImage;
                    // Without a stored image, a URI is built from the contact id. It stays null
                    // when getContactUri returns null.
                    if (photoUri == null) {
                        Uri contactUri = MessageUtils.getContactUri(getContactId());
                        if (contactUri != null) {
                            photoUri = contactUri.toString();
                        }
                    }

                    int colorRes = getColorResource();
                    // A referring contact's non-zero color takes the place of this message's own
                    // color.
                    if (referringContact != null && referringContact.getColorResId() != 0) {
                        colorRes = referringContact.getColorResId();
                    }

                    // With colorRes 0 the text colors are left unchanged. Only bindImages below
                    // gets a substitute color.
                    if (colorRes != 0) {
                        finalColor = ContextCompat.getColor(
                                smartImageViewLayout.getContext(),
                                colorRes);
                    }

                    if (personName == null || personName.trim().isEmpty()) {
                        textView.setText(getSenderNumber());
                    } else {
                        textView.setText(personName);
                    }

                    if (colorRes != 0) {
                        textView.setTextColor(finalColor);
                    }

                    if (shownMessageNameView != null) {
                        if (personName == null || personName.trim().isEmpty()) {
                            shownMessageNameView.setText(getSenderNumber());
                        } else {
                            shownMessageNameView.setText(personName);
                        }

                        if (colorRes != 0) {
                            shownMessageNameView.setTextColor(finalColor);
                        }
                    }

                    if (colorRes == 0) {
                        colorRes = R.color.avatar_color_4;
                    }
                    // One avatar is bound: one color, one photo URI and one first letter. The
                    // photo URI and the letter may be null.
                    smartImageViewLayout.bindImages(new int[]{
                                    colorRes
                            },
                            new String[]{
                                    photoUri
                            },
                            new String[]{
                                    getSenderFirstLetter()
                            });
                }

                // The avatar is set square: 34 dp converted to pixels for a group incoming
                // message, otherwise 0.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                        smartImageViewLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = layoutParams.width = (int) avatarSize;
                    smartImageViewLayout.requestLayout();
                }

                // GONE removes the name line from the layout, while INVISIBLE keeps the avatar
                // view in place at its new size.
                textView.setVisibility(avatarSize != 0 ? View.VISIBLE : View.GONE);
                smartImageViewLayout.setVisibility(avatarSize != 0 ? View.VISIBLE : View.INVISIBLE);
            }
        };
    }

    @Override
    public boolean isDateHidden() {
        return dateHidden;
    }

    /**
     * Passing true sets dateHidden, so isDateHidden then returns true.
     */
    public void hideDate(boolean show) {
        this.dateHidden = show;
    }

    public long getLastThreadOpen() {
        return lastThreadOpen;
    }

    /**
     * Skips parts whose type contains "application" and returns the first other type. For example,
     * [application/smil, image/png] gives image/png. A part with a null type ends the scan with an
     * empty string, as do SMS messages and lists made only of application parts.
     */
    @Override
    public String getMimeType() {
        if (isMms()) {
            for (MmsModel part : mmsParts) {
                if (part.getMimeType() == null) {
                    return "";
                } else if (!part.getMimeType().contains("application")) {
                    return part.getMimeType();
                }
            }
        }
        return "";
    }

    public void setLastAnalyzed(long lastAnalyzed) {
        this.lastAnalyzed = lastAnalyzed;
    }

    @Override
    public boolean isTileUrl() {
        // True when MessageUtils.isUrl accepts the text and setNoTileUrl(true) has not been
        // called.
        return MessageUtils.isUrl(getText()) && !noTileUrl;
    }

    public long getLastAnalyzed() {
        return lastAnalyzed;
    }

    /**
     * Runs on the main thread for every BusEvent on the default bus, because every instance
     * registers itself at construction.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent busEvent) {
        switch (busEvent.getType()) {
            case UPDATE_MESSAGE:
                if (busEvent.getPayload() != null && busEvent.getPayload() instanceof MessageModel) {
                    MessageModel msg = (MessageModel) busEvent.getPayload();
                    // A MessageModel payload updates the type when its messageId matches either
                    // this messageId or baseId. MESSAGE_UPDATED is then posted with this instance,
                    // not the payload.
                    if (messageId == msg.messageId) {
                        setType(msg.getType());
                        EventBus.getDefault().post(new BusEvent<>(this, BusEvent.EventType.MESSAGE_UPDATED));
                    } else if (baseId == msg.messageId) {
                        setType(msg.getType());
                        EventBus.getDefault().post(new BusEvent<>(this, BusEvent.EventType.MESSAGE_UPDATED));
                    }
                } else if (busEvent.getPayload() != null && busEvent.getPayload() instanceof HashMap) {
                    // A scheduled message was sent and received its final id
                    HashMap<String, Object> map = (HashMap<String, Object>) busEvent.getPayload();
                    // Both keys must exist, msg_id must be an Integer, and message must be a model
                    // with this messageId. The old id then moves to oldId, the cached getId value
                    // is cleared so it follows the new id, and the message stops being scheduled.
                    // For example, messageId 5 with msg_id 812 leaves oldId 5 and messageId 812.
                    if (map.containsKey("message") && map.containsKey("msg_id")) {
                        Object message = map.get("message");
                        Object id = map.get("msg_id");
                        if (id instanceof Integer && message instanceof MessageModel) {
                            if (messageId == ((MessageModel) message).messageId) {
                                oldId = messageId;
                                mId = null;
                                messageId = (Integer) id;
                                scheduled = false;
                                EventBus.getDefault().post(new BusEvent<>(this, BusEvent.EventType.SCHEDULED_MESSAGE_SENT));
                            }
                        }
                    }
                }
                break;
            case MMS_LIMIT_EXCEEDED:
                if (busEvent.getPayload() != null && busEvent.getPayload() instanceof MessageModel) {
                    MessageModel msg = (MessageModel) busEvent.getPayload();
                    // Matches through equals, which compares getId values, so an MMS can match
                    // another model by its content URI as well as by message id.
                    if (equals(msg)) {
                        setType(msg.getType());
                        EventBus.getDefault().post(new BusEvent<>(this, BusEvent.EventType.MESSAGE_UPDATED));
                    }
                }
                break;
            default:
                break;
        }
    }

    public boolean isSentToGroup() {
        return sentToGroup;
    }

    public void setSentToGroup(boolean sentToGroup) {
        this.sentToGroup = sentToGroup;
    }

    public int getOldId() {
        // 0 until onEvent replaces the id of a scheduled message.
        return oldId;
    }

    /**
     * Returns the same flag as isScheduled.
     */
    public boolean getScheduled() {
        return scheduled;
    }

    @Override
    public Date getScheduledAt() {
        // Uses date, while getCreatedAt uses setupTime for a scheduled message whose setupTime is
        // positive.
        return new Date(date);
    }
}
