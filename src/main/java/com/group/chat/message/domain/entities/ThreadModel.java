/*
 * Models one conversation thread for a message list. It holds the thread id, the contacts and the
 * in-memory messages (newest at index 0), plus a snippet, unread and group counters, and
 * delivered, read and thread-open timestamps. Instances are built from a Cursor row, a server
 * JsonObject, a Parcel, a single MessageModel or a bare id, and writeToParcel must write fields in
 * exactly the order the Parcel constructor reads them. Display helpers derive the title, subtitle,
 * last-message text, status and avatar color from these fields, and a few of them fill address or
 * phoneNumber as a side effect. ThreadComparator puts pinned threads first, then newer dates.
 */
package com.group.chat.message.domain.entities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.chat.message.R;
import com.group.chat.message.common.BackgroundResourceIds;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.settings.ChatPreferences;
import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;

public class ThreadModel implements Parcelable
{
    /**
     * Static, so it is shared by every instance: getColorIndex sets it only when called with
     * sender 0, and each later call with a positive sender, on any thread, offsets from the last
     * value set.
     */
    private static int startIndex = 0;

    /**
     * Short keys read by the JsonObject constructor; a missing key leaves the matching field at
     * its default.
     */
    public static final String KEY_MESSAGES_COUNT = "mc";
    public static final String KEY_CONTACT_ID = "ci";
    public static final String KEY_SNIPPET_TYPE = "st";
    public static final String KEY_CONTACT_URI = "cu";
    public static final String KEY_SNIPPET = "s";
    public static final String KEY_UNREAD = "u";
    public static final String KEY_CONTACTS = "c";
    public static final String KEY_DATE = "d";
    public static final String KEY_THREAD_ID = "t";
    public static final String KEY_PHONE = "p";
    public static final String KEY_ADDRESS = "a";
    public static final String KEY_LAST_DELIVERED = "ld";
    public static final String KEY_LAST_READ = "lr";
    public static final String KEY_LAST_THREAD_OPEN = "lto";
    public static final String KEY_LOOKUP_KEY = "lk";

    /**
     * Column order matches getCursor position by position, and the Cursor constructor reads these
     * names back. "address" carries phoneNumber and "display_name" carries the address field.
     */
    public static final String[] columns = {"thread_id", "address", "display_name", "body", "date", "_id", "contact_id",
            "lookup", "is_contact"};

    /**
     * -1 marks an id that is not set: equals ignores it, and every constructor except the Parcel
     * one prints a stack trace when it is still -1.
     */
    private long threadId = -1L;
    ArrayList<ContactModel> contacts = new ArrayList<>();
    ArrayList<MessageModel> messages = new ArrayList<>();
    /**
     * -1 means the direction of the snippet is unknown, so no "You: " prefix is added. 1 is read
     * as received, -5 as scheduled, and setDeliverAndRead sets 2 when the outgoing time matches
     * date.
     */
    private int snippetType = -1;
    int unreadCounter;
    private int messageCount;
    boolean isSelected;
    private String contactUri;
    private String contactId;
    private String lookupKey;
    String address;
    String phoneNumber;
    long date;
    private String snippet;
    /**
     * Created by the Parcel, Cursor and MessageModel constructors only, so getException returns
     * null for threads built from a JsonObject or a bare id.
     */
    private Exception mException;
    private boolean isNew;
    private boolean snippetEmpty;
    private boolean rcsThread;

    private int stackWeight;
    boolean isMultiple;
    /**
     * Despite its name it caches the value returned by getColorIndexFrom, a color resource id, not
     * a position.
     */
    private int colorIndex;
    private boolean pinned;
    private boolean messagesTobeAdded;
    private int newMessagesCount;
    private int scheduledMessageId;
    /**
     * These three timestamps are compared against date in getLastMessageStatus, and
     * setDeliverAndRead only ever moves them forward.
     */
    private long lastDelivered;
    private long lastRead;
    private long lastThreadOpen;
    // number of group messages in this thread
    private int groupMessages;
    private int oneToOneMessages;
    private boolean readingStarted;

    private int searchId = -1;

    private boolean isContactThread = false;

    /**
     * Only exposed through getBackUpMessages; it is neither parcelled nor copied.
     */
    private ArrayList<MessageModel> backUpMessages = new ArrayList<>();

    private long oldThreadId = -1L;
    private long alternateThreadId = -1L;

    public static final Creator<ThreadModel> CREATOR = new Creator<ThreadModel>()
    {
        @Override
        public ThreadModel createFromParcel(Parcel in)
        {return new ThreadModel(in);}

        @Override
        public ThreadModel[] newArray(int size)
        {return new ThreadModel[size];}
    };

    // thread id of the tutorial thread
    public static final int TUTORIAL_THREAD_ID = -200;

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting or reordering a field
     * on one side only shifts every later read. Fields that are not parcelled (pinned,
     * stackWeight, colorIndex, isNew, oldThreadId, backUpMessages and others) come back with their
     * defaults.
     */
    protected ThreadModel(Parcel in)
    {
        mException = new Exception();
        threadId = in.readLong();
        contacts = in.createTypedArrayList(ContactModel.CREATOR);
        address = in.readString();
        phoneNumber = in.readString();
        // The position is saved so the typed list can be read again if building it fails.
        int messagesStart = in.dataPosition();
        try
        {
            // Just in case the messages are too much.
            messages = in.createTypedArrayList(MessageModel.CREATOR);
        }
        catch (OutOfMemoryError e)
        {
            // The Parcel position is restored and the typed list is skipped element by element: a
            // count, then for each element an int marker, with the object only when the marker is
            // non-zero. The parsed objects are thrown away, so every later field still lines up
            // while the thread keeps no messages.
            messages = new ArrayList<>();
            in.setDataPosition(messagesStart);
            int skipCount = in.readInt();
            for (int i = 0; i < skipCount; i++)
            {
                if (in.readInt() != 0)
                    MessageModel.CREATOR.createFromParcel(in);
            }
        }

        date = in.readLong();
        unreadCounter = in.readInt();
        isSelected = in.readByte() != 0;
        contactUri = in.readString();
        contactId = in.readString();
        snippet = in.readString();
        snippetType = in.readInt();
        messageCount = in.readInt();
        searchId = in.readInt();
        isMultiple = in.readByte() != 0;
        messagesTobeAdded = in.readByte() != 0;
        lastDelivered = in.readLong();
        lastRead = in.readLong();
        lastThreadOpen = in.readLong();
        MessageUtils.log("Read Receipts", "constructor from parcel, lastRead: " + lastRead);
        lookupKey = in.readString();
        groupMessages = in.readInt();
        oneToOneMessages = in.readInt();
        isContactThread = in.readByte() != 0;
        rcsThread = in.readByte() != 0;
        alternateThreadId = in.readLong();

        // just in case thread id exception
        if(threadId == -1 && !isContactThread)
            new Exception().printStackTrace();
    }

