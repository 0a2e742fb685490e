/*
 * Binds the views every tile holder here shares: card, tile image, corner image and an overlay.
 * Each subclass constructor calls this one first, before binding its own views.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$TileViewHolder_ViewBinding implements Unbinder {
  public MainRecyclerViewAdapter$TileViewHolder_ViewBinding(MainRecyclerViewAdapter.TileViewHolder holder, View source) {
    holder.cv = Utils.findRequiredViewAsType(source, R.id.cv, "field 'cv'", CardView.class);
    holder.tileImageView = Utils.findRequiredViewAsType(source, R.id.tileImage, "field 'tileImageView'", ImageView.class);
    holder.tileCornerImageView = Utils.findRequiredViewAsType(source, R.id.cornerImageView, "field 'tileCornerImageView'", ImageView.class);
    // The overlay is fetched without a type check and kept as a plain View.
    holder.overlayView = Utils.findRequiredView(source, R.id.overlay_view, "field 'overlayView'");
  }

  /**
   * Does nothing, so the holder's view fields stay set after unbinding; every subclass inherits
   * this empty body.
   */
  @Override
  public void unbind() {
  }
}
