package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a_2;

import com.group.chat.message.R;
import com.stfalcon.chatkit.utils.ShapeImageView;

/**
 * Binds ContactViewHolder fields to views in the row by id. unbind leaves the fields set.
 */
public class ContactAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public ContactAdapter$ContactViewHolder_ViewBinding(ContactAdapter.ContactViewHolder target,
      View source) {
    target.mNameTextView = a_2.c(source, R.id.display_name_text, "field 'mNameTextView'", TextView.class);
    target.mPhoneTextView = a_2.c(source, R.id.phone_text, "field 'mPhoneTextView'", TextView.class);
    target.mAvatarTextView = a_2.c(source, R.id.avatar_text_view, "field 'mAvatarTextView'", TextView.class);
    target.mAvatarImageView = a_2.c(source, R.id.avatar_image_view, "field 'mAvatarImageView'", ShapeImageView.class);
    // action_button uses a different lookup than the other four views, and ContactViewHolder
    // checks this field for null.
    target.mActionButton = a_2.b(source, R.id.action_button, "field 'mActionButton'", ImageButton.class);
  }
}
