/*
 * Binds title, subtitle, description and image for one tile type, after the superclass constructor
 * binds the shared card, tile image, corner image and overlay.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$UberViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$UberViewHolder_ViewBinding(MainRecyclerViewAdapter.UberViewHolder holder, View source) {
    super(holder, source);
    holder.uberTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'uberTileTitle'", TextView.class);
    holder.uberTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tileSubTitle, "field 'uberTileSubtitle'", TextView.class);
    holder.uberTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'uberTileDescription'", TextView.class);
    // The image comes from R.id.imageView, kept apart from the superclass's R.id.tileImage, so
    // both image fields must resolve in the same layout.
    holder.uberTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'uberTileImageView'", ImageView.class);
  }
}
