/*
 * Binds a rated tile's title, description, top image and rating bar after the superclass has bound
 * the shared views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$TmdbViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$TmdbViewHolder_ViewBinding(MainRecyclerViewAdapter.TmdbViewHolder holder, View source) {
    super(holder, source);
    holder.tmdbTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'tmdbTileTitle'", TextView.class);
    holder.tmdbTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'tmdbTileDescription'", TextView.class);
    // Binds the same four IDs as the review holder: R.id.tileTitle, R.id.tileDescription,
    // R.id.topContainerImageView and R.id.rating. One layout's IDs therefore satisfy both holders'
    // lookups.
    holder.tmdbTileImageView = Utils.findRequiredViewAsType(source, R.id.topContainerImageView, "field 'tmdbTileImageView'", ImageView.class);
    holder.tmdbTileRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'tmdbTileRating'", RatingBar.class);
  }
}
