/*
 * Binds a tile holder's title, description, price and image over the shared views bound by the
 * superclass constructor.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$VenmoViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$VenmoViewHolder_ViewBinding(MainRecyclerViewAdapter.VenmoViewHolder holder, View source) {
    super(holder, source);
    holder.venmoTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'venmoTileTitle'", TextView.class);
    holder.venmoTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'venmoTileDescription'", TextView.class);
    // Each typed lookup throws an IllegalStateException naming the quoted field if its ID is
    // missing or the view has another type. A bad layout edit therefore fails when the holder is
    // created, not when it is displayed.
    holder.venmoTilePrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'venmoTilePrice'", TextView.class);
    holder.venmoTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'venmoTileImageView'", ImageView.class);
  }
}
