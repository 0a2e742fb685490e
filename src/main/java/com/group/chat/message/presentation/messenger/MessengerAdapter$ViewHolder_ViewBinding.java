/*
 * Fills the eleven view fields of a thread row when ViewHolder's constructor calls
 * ButterKnife.bind on a thread_view row. Each id is looked up under the row and cast to the
 * field's type; a missing id or wrong type throws with the field name in the message. These fields
 * are what the ThreadItemView setters change, so a view added to the row must be bound here before
 * a setter can use it.
 */
package com.group.chat.message.presentation.messenger;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public class MessengerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public MessengerAdapter$ViewHolder_ViewBinding(MessengerAdapter.ViewHolder holder, View source) {
    holder.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleTextView'", TextView.class);
    holder.mTimeTextView = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'mTimeTextView'", TextView.class);
    holder.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageTextView'", TextView.class);
    holder.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'mAvatarImageView'", SmartImageViewLayout.class);
    holder.mNotifierLayout = Utils.findRequiredViewAsType(source, R.id.notifier_lyt, "field 'mNotifierLayout'", RelativeLayout.class);
    holder.mUnreadBubble = Utils.findRequiredViewAsType(source, R.id.unread_bubble, "field 'mUnreadBubble'", TextView.class);
    holder.mMessageFailed = Utils.findRequiredViewAsType(source, R.id.message_failed, "field 'mMessageFailed'", ImageView.class);
    holder.mPinImage = Utils.findRequiredViewAsType(source, R.id.pin_image, "field 'mPinImage'", ImageView.class);
    holder.mStatusImage = Utils.findRequiredViewAsType(source, R.id.statusImage, "field 'mStatusImage'", ImageView.class);
    holder.mUnreadIndicator = Utils.findRequiredViewAsType(source, R.id.unreadIndicator, "field 'mUnreadIndicator'", ImageView.class);
    // The divider is looked up with findRequiredView and no cast, since the adapter only hands it
    // as a plain View to styleAdBackground.
    holder.mDividerView = Utils.findRequiredView(source, R.id.divider, "field 'mDividerView'");
  }

  @Override
  public void unbind() {
  }
}
