/*
 * Fills the six view fields of a ContextualAdViewHolder when its constructor calls
 * ButterKnife.bind on a view_ad_common row. Each id is found under the row and cast to the field's
 * type, and a missing id or wrong type throws with the quoted field name in the message.
 */
package com.group.chat.message.presentation.messenger;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MessengerAdapter$ContextualAdViewHolder_ViewBinding implements Unbinder {
  public MessengerAdapter$ContextualAdViewHolder_ViewBinding(MessengerAdapter.ContextualAdViewHolder holder,
      View source) {
    holder.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
    holder.appIcon = Utils.findRequiredViewAsType(source, R.id.ad_app_icon, "field 'appIcon'", ImageView.class);
    holder.adHeadline = Utils.findRequiredViewAsType(source, R.id.ad_headline, "field 'adHeadline'", TextView.class);
    holder.adBody = Utils.findRequiredViewAsType(source, R.id.ad_body, "field 'adBody'", TextView.class);
    // R.id.ad_text is bound as the clickable RelativeLayout that opens the info URL; the TextView
    // inside it, R.id.ad_text_view, is not a field here and is looked up separately by the adapter
    // for coloring.
    holder.adText = Utils.findRequiredViewAsType(source, R.id.ad_text, "field 'adText'", RelativeLayout.class);
    holder.adPrivacyInfo = Utils.findRequiredViewAsType(source, R.id.ad_privacy_info, "field 'adPrivacyInfo'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
