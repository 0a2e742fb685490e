/*
 * Looks up each row view by id in the inflated layout and assigns it to the matching ViewHolder
 * field. The four text and image views are required lookups that fail when the view is absent or
 * of the wrong type, while the action button lookup is optional and can leave that field null.
 * unbind releases nothing.
 */
package com.group.chat.message.presentation.contacts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {

    public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder target, View source) {
        super();
        target.mDisplayNameText = Utils.findRequiredViewAsType(source, R.id.display_name_text, "field 'mDisplayNameText'", TextView.class);
        target.mPhoneText = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'mPhoneText'", TextView.class);
        target.mAvatarTextView = Utils.findRequiredViewAsType(source, R.id.avatar_text_view, "field 'mAvatarTextView'", TextView.class);
        target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'mAvatarImageView'", ImageView.class);
        target.mActionButton = Utils.findOptionalViewAsType(source, R.id.action_button, "field 'mActionButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
    }
}
