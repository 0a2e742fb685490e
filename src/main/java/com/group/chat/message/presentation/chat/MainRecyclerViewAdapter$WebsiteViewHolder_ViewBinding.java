/*
 * Binds a tile holder's title, description and image after the superclass has bound the shared
 * card views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$WebsiteViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$WebsiteViewHolder_ViewBinding(MainRecyclerViewAdapter.WebsiteViewHolder holder, View source) {
    super(holder, source);
    holder.websiteTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'websiteTileTitle'", TextView.class);
    holder.websiteTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'websiteTileDescription'", TextView.class);
    // This holder binds no subtitle or price, so its layout needs only these three IDs beyond the
    // four the superclass requires.
    holder.websiteTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'websiteTileImageView'", ImageView.class);
  }
}
