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

public class MainRecyclerViewAdapter$LinkedinViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$LinkedinViewHolder_ViewBinding(MainRecyclerViewAdapter.LinkedinViewHolder holder, View source) {
    super(holder, source);
    holder.linkedinTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'linkedinTileTitle'", TextView.class);
    // The subtitle uses R.id.tileSubtitle with a lowercase t, not the R.id.tileSubTitle other
    // holders use; the two are separate IDs and cannot be swapped in the layout.
    holder.linkedinTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tileSubtitle, "field 'linkedinTileSubtitle'", TextView.class);
    holder.linkedinImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'linkedinImageView'", ImageView.class);
  }
}
