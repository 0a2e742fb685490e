/*
 * Binds a ContactViewHolder's fields to views in the given item view by resource id, using Butter
 * Knife's lookup helpers.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.stfalcon.chatkit.utils.ShapeImageView;

public class ContactAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  /**
   * Does nothing, so after unbinding the holder's fields still refer to their views.
   */
  @Override
  public void unbind() {
  }

  public ContactAdapter$ContactViewHolder_ViewBinding(ContactAdapter.ContactViewHolder target,
      View source) {
    // Each required lookup throws if the id is absent or the view has another type, so the row
    // layout must contain these four views.
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.display_name_text, "field 'mNameTextView'", TextView.class);
    target.mPhoneTextView = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'mPhoneTextView'", TextView.class);
    target.mAvatarTextView = Utils.findRequiredViewAsType(source, R.id.avatar_text_view, "field 'mAvatarTextView'", TextView.class);
    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'mAvatarImageView'", ShapeImageView.class);
    // The optional lookup leaves mActionButton null when the layout lacks the id, which is why the
    // holder null-checks it.
    target.mActionButton = Utils.findOptionalViewAsType(source, R.id.action_button, "field 'mActionButton'", ImageButton.class);
  }
}
