/*
 * Binds a product tile's title, description, price and image, after the superclass binds the
 * shared card, tile image, corner image and overlay.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$SephoraViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$SephoraViewHolder_ViewBinding(MainRecyclerViewAdapter.SephoraViewHolder holder, View source) {
    super(holder, source);
    holder.sephoraTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'sephoraTileTitle'", TextView.class);
    holder.sephoraTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'sephoraTileDescription'", TextView.class);
    // Price and image use the shared R.id.price and R.id.imageView IDs, so the same layout IDs
    // serve several tile types while each holder keeps its own fields.
    holder.sephoraTilePrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'sephoraTilePrice'", TextView.class);
    holder.sephoraTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'sephoraTileImageView'", ImageView.class);
  }
}