    public void addContacts(ContactModel model)
    {
        contacts.add(model);
    }

    public void addMessage(MessageModel model)
    {
        // Inserting at 0 keeps the newest message first, which every "last message" helper relies
        // on.
        messages.add(0, model);
    }

    public boolean areMessagesTobeAdded()
    {
        return messagesTobeAdded;
    }

    /**
     * The new thread gets its own lists, but they hold the same ContactModel and MessageModel
     * objects as this one. Fields not assigned here, such as contactId, alternateThreadId,
     * isContactThread, pinned and rcsThread, keep the defaults of ThreadModel(long).
     */
    public ThreadModel copy()
    {
        ThreadModel model = new ThreadModel(this.getThreadId());
        model.setPhoneNumber(phoneNumber);
        model.setAddress(address);
        model.setMessageCount(messageCount);
        model.setDate(date);
        model.setUnreadCounter(this.getUnreadCount());
        model.messages.addAll(this.getMessages());
        model.contacts.addAll(this.getContacts());
        model.contactUri = contactUri;
        model.snippet = snippet;
        model.snippetType = snippetType;
        model.searchId = searchId;
        model.isMultiple = isMultiple;
        model.messagesTobeAdded = messagesTobeAdded;
        model.stackWeight = stackWeight;
        model.lastDelivered = lastDelivered;
        model.lastRead = lastRead;
        model.lastThreadOpen = lastThreadOpen;
        MessageUtils.log("Read Receipts", "copy() lastRead: "+lastRead);
        model.lookupKey = lookupKey;
        model.readingStarted = readingStarted;
        model.groupMessages = groupMessages;
        model.oneToOneMessages = oneToOneMessages;

        return model;
    }

    /**
     * Unlike unreadCounter, the group and one-to-one counters have no floor at zero.
     */
    public void decrementGroupMessages()
    {
        groupMessages--;
    }

    public void decrementOneToOneMessages()
    {
        oneToOneMessages--;
    }

