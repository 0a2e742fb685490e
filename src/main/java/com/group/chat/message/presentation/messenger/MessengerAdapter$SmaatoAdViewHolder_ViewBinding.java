/*
 * Fills the six view fields of a SmaatoAdViewHolder when its constructor calls ButterKnife.bind on
 * a view_ad_common row, the same layout the contextual row uses. A missing id or a view of another
 * type throws.
 */
package com.group.chat.message.presentation.messenger;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.stfalcon.chatkit.utils.ShapeImageView;

public class MessengerAdapter$SmaatoAdViewHolder_ViewBinding implements Unbinder {
  public MessengerAdapter$SmaatoAdViewHolder_ViewBinding(MessengerAdapter.SmaatoAdViewHolder holder,
      View source) {
    holder.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
    // The icon must be a ShapeImageView in the layout, because bindSmaatoAd sets its circle
    // background color while Glide loads the image.
    holder.appIcon = Utils.findRequiredViewAsType(source, R.id.ad_app_icon, "field 'appIcon'", ShapeImageView.class);
    holder.adHeadline = Utils.findRequiredViewAsType(source, R.id.ad_headline, "field 'adHeadline'", TextView.class);
    holder.adBody = Utils.findRequiredViewAsType(source, R.id.ad_body, "field 'adBody'", TextView.class);
    holder.adPrivacyInfo = Utils.findRequiredViewAsType(source, R.id.ad_privacy_info, "field 'adPrivacyInfo'", ImageView.class);
    holder.adText = Utils.findRequiredViewAsType(source, R.id.ad_text, "field 'adText'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
  }
}
