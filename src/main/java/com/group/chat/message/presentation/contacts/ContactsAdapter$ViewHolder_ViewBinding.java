package com.group.chat.message.presentation.contacts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a_2;

import com.group.chat.message.R;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {

    /**
     * Finds each view by id in the inflated row and assigns it to the holder field. Each id must
     * exist in contact_view with the widget type given. The action button uses a different lookup
     * from the other four.
     */
    public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder target, View source) {
        super();
        target.mDisplayNameText = a_2.c(source, R.id.display_name_text, "field 'mDisplayNameText'", TextView.class);
        target.mPhoneText = a_2.c(source, R.id.phone_text, "field 'mPhoneText'", TextView.class);
        target.mAvatarTextView = a_2.c(source, R.id.avatar_text_view, "field 'mAvatarTextView'", TextView.class);
        target.mAvatarImageView = a_2.c(source, R.id.avatar_image_view, "field 'mAvatarImageView'", ImageView.class);
        target.mActionButton = a_2.b(source, R.id.action_button, "field 'mActionButton'", ImageButton.class);
    }

}
