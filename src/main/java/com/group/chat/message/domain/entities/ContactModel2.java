/*
 * Plain contact holder with four public fields whose equality matches phone numbers and, when both
 * are present, display names.
 */
package com.group.chat.message.domain.entities;

import android.telephony.PhoneNumberUtils;

public class ContactModel2 {

    public String _id;
    public String lookupKey;
    public String displayName;
    public String phoneNumber;

    public ContactModel2() {
        super();
    }

    /**
     * Identity equality unless both phone numbers are non-empty: then PhoneNumberUtils.compare
     * decides, any Throwable counts as unequal, and non-empty names on both sides must also match
     * exactly. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        if (obj instanceof ContactModel2) {
            ContactModel2 other = (ContactModel2) obj;
            if (phoneNumber != null && other.phoneNumber != null && !phoneNumber.isEmpty() && !other.phoneNumber.isEmpty()) {
                try {
                    equals = PhoneNumberUtils.compare(phoneNumber, other.phoneNumber);
                } catch (Throwable thr) {
                    equals = false;
                }
                if (displayName != null && !displayName.isEmpty() && other.displayName != null && !other.displayName.isEmpty()) {
                    equals = equals & displayName.equals(other.displayName);
                }
            }
        }
        return equals;
    }
}
