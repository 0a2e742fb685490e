/*
 * Binds a tile holder's title, subtitle and image after the superclass has bound the shared card
 * views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$TwitterViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$TwitterViewHolder_ViewBinding(MainRecyclerViewAdapter.TwitterViewHolder holder, View source) {
    super(holder, source);
    holder.twitterTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'twitterTileTitle'", TextView.class);
    // Uses R.id.tileSubTitle with a capital T; a layout using R.id.tileSubtitle instead would make
    // this lookup throw.
    holder.twitterTileSubTitle = Utils.findRequiredViewAsType(source, R.id.tileSubTitle, "field 'twitterTileSubTitle'", TextView.class);
    holder.twitterImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'twitterImageView'", ImageView.class);
  }
}
