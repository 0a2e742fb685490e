/*
 * ButterKnife binding that finds the gallery row's image-picker and colour-picker views and
 * assigns them to the holder. findRequiredView throws when an id is absent, and unbind does
 * nothing.
 */
package com.group.chat.message.presentation.chatpreference;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class ThumbnailAdapter$GalleryViewHolder_ViewBinding implements Unbinder {

  public ThumbnailAdapter$GalleryViewHolder_ViewBinding(ThumbnailAdapter.GalleryViewHolder target,
      View source) {
    target.mImagePicker = Utils.findRequiredView(source, R.id.image_picker, "field 'mImagePicker'");
    target.mColorPicker = Utils.findRequiredView(source, R.id.color_picker, "field 'mColorPicker'");
  }

  @Override
  public void unbind() {
  }
}
