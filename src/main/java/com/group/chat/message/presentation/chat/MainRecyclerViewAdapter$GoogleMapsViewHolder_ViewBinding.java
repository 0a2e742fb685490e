/*
 * Binds title, subtitle, description and two images for one tile type, building on the shared
 * card, tile image, corner image and overlay that the superclass constructor binds first.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$GoogleMapsViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$GoogleMapsViewHolder_ViewBinding(MainRecyclerViewAdapter.GoogleMapsViewHolder holder,
      View source) {
    super(holder, source);
    holder.googlemapsTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'googlemapsTileTitle'", TextView.class);
    holder.googlemapsTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tileSubTitle, "field 'googlemapsTileSubtitle'", TextView.class);
    holder.googlemapsTileImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'googlemapsTileImageView'", ImageView.class);
    // The second image comes from R.id.locationType, an ID only this holder binds. The main image
    // uses R.id.imageView, as several other holders do.
    holder.googlemapsLocationImageView = Utils.findRequiredViewAsType(source, R.id.locationType, "field 'googlemapsLocationImageView'", ImageView.class);
    holder.googlemapsTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'googlemapsTileDescription'", TextView.class);
  }
}
