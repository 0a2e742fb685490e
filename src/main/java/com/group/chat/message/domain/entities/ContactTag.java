/*
 * A deletable chip for the tag view, rounded with radius 20 and colored colorPrimary, that either
 * wraps a ContactModel or holds only free text.
 */
package com.group.chat.message.domain.entities;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.cunoraz.tagview.Tag;
import com.group.chat.message.R;

public class ContactTag extends Tag {

    private ContactModel mContact;

    public ContactTag(Context context, String text) {
        super(text);

        this.radius = 20f;
        this.layoutColor = ContextCompat.getColor(context, R.color.colorPrimary);
        this.deleteIcon = "\u3280";
        this.isDeletable = true;
        this.mContact = null;
    }

    /**
     * contact must be non-null; its display name becomes the tag text.
     */
    public ContactTag(Context context, ContactModel contact) {

        super(contact.getDisplayName());

        this.radius = 20f;
        this.layoutColor = ContextCompat.getColor(context, R.color.colorPrimary);
        this.deleteIcon = "\u3280";
        this.isDeletable = true;
        this.mContact = contact;
    }

    /**
     * A tag with a contact matches by ContactModel.equals, so contacts with matching phone numbers
     * are equal; two contact-less tags match by text; a contact-less tag compared with a contact
     * tag keeps the inherited result.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        if (obj instanceof ContactTag) {
            ContactTag contactTag = (ContactTag) obj;
            if (mContact != null) {
                equals = mContact.equals(contactTag.mContact);
            } else {
                if (contactTag.mContact == null) {
                    equals = text.equals(contactTag.text);
                }
            }
        }
        return equals;
    }

    public ContactModel getContact() {
        return mContact;
    }

    public void setContact(ContactModel contact) {
        text = contact.getDisplayName();
        this.mContact = contact;
    }
}
