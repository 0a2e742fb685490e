/*
 * Fills the seven view fields of a FacebookAdViewHolder when its constructor calls
 * ButterKnife.bind on a view_facebook_ad row. Every id must exist in that layout with the listed
 * type, or the lookup throws naming the field.
 */
package com.group.chat.message.presentation.messenger;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.group.chat.message.R;

public class MessengerAdapter$FacebookAdViewHolder_ViewBinding implements Unbinder {
  public MessengerAdapter$FacebookAdViewHolder_ViewBinding(MessengerAdapter.FacebookAdViewHolder holder,
      View source) {
    // adView is a FrameLayout here, unlike the RelativeLayout of the contextual and Smaato rows,
    // because this row uses its own layout; it is the only view bindFacebookAd registers as
    // clickable with the ad.
    holder.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", FrameLayout.class);
    holder.appIcon = Utils.findRequiredViewAsType(source, R.id.ad_app_icon, "field 'appIcon'", ImageView.class);
    holder.adHeadline = Utils.findRequiredViewAsType(source, R.id.ad_headline, "field 'adHeadline'", TextView.class);
    holder.adBody = Utils.findRequiredViewAsType(source, R.id.ad_body, "field 'adBody'", TextView.class);
    holder.adPrivacyInfo = Utils.findRequiredViewAsType(source, R.id.ad_privacy_info, "field 'adPrivacyInfo'", ImageView.class);
    holder.adText = Utils.findRequiredViewAsType(source, R.id.ad_text, "field 'adText'", RelativeLayout.class);
    holder.mediaView = Utils.findRequiredViewAsType(source, R.id.native_ad_media, "field 'mediaView'", MediaView.class);
  }

  @Override
  public void unbind() {
  }
}
