/*
 * Runs when AdmobViewHolder's constructor calls ButterKnife.bind, looking up R.id.adView in the
 * inflated row and storing it as a UnifiedNativeAdView; a missing or wrongly typed view makes the
 * lookup throw.
 */
package com.group.chat.message.presentation.messenger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.group.chat.message.R;

public class MessengerAdapter$AdmobViewHolder_ViewBinding implements Unbinder {
  public MessengerAdapter$AdmobViewHolder_ViewBinding(MessengerAdapter.AdmobViewHolder holder,
      View source) {
    holder.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", UnifiedNativeAdView.class);
  }

  @Override
  public void unbind() {
  }
}