    // to create the object from the cursor
    public ThreadModel(Context context, Cursor cursor)
    {
        mException = new Exception();

        // More than four columns is read as a thread row shaped like columns; anything narrower is
        // treated as a contacts row and handed to createThreadModel.
        if (cursor.getColumnCount() > 4)
        {
            int indexId = cursor.getColumnIndex("thread_id");
            int indexNumber = cursor.getColumnIndex("address");
            int indexPerson = cursor.getColumnIndex("display_name");
            int indexSnippet = cursor.getColumnIndex("body");
            int indexDate = cursor.getColumnIndex("date");
            int indexSearchId = cursor.getColumnIndex("_id");
            int contactIdIndex = cursor.getColumnIndex("contact_id");
            int lookupIndex = cursor.getColumnIndex("lookup");
            try
            {
                // Reading is_contact is wrapped so that a column type that cannot be read as an
                // int leaves isContactThread false instead of aborting construction.
                int isContactIndex = cursor.getColumnIndex("is_contact");
                if(isContactIndex != -1)
                    isContactThread = cursor.getInt(isContactIndex) == 1;
            }
            catch(Exception e) {}

            if (indexId != -1)
            {
                try
                {
                    // getLong is tried first, and getInt is the fallback if the cursor refuses it.
                    threadId = cursor.getLong(indexId);
                }
                catch (Exception e)
                {
                    threadId = cursor.getInt(indexId);
                }
            }
            if (indexNumber != -1)
            {
                phoneNumber = cursor.getString(indexNumber);
            }
            if (indexPerson != -1)
            {
                address = cursor.getString(indexPerson);
            }
            if (indexSnippet != -1)
            {
                snippet = cursor.getString(indexSnippet);
            }
            if (indexDate != -1)
            {
                date = MessageUtils.normalizeDate(cursor.getLong(indexDate));
            }
            // When no display name is present, the number doubles as the address, so getTitle and
            // hasContactSaved still have text to use.
            if (address == null)
            {
                address = phoneNumber;
            }
            if (indexSearchId != -1)
            {
                searchId = cursor.getInt(indexSearchId);
            }
            if (contactIdIndex != -1)
            {
                contactId = cursor.getString(contactIdIndex);
            }
            // A contact entry is built only when the row has a lookup column, from the display
            // name, number, contact id and lookup key already read.
            if (lookupIndex != -1)
            {
                lookupKey = cursor.getString((lookupIndex));
                ContactModel model = new ContactModel();
                model.setDisplayName(address);
                model.setPhoneNumber(phoneNumber);
                try
                {
                    Log.i("Thread Info", "Create Thread: " + MessageUtils.formatForLog(phoneNumber));
                }
                catch (Throwable t) {}
                model.setId(contactId);
                model.setLookupKey(lookupKey);
                contacts.add(model);
            }
            messages = new ArrayList<>();
        }
        else
        {
            // Fills phoneNumber, address, contactId and lookupKey from the contacts row, and marks
            // the thread as a contact thread with date -1.
            createThreadModel(context, cursor);
        }

        // just in case thread id exception
        if(threadId == -1)
            new Exception().printStackTrace();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ThreadModel)
        {
            ThreadModel model2 = (ThreadModel) o;

            // Two threads are equal when they share a real thread id. Otherwise equality falls
            // back to Object identity, so two separate threads that both have id -1 are never
            // equal.
            if (this.threadId == model2.threadId && threadId != -1)
            {
                return true;
            }
        }
        return super.equals(o);
    }

    public String getAddress()
    {
        return address;
    }

    public long getAlternateThreadId()
    {
        return alternateThreadId;
    }

    public ArrayList<MessageModel> getBackUpMessages()
    {
        return backUpMessages;
    }

    /**
     * A negative sender returns the cached color if one is set, else a color picked by
     * getIndexFromTitle(32), which spans the 32 slots that colorSuffix can produce. With sender 0
     * the title hash mod 6 becomes the shared startIndex, and later positive senders are offset by
     * it before colorSuffix maps them. Example: a title "Ab" sums to 163, and 163 % 6 = 1, so
     * startIndex is 1 and sender 2 maps through colorSuffix(3).
     */
    public int getColorIndex(int sender)
    {
        if (sender < 0)
        {
            if(colorIndex > 0)
                return colorIndex;
            else
                return getColorIndexFrom(getIndexFromTitle(32));
        }

        //Set the start index.
        if (sender == 0)
        {
            int l = getIndexFromTitle(6);
            if (l > -1)
            {
                startIndex = l;
            }
        }

        int colorId = colorSuffix(sender + startIndex);
        colorIndex = getColorIndexFrom(colorId);
        return colorIndex;
    }

    /**
     * Any failed lookup, such as index -1 from a null title or an index past the table, falls back
     * to R.color.avatar_color_4.
     */
    private int getColorIndexFrom(int index)
    {
        try
        {
            return BackgroundResourceIds.colorResIds[index];
        }
        catch(Exception e)
        {
            return R.color.avatar_color_4;
        }
    }

    /**
     * Looks up the display name and photo uri of the contact with the given phone number.
     */
    public String[] getContactDetails(Context context, String phone)
    {
        String[] contactDetails;

        if (phone != null && !phone.isEmpty())
        {
            Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

            String[] projection = new String[]
            {
             ContactsContract.Contacts.DISPLAY_NAME,
             ContactsContract.Contacts.PHOTO_URI
            };

            Cursor cur = context.getContentResolver().query(phoneLookupUri, projection, null, null, null);

            if (cur != null)
            {
                String name = null;
                String contactImage = null;

                try
                {
                    // If there is no first row, both entries stay null but a two-element array is
                    // still returned.
                    if (cur.moveToFirst())
                    {
                        int nameIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                        int uriIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI);

                        if(nameIndex != -1)
                        {
                            name = cur.getString(nameIndex);
                        }
                        if(uriIndex != -1)
                        {
                            contactImage = cur.getString(uriIndex);
                        }
                    }
                    // Return contact information.
                    contactDetails = new String[]{name, contactImage};
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // On a read error the values read before the failure are still returned, and
                    // the cursor is closed in finally either way.
                    contactDetails = new String[]{name, contactImage};
                }
                finally
                {
                    if (cur != null)
                    {
                        cur.close();
                    }
                }
            }
            else
            {
                contactDetails = new String[0];
            }
        }
        else
        {
            contactDetails = new String[0];
        }

        return contactDetails;
    }

    public String getContactId()
    {
        // Falls back to the contact's id only when exactly one contact is held; groups return the
        // stored contactId, which may be null.
        if (contactId == null && contacts.size() == 1 && contacts.get(0) != null)
        {
            return contacts.get(0).getId();
        }
        return contactId;
    }

    public String getContactUri()
    {
        if (contactUri == null && contacts.size() == 1 && contacts.get(0) != null)
        {
            return contacts.get(0).getContactUri();
        }
        return contactUri;
    }

    public ArrayList<ContactModel> getContacts()
    {
        return contacts;
    }

    /**
     * Values are in the same order as columns, so a row built from this array reads back through
     * the Cursor constructor with the same fields.
     */
    public Object[] getCursor()
    {
        return new Object[]{threadId, phoneNumber, address, snippet, date, searchId, contactId, lookupKey, isContactThread ? 1 : 0};
    }

    public long getDate()
    {
        return date;
    }

    public Exception getException()
    {
        return mException;
    }

    public String getFormattedSnippet()
    {
        // A snippet recognised by MessageUtils.isMagicCard is replaced by fixed text, so the raw
        // card content is never shown.
        if (MessageUtils.isMagicCard(snippet))
        {
            return "shared a Magic Card";
        }
        return snippet;
    }

    public int getGroupMessagesCount()
    {
        return groupMessages;
    }

    /*
     * Get International Phone
     */
    public String getInternationalPhone(Context context)
    {
        if (context != null)
        {
            // Falls back to the raw phoneNumber when there is no context or formatting returns
            // null.
            String localisedPhone = MessageUtils.formatPhoneNumber(context, phoneNumber, true);

            if (localisedPhone != null)
            {
                return localisedPhone;
            }
        }

        return phoneNumber;
    }

    public long getLastDelivered()
    {
        return lastDelivered;
    }

    public ArrayList<MessageModel> getLastFiveMessages()
    {
        // Starts from the newest message, so this returns up to five texted messages going from
        // newest to older.
        if(messages != null && messages.size() > 0)
        {
            return getPreviousFiveMessages(messages.get(0));
        }

        return new ArrayList<>();
    }

    /**
     * Builds the preview line for the list. The tutorial thread shows the message at the saved
     * tutorial position, or the last index when that position is negative. Otherwise, with no
     * messages the snippet is used, prefixed "You: " when snippetType is known and not 1 and the
     * sender is not shown. With messages, the newest one decides: type 1 or showMessageSender
     * gives no prefix. Example: an outgoing SMS "hi" with showMessageSender false gives "You: hi".
     */
    public String getLastMessage(Context context, boolean showMessageSender)
    {
        if(threadId == TUTORIAL_THREAD_ID && context != null)
        {
            ChatPreferences preferences = ChatPreferences.getInstance(context);
            if(!preferences.isTutorialShown())
            {
                int position = preferences.getTutorialPosition();
                if(position < 0)
                {
                    position = messages.size() - 1;
                }

                if(position>=0 && messages != null && messages.size() > position)
                    return messages.get(position).getText();
            }
        }
        String text = "";
        if(messages.size() == 0 || messages.get(0) == null)
        {
            if(snippetType == -1)
            {
                text = getFormattedSnippet();
            }
            else
            {
                // outgoing messages
                if(snippetType != 1 && !showMessageSender)
                    text = "You: ";

                text += getFormattedSnippet();
            }

        }
        else
        {
            MessageModel lastMessage = messages.get(0);
            if (lastMessage.getType() == 1 || showMessageSender)
                // received messages
            {
                text = "";
            }
            else
                // outgoing messages
            {
                text = "You: ";
            }

            String preText = "";

            // SMS text is used as-is, except tile URLs, which show fixed card text.
            if (!lastMessage.isMms())
            {
                if(lastMessage.isTileUrl())
                {
                    text += "shared a Magic Card";
                }
                else
                {
                    text += lastMessage.getSmsBody();
                }
            }
            else
            {
                // For MMS, the text part wins; without text, a description of the attachment's
                // MIME type, or a sticker, is used instead.
                String i = lastMessage.getText();
                if(i != null && !i.isEmpty())
                {
                    preText += i;
                }
                else
                {
                    preText += MessageUtils.getAttachmentDescription(context, lastMessage.getMimeType(), lastMessage.isSticker());
                }

                if (!showMessageSender)
                {
                    text += preText;
                }
                else
                {
                    // When the sender is shown, an MMS preview is left empty.
                    text = "";
                }

            }
        }
        return text;
    }

    /**
     * Returns the newest message's id, or an empty string when no messages are loaded.
     */
    public String getLastMessageId()
    {
        if(messages.size() == 0)
        {
            return "";
        }
        return messages.get(0).getId();
    }

    /**
     * Checks are applied in order: a FAILED or SCHEDULED newest message wins, then snippetType -5,
     * then the timestamps against date. Example with date 1000: lastRead 1000 gives READ; lastRead
     * 900, lastDelivered 1000 and lastThreadOpen 1200 gives READ; the same with lastThreadOpen 500
     * gives DELIVERED; lastDelivered 900 gives SENT.
     */
    public b_2.b_3 getLastMessageStatus()
    {
        if(messages.size() != 0 &&
                (messages.get(0).getStatus() == b_2.b_3.FAILED ||
                        messages.get(0).getStatus() == b_2.b_3.SCHEDULED))
        {
            return messages.get(0).getStatus();
        }
        if(snippetType == -5)
        {
            return b_2.b_3.SCHEDULED;
        }

        if(lastRead >= date)
        {
            return b_2.b_3.READ;
        }
        else if(lastDelivered >= date)
        {
            if(lastThreadOpen >= date)
                return b_2.b_3.READ;
            return b_2.b_3.DELIVERED;
        }
        else
        {
            return b_2.b_3.SENT;
        }
    }

    public long getLastRead()
    {
        return lastRead;
    }

    public MessageModel getLastReceivedMessage()
    {
        // The scan runs from index 0, so the newest received message (type 1) is returned, or null
        // if none is loaded.
        for(int i=0; i < messages.size(); i++)
        {
            MessageModel message = messages.get(i);
            if(message != null && message.getType() == 1)
                return message;
        }
        return null;
    }

    public MessageModel getLastSentMessage()
    {
        // The newest message whose type is anything other than 1 counts as sent.
        for(int i=0; i < messages.size(); i++)
        {
            MessageModel message = messages.get(i);
            if(message != null && message.getType() != 1)
                return message;
        }
        return null;
    }

    public long getLastThreadOpen()
    {
        return lastThreadOpen;
    }

    /**
     * Returns at most the five newest entries; null entries are skipped without being replaced, so
     * fewer than five can be returned even when more messages exist.
     */
    public ArrayList<MessageModel> getLatestMessages()
    {
        ArrayList<MessageModel> list = new ArrayList<>();
        if(messages != null && messages.size() > 0)
        {
            int max = 5;
            if (messages.size() < 5)
            {
                max = messages.size();
            }
            for (int i = 0; i < max; i++)
            {
                try
                {
                    MessageModel message = messages.get(i);
                    if (message != null)
                    {
                        list.add(message);
                    }
                }
                catch (Exception ex){}
            }
        }

        return list;
    }

    public String getLookupKey()
    {
        return lookupKey;
    }

    /**
     * Throws if pos is outside the loaded messages or that entry is null.
     */
    public String getMessage(int pos)
    {
        return messages.get(pos).getSmsBody() ;
    }

    public int getMessageCount()
    {
        return messageCount;
    }

    public ArrayList<MessageModel> getMessages()
    {
        return messages;
    }

    /**
     * Counts distinct message ids, leaving out scheduled messages, so duplicate entries with one
     * id count once. Example: ids 4, 4 and a scheduled 7 give 1.
     */
    public int getMessagesSize()
    {
        HashSet<Integer> messagesId = new HashSet<>();
        for (int i = 0; i < messages.size(); i++)
        {
            MessageModel message = messages.get(i);
            if(message != null && !message.isScheduled())
                messagesId.add(messages.get(i).getMessageId());
        }

        return messagesId.size();
    }

    public int getNewMessagesCount()
    {
        return newMessagesCount;
    }

    public long getOldThreadId()
    {
        return oldThreadId;
    }

    public int getOneToOneMessagesCount()
    {
        return oneToOneMessages;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    /**
     * Returns m's index in a list that also holds separator rows. One extra slot is counted each
     * time DateFormatter.a returns false for a neighbouring pair up to m. Returns -1 when m is not in
     * messages.
     */
    public int getPosition(MessageModel m)
    {
        int position = -1;
        int currentPosition = 0;

        // Trace for messages [m0, m1, m2] with m = m2, where DateFormatter.a is false for (m1, m0)
        // and true for (m2, m1): step 0 moves position to 0 then 1, step 1 to 2, step 2 to 3, so 3
        // is returned.
        while (currentPosition <= messages.indexOf(m))
        {
            position++;
            if (currentPosition < messages.indexOf(m))
            {
                if (!DateFormatter.a(messages.get(currentPosition + 1).getCreatedAt(), messages.get(currentPosition).getCreatedAt()))
                {
                    position++;
                }
            }
            currentPosition++;
        }
        return position;
    }

    /**
     * Walks from m's index toward older messages and collects up to five that have non-empty text,
     * m included. It returns an empty list when m has no text or is not in messages.
     */
    public ArrayList<MessageModel> getPreviousFiveMessages(MessageModel m)
    {
        ArrayList<MessageModel> finalMessages = new ArrayList<>();

        if(messages == null)
            return finalMessages;

        int count = 0;
        String text = m.getText();
        if (messages != null && text != null && !text.isEmpty())
        {
            int y = messages.indexOf(m);
            if(y < 0)
            {
                return finalMessages;
            }

            for (int i = y; i < messages.size() ; i++)
            {
                MessageModel model = messages.get(i);
                if(model != null)
                {
                    String modelText = model.getText();
                    if (modelText != null && !modelText.isEmpty())
                    {
                        finalMessages.add(model);
                        count++;
                    }
                    if (count == 5)
                    {
                        break;
                    }
                }
            }
        }

        return finalMessages;
    }

    public int getScheduledMessageId()
    {
        return scheduledMessageId;
    }

    public int getSearchId()
    {
        return searchId;
    }

    /*
     We need the sender first letter
     */
    public String getSenderFirstLetter()
    {
        // Address differs from the phone number:
        if (address != null && !address.equals(phoneNumber) && !address.trim().isEmpty())
        {
            return address.substring(0, 1).toUpperCase();

        }

        // Single contact:
        if(contacts.size() == 1 && contacts.get(0) != null)
        {
            // Otherwise a single contact supplies its own first letter; groups and bare numbers
            // get an empty string.
            return contacts.get(0).getSenderFirstLetter();
        }

        return "";
    }

    public String getSnippet()
    {
        return snippet;
    }

    public int getSnippetType()
    {
        return snippetType;
    }

    public int getStackWeight()
    {
        return stackWeight;
    }

    /**
     * Returns the number to show under the title, or "" for groups or when no number is known. It
     * overwrites address with getTitle(), and when the title matches the number and phoneNumber is
     * null, it fills phoneNumber and address from the first contact.
     */
    public String getSubtitle()
    {
        address = getTitle();
        // PhoneNumberUtils.compare tolerates formatting differences, so a title that is just the
        // number in another format counts as no name.
        if (address == null || PhoneNumberUtils.compare(address, phoneNumber))
        {
            if(phoneNumber == null && contacts.size() > 0 && contacts.get(0) != null && contacts.get(0).getPhoneNumber() != null)
            {
                phoneNumber = contacts.get(0).getPhoneNumber();
                address = contacts.get(0).getDisplayName();
                if(contacts.size() > 1)
                {
                    return "";
                }
                return phoneNumber;
            }
            return "";
        }
        else
        {
            if(contacts.size() > 1)
            {
                return "";
            }
            return phoneNumber;
        }
    }

    public long getThreadId()
    {
        return threadId;
    }

    /**
     * Get thread identifier for thread
     */
    public String getThreadIdentifier(Context context, String phoneNumber)
    {
        String identifier;

        if (contacts == null)
        {
            return phoneNumber;
        }

        // Get the phone numbers from the list of contacts
        ArrayList<String> list = new ArrayList<>();

        for (ContactModel contact : contacts)
        {
            if (contact.getPhoneNumber() != null)
            {
                String localisedPhone = MessageUtils.formatPhoneNumber(context, contact.getPhoneNumber(), true);

                if (localisedPhone != null)
                {
                    list.add(localisedPhone);
                }
            }
        }

        if (list.size() > 0)
        {
            String[] phoneNumbers = new String[list.size()];
            phoneNumbers = list.toArray(phoneNumbers);

            Arrays.sort(phoneNumbers);

            StringBuilder sb = new StringBuilder();
            for (String number : phoneNumbers)
            {
                sb.append(number);
            }

            identifier = sb.toString();

        }
        else
        {
            identifier = phoneNumber;
        }

        return identifier;
    }

    public String getTime(Context context)
    {
        // it is used as negative to not take into account these threads
        if(date < 0)
        {
            return "";
        }
        String timeString;
        if (context != null)
        {
            // Uses a relative span string from the platform when a context is present, and
            // MessageUtils.formatTime otherwise.
            timeString = DateUtils.getRelativeTimeSpanString(context, date, false).toString();
        }
        else
        {
            timeString = MessageUtils.formatTime(date);
        }
        return timeString;
    }

    /**
     * Joins contact names, or formatted numbers when a name is missing, and stops after two with a
     * " + N" suffix. Example: A, B, C, D gives "A, B + 2", and A, B gives "A, B". When the joined
     * result is empty, the address field is returned. The local variable shadows that field.
     */
    public String getTitle()
    {
        String address = "";


        if(contacts == null || contacts.size() < 0)
        {
            return this.address;
        }

        int i = 0;
        for (ContactModel c : contacts)
        {
            if (c.getDisplayName() != null)
            {
                address += c.getDisplayName();
            }
            else if (c.getPhoneNumber() != null)
            {
                address += MessageUtils.formatPhoneNumber(c.getPhoneNumber());
            }
            i++;
            if (i < contacts.size())
            {
                // Reaching the third contact stops the join; the count of the rest is appended
                // instead.
                if (i == 2)
                {
                    address += " + " + (contacts.size() - 2);
                    break;
                }
                address += ", ";
            }
        }

        if (address == null || address.isEmpty())
        {
            address = this.address;
        }

        return address;
    }

    public int getUnreadCount()
    {
        return unreadCounter;
    }

    public int getUnreadCounter()
    {
        return unreadCounter;
    }

    /**
     * Returns "mms/" or "sms/" plus the message id for each unread message. Duplicates collapse in
     * the HashSet, and the returned order is not the order of messages.
     */
    public String[] getUnreadIds()
    {
        if(messages == null)
        {
            return new String[0];
        }

        HashSet<String> unreadMessages = new HashSet<>();
        try
        {
            for (int i = 0; i < messages.size(); i++)
            {

                try
                {
                    MessageModel model = messages.get(i);
                    if (model != null && model.isUnread())
                    {
                        if (model.isMms())
                        {
                            unreadMessages.add("mms/" + model.getMessageId());
                        } else
                            unreadMessages.add("sms/" + model.getMessageId());
                    }
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException ex)
        {
            // messages modified while traversed
            ex.printStackTrace();
        }
        String[] unreadMessagesIds = new String[unreadMessages.size()];
        unreadMessagesIds = unreadMessages.toArray(unreadMessagesIds);

        return unreadMessagesIds;
    }

    /**
     * Any thread with several contacts counts as saved. For a single number, "saved" means the
     * shown address is not the number in any format (the title formats it). It may fill
     * phoneNumber from the first contact.
     */
    public boolean hasContactSaved()
    {
        // For the groups.
        if (contacts != null && contacts.size() > 1)
        {
            return true;
        }

        if(phoneNumber == null && contacts.size() > 0 && contacts.get(0) != null && contacts.get(0).getPhoneNumber() != null)
        {
            phoneNumber = contacts.get(0).getPhoneNumber();
            return !PhoneNumberUtils.compare(phoneNumber, address);
        }

        else if (phoneNumber != null)
        {
            return !PhoneNumberUtils.compare(phoneNumber, address);
        }
        else
        {
           return false;
        }

    }

    public boolean hasReadingStarted()
    {
        return readingStarted;
    }

    public void incrementGroupMessages()
    {
        groupMessages++;
    }

    public void incrementOneToOneMessages()
    {
        oneToOneMessages++;
    }

    public void incrementUnreadCount()
    {
        unreadCounter++;
    }

    public boolean isContactThread()
    {
        return isContactThread;
    }

    /**
     * With no loaded messages the snippet type decides: -1 counts as not by me, any type other
     * than 1 as by me.
     */
    public boolean isLastMessageByMe()
    {
        if(messages.size() == 0)
        {
            if(snippetType == -1)
                return false;
            return snippetType != 1;
        }
        return messages.get(0).getType() != 1;
    }

    public boolean isMultiple()
    {
        return isMultiple;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public boolean isRcsThread()
    {
        return rcsThread;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public boolean isSnippetEmpty()
    {
        return snippetEmpty;
    }

    /**
     * Marks every message with a matching id as read. The counter drops by one per call whether or
     * not a match was found, but never below zero.
     */
    public void markMessageAsRead(String messageId)
    {
        for (int i = 0; i < messages.size(); i++)
        {
            MessageModel model = messages.get(i);
            if(model != null && messageId.equals("" + model.getMessageId()))
                model.setUnread(false);
        }

        if (unreadCounter > 0)
        {
            unreadCounter--;
        }
    }

    /**
     * True only when the newest loaded message was received (type 1).
     */
    public boolean needFastAnswers()
    {
        return messages != null && messages.size() != 0 && messages.get(0).getType() == 1;
    }

    public void removeMessage(String messageId, OnMessageRemoveListener listener)
    {
        // Throws NumberFormatException when the id is not an integer.
        int id = Integer.parseInt(messageId);

        for (int i = 0; i < messages.size(); i++)
        {
            MessageModel message = messages.get(i);
            if(message != null && message.getMessageId() == id)
            {
                // Each removed message lowers exactly one of the group or one-to-one counters,
                // depending on how it was sent.
                if(message.isSentToGroup())
                {
                    groupMessages--;
                }
                else
                {
                    oneToOneMessages--;
                }

                messages.remove(i);
                if(message != null && message.isUnread())
                {
                    if (unreadCounter > 0)
                    {
                        unreadCounter--;
                    }
                }
                if(message != null && listener != null)
                {
                    listener.onRemove(message.getId());
                }
                // Stepping back after remove(i) keeps the element that slid into index i from
                // being skipped, so every entry with the id is removed.
                i--;
            }
        }
    }

    public void resetUnreadCounter()
    {
        unreadCounter = 0;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setAlternateThreadId(long alternateThreadId)
    {
        this.alternateThreadId = alternateThreadId;
    }

    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    public void setContactUri(String contactUri)
    {
        this.contactUri = contactUri;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    /**
     * Applies receipt timestamps from a JSON map of message id to object: key "1" is a delivered
     * time, "2" a read time, "3" a thread-open time. Each value has the stored online-time offset
     * subtracted, and each field only moves forward. Example: offset 50 and {"2": 1050} give 1000,
     * which replaces lastRead 900 but not 1200. Non-object entries are skipped.
     */
    public boolean setDeliverAndRead(Context context, JsonObject outgoingJson)
    {
        long timeDiff = 0;
        if(context != null) {
            ChatPreferences messagePreferences = ChatPreferences.getInstance(context);

            long online = messagePreferences.getOnlineTime();

            // A stored online time of -1 means no offset is applied.
            if(online != -1)
                timeDiff = online;
        }

        for(String messageId: outgoingJson.keySet())
        {
            String id = messageId;

            if (!outgoingJson.has(id))
            {
                continue;
            }

            if(!outgoingJson.get(messageId).isJsonObject())
            {
                continue;
            }

            JsonObject obj = outgoingJson.get(messageId).getAsJsonObject();

            if(obj.has("1"))
            {
                long deliverTime = obj.get("1").getAsLong() - timeDiff;
                if(lastDelivered < deliverTime)
                {
                    lastDelivered = deliverTime;
                }
            }
            if(obj.has("2"))
            {
                long readTime = obj.get("2").getAsLong() - timeDiff;
                if(lastRead < readTime)
                {
                    MessageUtils.log("Read Receipt", "doc: " +outgoingJson.toString() + "\nreceipt: " + obj.toString());
                    lastRead = readTime;
                }
            }
            if(obj.has("3"))
            {
                long threadOpenTime = obj.get("3").getAsLong() - timeDiff;
                if(lastThreadOpen < threadOpenTime)
                {
                    lastThreadOpen = threadOpenTime;
                }
            }
        }

        // True is returned only when "outgoing" equals date plus the offset; snippetType then
        // becomes 2. Receipt updates alone return false, so the listener in updateReadReceipts is
        // not called for them.
        if(outgoingJson.has("outgoing") && !outgoingJson.get("outgoing").isJsonNull())
        {
            try
            {
                long outgoingTime = outgoingJson.get("outgoing").getAsLong();
                if (outgoingTime == date + timeDiff)
                {
                    snippetType = 2;
                    return true;
                }
            }
            catch (UnsupportedOperationException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setLastDelivered(long lastSeen)
    {
        this.lastDelivered = lastSeen;
    }

    public void setLastRead(long lastRead)
    {
        MessageUtils.log("Read Receipts", "Thread lastRead: "+lastRead + "stacktrace: " + Log.getStackTraceString(new Exception()));
        this.lastRead = lastRead;
    }

    public void setLastThreadOpen(long lastThreadOpen)
    {
        this.lastThreadOpen = lastThreadOpen;
    }

    public void setMessageCount(int count)
    {
        this.messageCount = count;
    }

    public void setMessagesBeAdded(boolean messagesTobeAdded)
    {
        this.messagesTobeAdded = messagesTobeAdded;
    }

    public void setMultiple(boolean multiple)
    {
        isMultiple = multiple;
    }

    public void setNew(boolean aNew)
    {
        isNew = aNew;
    }

    public void setNewMessagesCount(int newMessagesCount)
    {
        this.newMessagesCount = newMessagesCount;
    }

    public void setOldThreadId(long oldThreadId)
    {
        this.oldThreadId = oldThreadId;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    public void setRcsThread(boolean rcsThread)
    {
        this.rcsThread = rcsThread;
    }

    public void setReadingStarted(boolean readingStarted)
    {
        this.readingStarted = readingStarted;
    }

    public void setScheduledMessageId(int scheduledMessageId)
    {
        this.scheduledMessageId = scheduledMessageId;
    }

    public void setSearchId(int searchId)
    {
        this.searchId = searchId;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public void setSnippetEmpty(boolean snippetEmpty)
    {
        this.snippetEmpty = snippetEmpty;
    }

    public void setSnippetType(int type)
    {
        this.snippetType = type;
    }

    public void setStackWeight(int stackWeight)
    {
        this.stackWeight = stackWeight;
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    /**
     * Set unread counter for thread
     */
    public void setUnreadCounter(int counter)
    {
        this.unreadCounter = counter;
    }

    /**
     * Plain Object identity, bypassing the thread-id equality in equals.
     */
    public boolean superEquals(ThreadModel threadModel)
    {
        return super.equals(threadModel);
    }

    /**
     * Update read receipts for thread
     */
    public void updateReadReceipts(Context context, OnThreadChangedListener listener)
    {
        if(context != null)
        {
            RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
            String globalIdentifier = getThreadIdentifier(context, getInternationalPhone(context));

            if (globalIdentifier != null)
            {
                boolean hasUpdated = setDeliverAndRead(context, database.getOutgoingStatus(globalIdentifier));
                if (listener != null && hasUpdated)
                {
                    listener.onThreadChanged();
                }
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must stay in the same order as the Parcel constructor's reads. Messages are written in full,
     * and the constructor's skip path depends on writeTypedList's count and per-item marker
     * format.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(threadId);
        dest.writeTypedList(contacts);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeTypedList(messages);
        dest.writeLong(date);
        dest.writeInt(unreadCounter);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(contactUri);
        dest.writeString(contactId);
        dest.writeString(snippet);
        dest.writeInt(snippetType);
        dest.writeInt(messageCount);
        dest.writeInt(searchId);
        dest.writeByte((byte) (isMultiple ? 1 : 0));
        dest.writeByte((byte) (messagesTobeAdded ? 1 : 0));
        dest.writeLong(lastDelivered);
        dest.writeLong(lastRead);
        dest.writeLong(lastThreadOpen);
        dest.writeString(lookupKey);
        dest.writeInt(groupMessages);
        dest.writeInt(oneToOneMessages);
        dest.writeByte((byte) (isContactThread ? 1 : 0));
        dest.writeByte((byte) (rcsThread ? 1 : 0));
        dest.writeLong(alternateThreadId);
    }

    /**
     * Gson getAs* calls can throw when a present key has the wrong type. For the thread id,
     * getAsLong is tried first and getAsInt on failure. Missing keys keep the defaults, such as
     * threadId -1 and snippetType -1, and messages always starts empty.
     */
    public ThreadModel(JsonObject serversideThread) throws IllegalArgumentException, NullPointerException, IndexOutOfBoundsException
    {
        if (MessageUtils.hasKey(serversideThread, KEY_THREAD_ID))
        {
            try
            {
                threadId = serversideThread.get(KEY_THREAD_ID).getAsLong();
            }
            catch (Exception e)
            {
                threadId = serversideThread.get(KEY_THREAD_ID).getAsInt();
            }
        }
        if (MessageUtils.hasKey(serversideThread, KEY_ADDRESS))
        {
            address = serversideThread.get(KEY_ADDRESS).getAsString();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_PHONE))
        {
            phoneNumber = serversideThread.get(KEY_PHONE).getAsString();
            try {
                Log.i("Thread Info", "Create Thread: " + MessageUtils.formatForLog(phoneNumber));
            }
            catch (Throwable t) {}
        }
        if (MessageUtils.hasKey(serversideThread, KEY_DATE))
        {
            date = serversideThread.get(KEY_DATE).getAsLong();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_UNREAD))
        {
            unreadCounter = serversideThread.get(KEY_UNREAD).getAsInt();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_CONTACT_URI))
        {
            contactUri = serversideThread.get(KEY_CONTACT_URI).getAsString();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_CONTACT_ID))
        {
            contactId = serversideThread.get(KEY_CONTACT_ID).getAsString();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_SNIPPET))
        {
            snippet = serversideThread.get(KEY_SNIPPET).getAsString();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_SNIPPET_TYPE))
        {
            snippetType = serversideThread.get(KEY_SNIPPET_TYPE).getAsInt();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_MESSAGES_COUNT))
        {
            messageCount = serversideThread.get(KEY_MESSAGES_COUNT).getAsInt();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_LAST_DELIVERED))
		{
            lastDelivered = serversideThread.get(KEY_LAST_DELIVERED).getAsLong();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_LAST_READ))
		{
			lastRead = serversideThread.get(KEY_LAST_READ).getAsLong();
            MessageUtils.log("Read Receipts", "constructor from json, lastRead: "+lastRead);
        }
        if (MessageUtils.hasKey(serversideThread, KEY_LAST_THREAD_OPEN))
		{
            lastThreadOpen = serversideThread.get(KEY_LAST_THREAD_OPEN).getAsLong();
        }
        if (MessageUtils.hasKey(serversideThread, KEY_LOOKUP_KEY))
        {
            lookupKey = serversideThread.get(KEY_LOOKUP_KEY).getAsString();
        }

        messages = new ArrayList<>();

        if (MessageUtils.hasKey(serversideThread, KEY_CONTACTS))
        {
            JsonArray contactsJson = serversideThread.get(KEY_CONTACTS).getAsJsonArray();
            // The contact list is replaced only by a non-empty array; an empty or missing array
            // keeps the initial empty list. Each element must be a JSON object.
            if (contactsJson.size() > 0)
            {
                contacts = new ArrayList<>();
                for (int j = 0; j < contactsJson.size(); j++)
                {
                    ContactModel model = new ContactModel(contactsJson.get(j).getAsJsonObject());
                    contacts.add(model);
                }
            }
        }
        // just in case thread id exception
        if(threadId == -1)
            new Exception().printStackTrace();
    }

    /**
     * Returns the newest message's SMS body, or the stored snippet when no usable message is
     * loaded.
     */
    public String getLastMessage()
    {
        if (messages.size() != 0 && messages.get(0) != null)
        {
            return messages.get(0).getSmsBody();
        }
        return snippet;
    }

    /**
     * Builds an otherwise empty thread; copy uses it as its base. mException stays null here.
     */
    public ThreadModel(long threadId)
    {
        // just in case thread id exception
        if(threadId == -1)
            new Exception().printStackTrace();
        this.threadId = threadId;
        messages = new ArrayList<>();
    }

    /**
     * Seeds a thread from one message, treating it as received (snippetType 1). date is set to the
     * current time, not to the message's own date.
     */
    public ThreadModel(MessageModel messageModel)
    {
        mException = new Exception();
        threadId = messageModel.getThreadId();
        messages = new ArrayList<>();
        messages.add(messageModel);
        phoneNumber = messageModel.getSenderNumber();
        address = messageModel.getPersonName();
        contactUri = messageModel.getContactImage();
        contactId = messageModel.getContactId();
        snippet = messageModel.getText();
        snippetType = 1;
        snippetType = 1;
        contacts = new ArrayList<>();
        contacts.addAll(messageModel.getContactModels());
        date = new Date().getTime();
        // just in case thread id exception
        if(threadId == -1)
            new Exception().printStackTrace();
    }

    /**
     * Maps a sender number onto 32 color slots split into six sets of sizes 6, 2, 5, 7, 6 and 6.
     * sender % 6 picks the set, (sender / 6) modulo that set's size picks the entry, and the sizes
     * of earlier sets give the offset. Example: 7 → set 1, entry (7 / 6) % 2 = 1, offset 6, result
     * 7. For 13: set 1, entry 0, result 6.
     */
    private int colorSuffix(int sender)
    {
	    final int colorSetCount = new int[]{6, 2, 5, 7, 6, 6}.length;
        final int[] colorSetSizes = new int[]{6, 2, 5, 7, 6, 6};
        int substract = sender % colorSetCount;
        int suffix = (sender / colorSetCount) % colorSetSizes[substract];

        int sum = 0;

        for (int i = 0; i < substract; i++)
        {
            sum += colorSetSizes[i];
        }

        return sum + suffix;
    }

    private void createThreadModel(Context context, Cursor cursor)
    {
        try
        {
            // getColumnIndexOrThrow raises IllegalArgumentException when a column is missing,
            // which sends control to the catch with whatever fields were read before it.
            phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactId = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
            address = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            lookupKey = cursor.getString(cursor.getColumnIndexOrThrow("lookup"));

            if (address == null)
            {
                address = phoneNumber;
            }
            // Must run after phoneNumber is read, because getInternationalPhone formats that
            // field; the formatted number then becomes both snippet and phoneNumber.
            snippet = phoneNumber = getInternationalPhone(context);
            isContactThread = true;
            // Date -1 makes getTime return "" and sorts these rows after threads with real dates
            // in ThreadComparator.
            date = -1;

            ContactModel contactModel = new ContactModel();
            contactModel.setDisplayName(address);
            contactModel.setPhoneNumber(phoneNumber);
            contactModel.setId(contactId);
            contactModel.setLookupKey(lookupKey);
            contacts.add(contactModel);
        }
        catch(IllegalArgumentException e)
        {
            snippet = phoneNumber;
            date = -1;
        }

    }

    /**
     * Sums the title's character codes and reduces them modulo noIndexes, giving 0 to noIndexes -
     * 1, or -1 when there is no title. Example: "Ab" gives 65 + 98 = 163, and 163 % 32 = 3.
     */
    private int getIndexFromTitle(int noIndexes)
    {
        int t;
        String title = getTitle();
        if (title != null)
        {
            int charSum = 0;
            for (int i = 0; i < title.length(); i++)
            {
                char c = title.charAt(i);
                charSum += (int) c;
            }

            t = charSum % noIndexes;

        }
        else
        {
            t = -1;

        }
        return t;
    }

    public interface OnMessageRemoveListener {
        void onRemove(String messageId);
    }

    public interface OnThreadChangedListener {
        void onThreadChanged();
    }

    /**
     * Pinned threads come before unpinned ones; within the same pinned state, the later date sorts
     * first, and equal dates compare as 0.
     */
    public static class ThreadComparator implements Comparator<ThreadModel>
    {
        @Override
        public int compare(ThreadModel lhs, ThreadModel rhs)
        {
            if (lhs.isPinned() && !rhs.isPinned())
            {
                return -1;
            }
            else if (!lhs.isPinned() && rhs.isPinned())
            {
                return 1;
            }
            else
            {
                if (lhs.getDate() > rhs.getDate())
                    return -1;
                if (lhs.getDate() < rhs.getDate())
                    return 1;
                return 0;
            }
        }
    }
}
