/*
 * Models one contact and picks an avatar color for it; instances come from a contacts Cursor row,
 * a JsonObject with short keys, a Parcel or another contact object. getColorResId(int) derives a
 * color index from 0 to 31 and caches it in a static map keyed by the contact's color key, shared
 * by all instances; getColorIndexFrom turns an index into a color resource, and getColorIndices
 * and getPreviousColor step from that index to other color groups. Contacts with non-empty phone
 * numbers are equal when PhoneNumberUtils.compare matches them.
 */
package com.group.chat.message.domain.entities;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.google.gson.JsonObject;
import com.group.chat.message.R;
import com.group.chat.message.common.BackgroundResourceIds;
import com.group.chat.message.common.MessageUtils;

import java.util.HashMap;
import java.util.Map;

public class ContactModel implements Parcelable{

    private String displayName;
    private String _id, phoneNumber, lookupKey, contactUri;
    private boolean selected, starred, unsaved;
    private int colorIndex = -1, groupColorIndex, countryCode;

    public static final String KEY_ID = "i";
    public static final String KEY_DISPLAY_NAME = "d";
    public static final String KEY_PHONE = "p";
    public static final String KEY_LOOKUP_KEY = "lk";
    public static final String KEY_CONTACT_URI = "cu";
    /**
     * Set only by setColorResId and copy; getColorResId() returns it when positive.
     */
    private int colorResId;
    /**
     * Static, so an index cached for one color key is seen by every instance, and a reseed in
     * getColorResId(int) clears it for all of them.
     */
    private static Map<String, Integer> colorMap = new HashMap<String, Integer>();


    public ContactModel() {
        super();
    }

    /**
     * Six groups of 6, 2, 5, 7, 6 and 6 colors (32 in all): sequenceNo mod 6 picks the group,
     * sequenceNo / 6 mod the group size picks the slot, and the group's start is added. For 9:
     * group 3, slot 1, start 13, result 14.
     */
    private int colorSuffix(int sequenceNo) {
        int[] colorCounts = new int[] {
                6, 2, 5, 7, 6, 6
        };
        int showCount = 1;
        int counter = 0;
        int colorIndex = sequenceNo % colorCounts.length;
        int totalCounts = colorCounts[colorIndex];
        showCount = sequenceNo / colorCounts.length % totalCounts;

        for (int i = 0; i < colorIndex; i++)
            counter += colorCounts[i];
        return counter + showCount;

    }

    /**
     * Any exception from the lookup, such as for index -1 or one past the array, yields
     * avatar_color_4.
     */
    private static int getColorIndexFrom(int colorIndex ){
        int colorResId = R.color.avatar_color_4;
        try{
            colorResId = BackgroundResourceIds.colorResIds[colorIndex];
        }catch (Exception e){
            colorResId = R.color.avatar_color_4;
        }
        return colorResId;
    }

    /**
     * Returns requiredCount color resources, the first for the contact's own index (0 for a null
     * contact) from colorMap or getColorResId(size), which may write colorMap; requiredCount must
     * be at least 1.
     */
    public static int[] getColorIndices(ContactModel contactModel,int requiredCount,int size) {
        int currentIndex = 0;
        if (contactModel != null) {
            if (contactModel.getColorKey() != null && colorMap.containsKey(contactModel.getColorKey())) {
                currentIndex = colorMap.get(contactModel.getColorKey());
            } else {
                contactModel.getColorResId(size);
                currentIndex = contactModel.colorIndex;
            }
        }
        // Exclusive end of each color group: the running totals of the counts in colorSuffix.
        int[] maxResArray = new int[]{
                6,8,13,20,26,32
        };

        int colorLevel = 0;
        int maxRes = 0;
        boolean inRange = false;
        // For index 14 the loop passes 6, 8 and 13 and stops at 20, leaving colorLevel 3.
        for(int res:maxResArray){
            if(currentIndex>=maxRes && currentIndex<res){
                inRange = true;
                break;
            }
            colorLevel = colorLevel + 1;
            maxRes = res;
        }
        // an index outside every range falls back to the first level
        if(!inRange){
            colorLevel = 0;
        }

        int[] colorIndex = new int[requiredCount];

        colorIndex[0] = getColorIndexFrom(currentIndex);
        // Later entries start at following groups: level 5 maps to index 0, any other level to
        // maxResArray[level % 6]; from level 3, three entries use indices 14, 26 and 0.
        for(int i=1;i<colorIndex.length;i++){
            int level = colorLevel+i;
            if(level == (maxResArray.length-1)){
                currentIndex  = 0;
            }else{
                level = level%maxResArray.length;
                currentIndex = maxResArray[level];
            }
            colorIndex[i] = getColorIndexFrom(currentIndex);

        }

        return colorIndex;
    }

