/*
 * Binds a FastContactsAdapter.ViewHolder's view fields to children of an inflated row by resource
 * id; ButterKnife.bind in the ViewHolder constructor runs this constructor.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.stfalcon.chatkit.utils.ShapeImageView;

public class FastContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
    public FastContactsAdapter$ViewHolder_ViewBinding(FastContactsAdapter.ViewHolder holder, View view) {
        // Required lookups throw if the id is absent or the view has another type.
        holder.mNameTextView = Utils.findRequiredViewAsType(view, R.id.display_name_text, "field 'mNameTextView'", TextView.class);
        holder.mPhoneTextView = Utils.findRequiredViewAsType(view, R.id.phone_text, "field 'mPhoneTextView'", TextView.class);
        holder.mAvatarTextView = Utils.findRequiredViewAsType(view, R.id.avatar_text_view, "field 'mAvatarTextView'", TextView.class);
        holder.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.avatar_image_view, "field 'mAvatarImageView'", ShapeImageView.class);
        // Optional lookup: a layout without action_button leaves mActionButton null.
        holder.mActionButton = Utils.findOptionalViewAsType(view, R.id.action_button, "field 'mActionButton'", ImageButton.class);
    }

    /**
     * Nothing to release; the fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
