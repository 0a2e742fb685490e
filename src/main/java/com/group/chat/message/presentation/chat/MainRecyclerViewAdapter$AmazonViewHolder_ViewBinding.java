/*
 * Binds a product tile holder's title, description, price, image and badge image to views found by
 * ID in the item layout passed as source. The superclass constructor runs first and binds the
 * shared card, tile image, corner image and overlay. So the layout must hold all of those IDs as
 * well as these five, or construction fails.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$AmazonViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$AmazonViewHolder_ViewBinding(MainRecyclerViewAdapter.AmazonViewHolder holder, View source) {
    super(holder, source);
    holder.amazonTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'amazonTileTitle'", TextView.class);
    holder.amazonTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'amazonTileDescription'", TextView.class);
    holder.amazonTilePrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'amazonTilePrice'", TextView.class);
    // Binds R.id.imageView, a different ID from the superclass's R.id.tileImage, so the two image
    // fields point at separate views.
    holder.amazonTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'amazonTileImageView'", ImageView.class);
    holder.amazonTilePrimeImageView = Utils.findRequiredViewAsType(source, R.id.prime_image_view, "field 'amazonTilePrimeImageView'", ImageView.class);
  }
}