    /**
     * getTitle never returns null, so an empty title gives 0. For "Al", 65 + 108 = 173, which is 5
     * for length 6 and 13 for length 32.
     */
    private int getIndexFromTitle(int length) {
        int finalIndex = -1;
        String title = getTitle();
        if (title != null) {
            int sum = 0;
            for (int i = 0; i < title.length(); i++) {
                sum = sum + (int) title.charAt(i);
            }
            finalIndex = sum % length;
        }

        return finalIndex;
    }

    /**
     * Returns the color resource for the last index of the group before the contact's group,
     * finding the contact's index as getColorIndices does.
     */
    public static int getPreviousColor(ContactModel contactModel, int size){
        int currentIndex = 0;
        if (contactModel != null) {
            if (contactModel.getColorKey() != null && colorMap.containsKey(contactModel.getColorKey())) {
                currentIndex = colorMap.get(contactModel.getColorKey());
            } else {
                contactModel.getColorResId(size);
                currentIndex = contactModel.colorIndex;
            }
        }
        int[] maxResArray = new int[]{
                5,7,12,19,25,31
        };

        int colorLevel = 0;
        int maxRes = 0;
        // Matches maxRes < currentIndex <= res, so 14 stops at 19 with colorLevel 3, while 0 or
        // any index over 31 matches nothing and leaves colorLevel 6.
        for(int res:maxResArray){
            if(currentIndex>maxRes && currentIndex<=res){
                break;
            }
            colorLevel = colorLevel + 1;
            maxRes = res;
        }

        // Indices 1 to 5 wrap to 31; otherwise the previous group's end is used, so 14 gives
        // maxResArray[2] = 12 and colorLevel 6 gives 31.
        if(colorLevel==0){
            currentIndex = maxResArray[maxResArray.length-1];
        }else{
            colorLevel = colorLevel-1;
            colorLevel = colorLevel%maxResArray.length;
            currentIndex = maxResArray[colorLevel];
        }

        return getColorIndexFrom(currentIndex);
    }

    /**
     * Never null: a blank name and a blank phone yield an empty string.
     */
    private String getTitle() {
        String title = "";
        if(displayName!=null && !displayName.trim().isEmpty()){
            title = displayName;
        }else if(phoneNumber!=null && !phoneNumber.trim().isEmpty()){
            title = phoneNumber;
        }
        return title;
    }

    /**
     * Copies every field except countryCode, cached color values included.
     */
    public ContactModel copy(){
        ContactModel contactModel = new ContactModel();
        contactModel.displayName = displayName;
        contactModel._id = _id;
        contactModel.phoneNumber = phoneNumber;
        contactModel.selected = selected;
        contactModel.lookupKey = lookupKey;
        contactModel.contactUri = contactUri;
        contactModel.starred = starred;
        contactModel.unsaved = unsaved;
        contactModel.colorIndex = colorIndex;
        contactModel.groupColorIndex = groupColorIndex;
        contactModel.colorResId = colorResId;
        return contactModel;
    }

    /**
     * When both phone numbers are non-empty, PhoneNumberUtils.compare alone decides and names and
     * ids are ignored; otherwise identity decides.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        if(obj instanceof ContactModel){
            ContactModel other = (ContactModel) obj;
            if(phoneNumber!=null && other.phoneNumber!=null && !phoneNumber.isEmpty() && !other.phoneNumber.isEmpty()){
                equals = PhoneNumberUtils.compare(phoneNumber,other.phoneNumber);
            }
        }
        return equals;
    }

    /**
     * Consistent with equals: contacts with a non-empty phone number share one hash code, because
     * PhoneNumberUtils.compare can match differently formatted numbers. Otherwise uses identity.
     */
    @Override
    public int hashCode() {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            return 0;
        }
        return super.hashCode();
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * A non-null lookup key wins even when empty; the result is never null because getTitle never
     * is.
     */
    public String getColorKey() {
        if (lookupKey != null) return lookupKey;
        else if (phoneNumber != null && !phoneNumber.isEmpty()) return phoneNumber;
        else return getTitle();
    }

    public int getColorResId() {
        if (colorResId > 0) return colorResId;
        else {
            return getColorResId(-1);
        }
    }

