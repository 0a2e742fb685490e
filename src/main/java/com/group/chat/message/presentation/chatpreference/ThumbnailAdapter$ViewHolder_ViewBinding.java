/*
 * ButterKnife binding that finds the thumbnail ImageView in a row and assigns it to the holder. It
 * fails when the id is absent or of another type, and unbind leaves the field set.
 */
package com.group.chat.message.presentation.chatpreference;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {

  public ThumbnailAdapter$ViewHolder_ViewBinding(ThumbnailAdapter.ViewHolder target, View source) {
    target.mThumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_image, "field 'mThumbnailImage'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
