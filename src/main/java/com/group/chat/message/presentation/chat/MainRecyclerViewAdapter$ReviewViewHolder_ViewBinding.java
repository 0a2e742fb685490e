/*
 * Binds a rated tile's title, description, image and rating bar, building on the shared views the
 * superclass constructor binds first.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$ReviewViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$ReviewViewHolder_ViewBinding(MainRecyclerViewAdapter.ReviewViewHolder holder, View source) {
    super(holder, source);
    holder.reviewTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'reviewTileTitle'", TextView.class);
    holder.reviewTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'reviewTileDescription'", TextView.class);
    // Reads the image from R.id.topContainerImageView, the ID the default tile uses for its top
    // image, not R.id.imageView. The rating bar must be a RatingBar in the layout, or the typed
    // lookup throws.
    holder.reviewTileImageView = Utils.findRequiredViewAsType(source, R.id.topContainerImageView, "field 'reviewTileImageView'", ImageView.class);
    holder.reviewTileRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'reviewTileRating'", RatingBar.class);
  }
}
