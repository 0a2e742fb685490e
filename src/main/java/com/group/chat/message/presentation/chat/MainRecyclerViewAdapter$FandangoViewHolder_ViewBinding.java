/*
 * Binds title, subtitle, description and image views for one tile type, on top of the shared card
 * views the superclass constructor binds first.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$FandangoViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$FandangoViewHolder_ViewBinding(MainRecyclerViewAdapter.FandangoViewHolder holder,
      View source) {
    super(holder, source);
    holder.fandangoTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'fandangoTileTitle'", TextView.class);
    // Uses R.id.tileSubTitle with a capital T. That is a separate ID from the R.id.tileSubtitle
    // that some other holders here bind.
    holder.fandangoTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tileSubTitle, "field 'fandangoTileSubtitle'", TextView.class);
    holder.fandangoTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'fandangoTileDescription'", TextView.class);
    holder.fandangoTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'fandangoTileImageView'", ImageView.class);
  }
}