    /**
     * With sequenceNo >= 0, reuses this key's colorMap index or stores colorSuffix(sequenceNo +
     * offset); with a negative value, uses the map, then colorIndex, then the title sum mod 32.
     * Updates the colorIndex field, but colorResId here is a local, so the field keeps its value.
     */
    public int getColorResId(int sequenceNo) {

        int colorResId;

        if (sequenceNo >= 0) {
            if (sequenceNo == 0) { // reseed the sequence offset from the title and drop cached colors
                // For title "Al" the offset becomes 5, so sequence 0 maps to colorSuffix(5) = 26.
                int lastIndex = getIndexFromTitle(6);
                if (lastIndex > -1) {
                    if (sIndexForSequnce != lastIndex) {
                        sIndexForSequnce = lastIndex;
                        // Clearing drops the indices cached for every contact, so later calls
                        // recompute them with the new offset.
                        colorMap.clear();
                    }
                }
            }

            if (getColorKey() != null && colorMap.containsKey(getColorKey())) {
                colorIndex = colorMap.get(getColorKey());
            } else {
                sequenceNo += sIndexForSequnce;
                colorIndex = colorSuffix(sequenceNo);
                colorMap.put(getColorKey(), colorIndex);
            }

            colorResId = getColorIndexFrom(colorIndex);
            return colorResId;
        }

        // no sequence: use the cached index, else derive one from the title
        if (getColorKey() != null && colorMap.containsKey(getColorKey())) {
            colorIndex = colorMap.get(getColorKey());
        }
        // The title fallback, index 13 for "Al", is written to neither colorIndex nor colorMap.
        colorResId = getColorIndexFrom(colorIndex < 0 ? getIndexFromTitle(32) : colorIndex);
        return colorResId;
    }

    public String getContactUri() {
        return this.contactUri;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return _id;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Offset from 0 to 5 added to sequence numbers in getColorResId(int); shared by all instances.
     */
    private static int sIndexForSequnce = 0;
    /**
     * Gives "+" for an unsaved contact, else the upper-cased first character of a non-blank
     * display name that differs from the phone number, else an empty string.
     */
    public String getSenderFirstLetter(){
        String firstLetter = "";
        if(this.unsaved){
            firstLetter = "+";
        }else if(displayName!=null && !displayName.equals(phoneNumber) && !displayName.trim().isEmpty()){
            firstLetter = displayName.substring(0,1).toUpperCase();
        }
        return firstLetter;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    public void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes identity and flag fields in the order the Parcel constructor reads them; color fields
     * and countryCode are not parceled, so a restored contact has colorIndex -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this._id);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.lookupKey);
        dest.writeString(this.contactUri);
        dest.writeByte(this.starred ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unsaved ? (byte) 1 : (byte) 0);
    }

    /**
     * starred, countryCode and the color fields keep their defaults.
     */
    public ContactModel(ContactModel contactModel) {
        this.displayName = contactModel.displayName;
        this._id = contactModel._id;
        this.contactUri = contactModel.contactUri;
        this.phoneNumber = contactModel.phoneNumber;
        this.selected = contactModel.selected;
        this.lookupKey = contactModel.lookupKey;
        this.unsaved = contactModel.unsaved;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the four
     * phone columns.
     */
    public ContactModel(Cursor cursor){
        setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        setId(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
        setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        setLookupKey(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)));
    }

    protected ContactModel(Parcel in) {
        this.displayName = in.readString();
        this._id = in.readString();
        this.phoneNumber = in.readString();
        this.selected = in.readByte() != 0;
        this.lookupKey = in.readString();
        this.contactUri = in.readString();
        this.starred = in.readByte() != 0;
        this.unsaved = in.readByte() != 0;
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel source) {
            return new ContactModel(source);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };

    /**
     * Each short key is optional; an absent key leaves its field null.
     */
    public ContactModel(JsonObject obj) throws IllegalArgumentException, NullPointerException, IndexOutOfBoundsException {
        this();

        if (MessageUtils.hasKey(obj, KEY_DISPLAY_NAME))
            setDisplayName(obj.get(KEY_DISPLAY_NAME).getAsString());

        if (MessageUtils.hasKey(obj, KEY_ID))
            setId(obj.get(KEY_ID).getAsString());

        if (MessageUtils.hasKey(obj, KEY_LOOKUP_KEY))
            setLookupKey(obj.get(KEY_LOOKUP_KEY).getAsString());

        if (MessageUtils.hasKey(obj, KEY_CONTACT_URI))
            setContactUri(obj.get(KEY_CONTACT_URI).getAsString());

        if (MessageUtils.hasKey(obj, KEY_PHONE))
            setPhoneNumber(obj.get(KEY_PHONE).getAsString());

    }

    /**
     * Only the four shared fields are taken; colorIndex stays -1.
     */
    public ContactModel(ContactModel2 contactModel) {
        _id = contactModel._id;
        lookupKey = contactModel.lookupKey;
        displayName = contactModel.displayName;
        phoneNumber = contactModel.phoneNumber;
    }
}
