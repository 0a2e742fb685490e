/*
 * Searches the device's phone contacts for a name or number filter and emits the matches as one
 * list of ContactModel. searchContacts returns an Observable whose body checks the contacts
 * permission, builds a SQL selection, reads phone rows sorted by display name, merges duplicate
 * rows into ContactModel2 entries, and converts those to ContactModel before emitting and
 * completing.
 */
package com.group.chat.message.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.ContactModel2;

import io.reactivex.Observable;

import java.util.ArrayList;

public class ContactSearcher {

    /**
     * Supplies both the permission check and the ContentResolver.
     */
    private Activity activity;

    public ContactSearcher(Activity activity) {
        this.activity = activity;
    }

    public Observable<ArrayList<ContactModel>> searchContacts(final String filter) {
        return Observable.create(emitter -> {
            // Checked on every subscription, since Observable.create runs the body per subscriber;
            // without permission the query is never attempted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                emitter.onError(new Throwable("Contact permission is not granted"));
                return;
            }
            ArrayList<ContactModel> contactList = new ArrayList<>();
            ArrayList<ContactModel2> contacts = new ArrayList<>();

            String selection = null;
            String[] selectionArgs = null;

            // A null filter leaves selection and args null, so every phone row is read. Otherwise
            // the name is matched case-insensitively as a substring, e.g. filter "an" becomes the
            // argument %an%.
            if (filter != null) {
                selection = "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") LIKE UPPER(?)";
                selectionArgs = new String[]{"%" + filter + "%"};

                //number search
                int firstNonZero = 0;
                for (int i = 0; i < filter.length(); i++) {
                    if (filter.charAt(i) != '0') {
                        firstNonZero = i;
                        break;
                    }
                }
                String number = filter;
                if (number.length() > 0) {
                    number = number.substring(firstNonZero);
                }
                // The number clause is added only when normalizeNumber leaves something; the args
                // array is then rebuilt with both patterns, the raw filter for the name and the
                // trimmed, normalized number for NORMALIZED_NUMBER.
                number = MessageUtils.normalizeNumber(number);
                if (!number.isEmpty()) {
                    selection += " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?";
                    selectionArgs = new String[]{"%" + filter + "%", "%" + number + "%"};
                }
            }

            Cursor cursorContactDetails;

            try {
                // A query failure is sent as the error and ends the body before any cursor is
                // read.
                cursorContactDetails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY}, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            } catch (Exception e) {
                emitter.onError(e);
                return;
            }

            try {
                if (cursorContactDetails != null && cursorContactDetails.moveToFirst()) {
                    while (!cursorContactDetails.isAfterLast()) {
                        ContactModel2 contact = new ContactModel2();
                        contact.phoneNumber = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contact.displayName = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        // indexOf relies on ContactModel2.equals, applied to an object with only
                        // number and name filled in, to decide what counts as a duplicate.
                        int duplicateIndex = contacts.indexOf(contact);
                        if (duplicateIndex == -1) {
                            contact._id = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            contact.lookupKey = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                            contacts.add(contact);
                        } else {
                            ContactModel2 duplicate = contacts.get(duplicateIndex);
                            // A kept entry is overwritten only when it has no display name and
                            // this row has one; otherwise the first row in display-name order
                            // wins.
                            if ((duplicate.displayName == null || duplicate.displayName.isEmpty()) && contact.displayName != null && !contact.displayName.isEmpty()) {
                                duplicate._id = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                duplicate.phoneNumber = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                duplicate.lookupKey = cursorContactDetails.getString(cursorContactDetails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                                duplicate.displayName = contact.displayName;
                            }
                        }
                        cursorContactDetails.moveToNext();
                    }
                }

            } finally {
                // The cursor is closed even if getColumnIndexOrThrow throws mid-loop; that
                // exception then leaves the create body, which RxJava turns into an error.
                if (cursorContactDetails != null)
                    cursorContactDetails.close();
            }

            // Entries whose ContactModel constructor throws are dropped without notice, so the
            // emitted list can be shorter than contacts.
            for (int i = 0; i < contacts.size(); i++) {
                try {
                    contactList.add(new ContactModel(contacts.get(i)));
                } catch (Exception e) {
                    //continue
                }
            }
            // A null or empty cursor still emits an empty list before completing.
            emitter.onNext(contactList);
            emitter.onComplete();
        });
    }

}
