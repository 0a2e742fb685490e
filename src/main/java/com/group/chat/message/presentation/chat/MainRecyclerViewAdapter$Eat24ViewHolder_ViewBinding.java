/*
 * Binds a tile holder's title, description and image after the superclass has bound the shared
 * card views. Each ID must exist in the source layout, or ButterKnife throws an
 * IllegalStateException naming the quoted field.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$Eat24ViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$Eat24ViewHolder_ViewBinding(MainRecyclerViewAdapter.Eat24ViewHolder holder, View source) {
    super(holder, source);
    holder.eat24TileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'eat24TileTitle'", TextView.class);
    holder.eat24TileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'eat24TileDescription'", TextView.class);
    holder.eat24TileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'eat24TileImageView'", ImageView.class);
  }
}
