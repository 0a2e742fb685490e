/*
 * Binds the generic tile's title, description, price, rating and bottom container, plus a top area
 * made of two images and a gradient view. All are looked up in the item layout passed as source.
 * The superclass constructor runs first, so the shared card, tile image, corner image and overlay
 * are bound before these eight.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$DefaultTileViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$DefaultTileViewHolder_ViewBinding(MainRecyclerViewAdapter.DefaultTileViewHolder holder,
      View source) {
    super(holder, source);
    holder.tileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'tileTitle'", TextView.class);
    holder.tileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'tileDescription'", TextView.class);
    holder.tileBottomContainer = Utils.findRequiredViewAsType(source, R.id.tileBottomContainer, "field 'tileBottomContainer'", RelativeLayout.class);
    holder.tileTopContainerImageView = Utils.findRequiredViewAsType(source, R.id.topContainerImageView, "field 'tileTopContainerImageView'", ImageView.class);
    holder.tileTopContainerImageView2 = Utils.findRequiredViewAsType(source, R.id.topContainerImageView2, "field 'tileTopContainerImageView2'", ImageView.class);
    // The gradient is fetched without a type check and kept as a plain View, so any view class may
    // carry that ID.
    holder.tileTopContainerGradient = Utils.findRequiredView(source, R.id.topContainerGradient, "field 'tileTopContainerGradient'");
    holder.tilePrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'tilePrice'", TextView.class);
    holder.tileRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'tileRating'", RatingBar.class);
  }
}
