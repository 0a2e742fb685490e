/*
 * Binds title, subtitle, description and image for one tile type, after the superclass binds the
 * shared card views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$YelpViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$YelpViewHolder_ViewBinding(MainRecyclerViewAdapter.YelpViewHolder holder, View source) {
    super(holder, source);
    holder.yelpTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'yelpTileTitle'", TextView.class);
    // Reads R.id.tileSubTitle with a capital T, as several other holders here do; the lowercase
    // R.id.tileSubtitle is a different ID and would not satisfy this lookup.
    holder.yelpTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tileSubTitle, "field 'yelpTileSubtitle'", TextView.class);
    holder.yelpTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'yelpTileDescription'", TextView.class);
    holder.yelpTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'yelpTileImageView'", ImageView.class);
  }
}
